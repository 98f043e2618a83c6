package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Submits MoneyTransferActivity.transferRequest with the password typed in the confirmation
 * dialog, which the server checks again; the reply goes to TransferResultHolder.
 */
final class MoneyTransferSubmitTask extends AsyncTask<Void, Void, Void> {

	private final String password;

	MoneyTransferSubmitTask(MoneyTransferConfirmationFragment fragment) {
		password = fragment.passwordInput.getText().toString();
	}

	@Override
	protected final Void doInBackground(Void... params) {
		MoneyTransferHelper.sendRequest(MoneyTransferActivity.session.getChannel(), "submit", MoneyTransferActivity.transferRequest.toData() + "\t" + password);
		return null;
	}
}
