package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the details screen when the dialer announces its dialpad
 * ("com.elvalio.dialer.dialpad_intent_filter").
 */
final class DialpadIntentReceiver extends BroadcastReceiver {

	private final ShowDetailsActivity activity;

	DialpadIntentReceiver(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
