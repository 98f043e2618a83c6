package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Handles, on the activity's thread, the reply to a submitted transfer. A reply that comes after
 * TransactionTimeoutTask gave up (no transaction pending) is left to a later status check.
 */
final class TransferResultHolder implements Runnable {

	final MoneyTransferActivity activity;
	private final String reply;

	TransferResultHolder(MoneyTransferActivity activity, String reply) {
		this.activity = activity;
		this.reply = reply;
	}

	@Override
	public final void run() {
		if (!MoneyTransferActivity.transactionPending)
			return;
		if (reply == null) {
			new ConnectionClosedToast(this).run();
			return;
		}
		MoneyTransferConfirmationFragment.progressDialog.dismiss();
		MoneyTransferActivity.transactionPending = false;
		// ok, transaction id, message / error, message
		String[] fields = reply.split("\t");
		if (fields[0].equals("ok"))
			activity.showForm();
		MoneyTransferActivity.showMessage(activity, fields[fields.length - 1]);
	}
}
