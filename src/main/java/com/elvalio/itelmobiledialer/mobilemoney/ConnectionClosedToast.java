/*
 * Runnable that shows a short connection-closed toast using the activity held by a
 * TransferResultHolder, so it can be posted to a handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;

final class ConnectionClosedToast implements Runnable {

	final TransferResultHolder holder;

	@Override
	public final void run() {
		Toast.makeText(holder.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}

	ConnectionClosedToast(TransferResultHolder resultHolder) {
		holder = resultHolder;
	}
}
