package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Closes the confirmation page when its alert is acknowledged; after a lost connection it also
 * logs in again.
 */
final class AlertDismissListener implements DialogInterface.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;
	private final boolean reconnect;

	AlertDismissListener(MoneyTransferConfirmationFragment fragment, boolean reconnect) {
		this.fragment = fragment;
		this.reconnect = reconnect;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
		activity.showForm();
		if (reconnect)
			activity.login();
	}
}
