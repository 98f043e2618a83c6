/*
 * Handles the confirm tap on the transfer summary: with a connected session it opens the
 * fragment's password dialog in a fresh state, otherwise it shows a not-connected alert that
 * cannot be cancelled.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.apple.intelicom.appledialer.R;

final class ConfirmButtonListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	@Override
	public final void onClick(View view) {
		if (MoneyTransferActivity.session.isConnected()) {
			fragment.passwordDialog.show();
			// Clearing the text, the error message and the error background means a reopened
			// dialog shows nothing left over from a failed attempt.
			fragment.passwordInput.setText("");
			fragment.errorMessage.setText("");
			fragment.passwordInput.setBackgroundResource(R.drawable.edit_text_background);
		} else {
			fragment.alertBuilder = (new android.app.AlertDialog.Builder(fragment.getActivity())).setMessage(fragment.getString(R.string.not_connected_to_server))
					.setPositiveButton(android.R.string.yes, new AlertDismissListener(fragment, true));
			fragment.alertBuilder.setCancelable(false);
			fragment.alertBuilder.show();
		}
	}

	ConfirmButtonListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}
}
