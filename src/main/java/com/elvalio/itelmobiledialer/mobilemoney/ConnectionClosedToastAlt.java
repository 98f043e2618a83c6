/*
 * Runnable that shows a short connection-closed toast using the activity held by a
 * TransferStatusHolder, so it can be posted to a handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;

final class ConnectionClosedToastAlt implements Runnable {

	final TransferStatusHolder holder;

	@Override
	public final void run() {
		Toast.makeText(holder.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}

	ConnectionClosedToastAlt(TransferStatusHolder statusHolder) {
		holder = statusHolder;
	}
}
