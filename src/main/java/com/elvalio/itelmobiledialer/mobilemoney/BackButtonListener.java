/*
 * A click handler that casts the fragment's activity to MoneyTransferActivity and calls showForm,
 * which removes the page in money_container and shows the form again.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Leaves the confirmation page for the transfer form.
 */
final class BackButtonListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	BackButtonListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		((MoneyTransferActivity) fragment.getActivity()).showForm();
	}
}
