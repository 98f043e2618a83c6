/*
 * Runs one minute after a password-confirmed submission. If the processing dialog is still
 * showing, it dismisses it, tells the user the transaction is still processing and to check later,
 * clears the pending flag and cancels the transaction in MoneyTransferManager. If that dialog is
 * already closed, it does nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.apple.intelicom.appledialer.R;

final class TransactionTimeoutTask implements Runnable {

	final PasswordOkListener listener;

	@Override
	public final void run() {
		if (MoneyTransferConfirmationFragment.progressDialog != null && MoneyTransferConfirmationFragment.progressDialog.isShowing()) {
			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			listener.fragment.alertBuilder = (new android.app.AlertDialog.Builder(listener.fragment.getActivity()))
					.setMessage(listener.fragment.getString(R.string.your_transaction_is_processing_check_status_later))
					.setPositiveButton(android.R.string.yes, new AlertDismissListener(listener.fragment, false));
			listener.fragment.alertBuilder.setCancelable(false);
			listener.fragment.alertBuilder.show();
			MoneyTransferActivity.transactionPending = false;
			MoneyTransferManager.getInstance(listener.fragment.getActivity()).cancelTransaction();
		}
	}

	TransactionTimeoutTask(PasswordOkListener listener) {
		this.listener = listener;
	}
}
