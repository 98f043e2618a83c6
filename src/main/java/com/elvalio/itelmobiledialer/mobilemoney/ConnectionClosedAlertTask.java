/*
 * Runnable posted by MoneyTransferTask to the activity's handler, so the connection-closed message
 * is shown on the main thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.apple.intelicom.appledialer.R;

final class ConnectionClosedAlertTask implements Runnable {

	final MoneyTransferTask task;

	@Override
	public final void run() {
		MoneyTransferActivity.showMessage(task.activity, task.activity.getString(R.string.connection_closed_alert));
	}

	ConnectionClosedAlertTask(MoneyTransferTask task) {
		this.task = task;
	}
}
