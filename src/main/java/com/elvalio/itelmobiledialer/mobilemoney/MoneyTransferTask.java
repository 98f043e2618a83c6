/*
 * Background task that sends the request queued in MoneyTransferManager over the shared session,
 * connecting first if needed. onPreExecute runs on the main thread and replaces any showing
 * progress dialog with a cancelable loading dialog. doInBackground then either sends the request
 * or, if it still has no connection, dismisses that dialog and posts a connection-closed message.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.apple.intelicom.appledialer.R;

final class MoneyTransferTask extends AsyncTask {

	final MoneyTransferActivity activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		if (!MoneyTransferActivity.session.isConnected())
			MoneyTransferActivity.session.connect();
		if (MoneyTransferActivity.session.isConnected())
			MoneyTransferHelper.sendRequest(MoneyTransferActivity.session.getChannel(), MoneyTransferManager.requestType, MoneyTransferManager.requestData);
		else {
			MoneyTransferManager.progressDialog.dismiss();
			// Posted to the activity's handler rather than shown here, because doInBackground runs
			// off the main thread.
			activity.handler.post(new ConnectionClosedAlertTask(this));
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (MoneyTransferManager.progressDialog != null && MoneyTransferManager.progressDialog.isShowing())
			MoneyTransferManager.progressDialog.dismiss();
		MoneyTransferManager.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
		MoneyTransferManager.progressDialog.setCancelable(true);
	}

	MoneyTransferTask(MoneyTransferActivity activity) {
		this.activity = activity;
	}

}
