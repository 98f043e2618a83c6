package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the dialer's {@code com.elvalio.dialer.broadcastfromdialer}: shows the {@code timer}
 * text, and when {@code call_state} is {@code ended} stops the stream and closes the screen.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver {

	final VideoCallFrameActivity activity;

	DialerBroadcastReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String timer = intent.getStringExtra("timer");
		if (timer != null) {
			activity.timerView.setText(timer);
		}
		// The screen may already be closing after endCall, which also stopped the stream.
		if ("ended".equals(intent.getStringExtra("call_state")) && !activity.sessionEnded) {
			if (activity.streamController != null) {
				activity.streamController.stopStream();
			}
			activity.postToMainHandler();
		}
	}
}
