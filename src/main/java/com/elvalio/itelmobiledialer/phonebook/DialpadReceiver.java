package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Hides the details pane's option bar when the dialer announces its dialpad
 * ("com.elvalio.dialer.dialpad_intent_filter"); the pane itself may be fixed in the layout.
 */
final class DialpadReceiver extends BroadcastReceiver {

	private final ShowDetailsFragment fragment;

	DialpadReceiver(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		View root = fragment.getView();
		if (root != null) {
			root.findViewById(R.id.show_options_layout).setVisibility(View.GONE);
			root.findViewById(R.id.phoneno).setClickable(true);
		}
	}
}
