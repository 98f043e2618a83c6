/*
 * Handles the OK tap in the password dialog. With a connected session and a password that matches
 * the one stored in the MobileDialer preferences, it closes the dialog, shows a processing dialog,
 * marks a transaction pending, schedules TransactionTimeoutTask and starts
 * MoneyTransferSubmitTask. A wrong password marks the field as an error, and a closed session
 * gives a not-connected alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.view.View;

import com.elvalio.apple.intelicom.appledialer.R;

final class PasswordOkListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	@Override
	public final void onClick(View view) {
		if (MoneyTransferActivity.session.isConnected()) {
			// The typed text must equal the stored preference value exactly, with case and
			// whitespace included.
			if (fragment.passwordInput.getText().toString()
					.equals(fragment.getActivity().getSharedPreferences("MobileDialer", 0).getString("password", ""))) {
				fragment.passwordDialog.dismiss();
				// Stored in the fragment's static field so TransactionTimeoutTask can tell later
				// whether processing is still shown.
				MoneyTransferConfirmationFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
				MoneyTransferConfirmationFragment.progressDialog.setMessage(fragment.getString(R.string.your_transaction_is_processing));
				MoneyTransferActivity.transactionPending = true;
				// Scheduled before the submit task starts. After 60000 ms, which is one minute,
				// the task acts only if the processing dialog is still visible.
				fragment.handler.postDelayed(new TransactionTimeoutTask(this), 60000L);
				(new MoneyTransferSubmitTask(fragment)).execute();
			} else {
				fragment.errorMessage.setText(R.string.password_is_not_correct);
				fragment.passwordInput.setBackgroundResource(R.drawable.edit_text_background_error);
			}
		} else {
			fragment.passwordDialog.dismiss();
			fragment.alertBuilder = (new android.app.AlertDialog.Builder(fragment.getActivity())).setMessage(fragment.getString(R.string.not_connected_to_server))
					.setPositiveButton(android.R.string.yes, new AlertDismissListener(fragment, true));
			fragment.alertBuilder.setCancelable(false);
			fragment.alertBuilder.show();
		}
	}

	PasswordOkListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}
}
