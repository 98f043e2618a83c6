/*
 * Updates the call screen from a broadcast that can carry a call state, a timer string and a
 * link-quality flag. Each is checked on its own, so one intent can update several of them. An
 * ended state finishes the screen, and the timer and quality checks still run on its views
 * afterward.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Shows the dialer's call events on the call screen: the call state, the elapsed time and the
 * link quality.
 */
final class DialerEventReceiver extends BroadcastReceiver {

	final CallFrameGUIActivity activity;

	DialerEventReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing or unknown state leaves the status text as it was.
		String state = intent.getStringExtra("call_state");
		if ("ringing".equals(state)) {
			activity.statusText.setText(activity.getString(R.string.ringing));
		} else if ("connected".equals(state)) {
			activity.statusText.setText(activity.getString(R.string.connected));
			activity.showOutgoingControls();
		} else if ("ended".equals(state)) {
			activity.finish();
		}
		if (intent.hasExtra("timer")) {
			activity.timerText.setText(intent.getStringExtra("timer"));
		}
		if (intent.getBooleanExtra("link_quality", false)) {
			activity.qualityBar.setVisibility(View.VISIBLE);
			activity.updateLinkQuality();
		}
	}
}
