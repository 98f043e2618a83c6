/*
 * Shows a money-transfer summary built from the static request, response and session held by
 * MoneyTransferActivity, and guards submission behind a password dialog. onCreateView fills the
 * page, builds the dialog and attaches ConfirmButtonListener, BackButtonListener and
 * PasswordOkListener. Those listeners read and write this fragment's package-visible fields, such
 * as passwordDialog, passwordInput, errorMessage, alertBuilder and handler. The static
 * progressDialog is shown by PasswordOkListener and checked by TransactionTimeoutTask.
 * transferRequest, transferResponse and session must be set before the view is created, and the
 * host must be a MoneyTransferActivity for the country lookup.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;

public final class MoneyTransferConfirmationFragment extends Fragment {

	private Button backButton;
	private TextView confirmationMessage;
	private Button confirmButton;
	private TextView smsCostLabel;

	private TextView transactionNumber;

	private TextView amount;

	private TextView notificationNumber;

	private TextView transactionType;

	private TextView accountType;

	private Context context;

	private TextView countryName;

	EditText passwordInput;

	AlertDialog.Builder alertBuilder;

	/**
	 * Handler that PasswordOkListener uses to post the transaction timeout.
	 */
	Handler handler;

	private TextView totalCost;

	private TextView amountLabel;

	/**
	 * Static and shared: PasswordOkListener shows it, and TransactionTimeoutTask dismisses it only
	 * if it is still showing when the timeout fires.
	 */
	public static ProgressDialog progressDialog;

	private Button okButton;

	TextView errorMessage;

	private LinearLayout smsCostHolder;

	private LinearLayout notificationNumberHolder;

	Dialog passwordDialog;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);
		// Bound to the thread running onCreateView, the main thread, so runnables posted to it
		// later run on the UI thread.
		handler = new Handler();
		countryName = (TextView) view.findViewById(R.id.country_name);
		confirmationMessage = (TextView) view.findViewById(R.id.money_transfer_confirmation_message_holder);
		transactionType = (TextView) view.findViewById(R.id.transaction_type);
		accountType = (TextView) view.findViewById(R.id.account_type);
		transactionNumber = (TextView) view.findViewById(R.id.transaction_number);
		amount = (TextView) view.findViewById(R.id.amount);
		totalCost = (TextView) view.findViewById(R.id.total_cost);
		smsCostLabel = (TextView) view.findViewById(R.id.sms_cost);
		smsCostHolder = (LinearLayout) view.findViewById(R.id.sms_cost_holder);
		notificationNumber = (TextView) view.findViewById(R.id.notification_number);
		notificationNumberHolder = (LinearLayout) view.findViewById(R.id.notification_number_holder);
		confirmButton = (Button) view.findViewById(R.id.confirm_button);
		// The listeners get this fragment and use its fields directly. Each of those fields is
		// assigned before the view is returned, so before any click can arrive.
		confirmButton.setOnClickListener(new ConfirmButtonListener(this));
		backButton = (Button) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackButtonListener(this));
		// Custom dialog
		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
		// The dialog's views can be found through passwordDialog.findViewById only after its
		// content view is set here.
		passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));
		passwordDialog.setCancelable(true);

		// The dialog can be closed by back or by tapping outside it, which leaves the transfer
		// unsubmitted.
		passwordDialog.setCanceledOnTouchOutside(true);

		errorMessage = (TextView) passwordDialog.findViewById(R.id.error_message_holder);
		passwordInput = (EditText) passwordDialog.findViewById(R.id.confirmation_password);
		okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new PasswordOkListener(this));
		amountLabel = (TextView) view.findViewById(R.id.amount_label);
		transactionType.setText(MoneyTransferActivity.transferRequest.transactionType);
		accountType.setText(MoneyTransferActivity.transferRequest.accountType);
		transactionNumber.setText(MoneyTransferActivity.transferRequest.transactionNumber);
		amount.setText(MoneyTransferActivity.transferRequest.amount);
		totalCost.setText(MoneyTransferActivity.transferResponse.totalCost);

		// An empty notification number hides both the number row and the SMS cost row. There is no
		// null check, so notificationNumber must not be null.
		if (MoneyTransferActivity.transferRequest.notificationNumber.length() > 0) {
			notificationNumber.setText(MoneyTransferActivity.transferRequest.notificationNumber);
			smsCostLabel.setText(MoneyTransferActivity.transferResponse.smsCost);
		} else {
			notificationNumberHolder.setVisibility(View.GONE);
			smsCostHolder.setVisibility(View.GONE);
		}
		confirmationMessage.setText(MoneyTransferActivity.transferResponse.confirmationMessage);
		// Turns the country code into a display name through the activity's country list. A code
		// with no match gives an empty label.
		countryName.setText(lookupLabel(MoneyTransferActivity.transferRequest.countryCode));
		// Appends the user's currency in brackets, for example "Amount (EUR)" when the string is
		// "Amount" and the currency is "EUR".
		amountLabel.setText(String.format("%s (%s)", getString(R.string.amount), MoneyTransferActivity.session.userInfo.currency));
		context = getActivity();
		return view;
	}

	/**
	 * Linear scan of the host activity's countryList. Each entry's code is turned into a string by
	 * concatenation and compared with countryCode, and the name of the first match is returned.
	 * Duplicate codes resolve to the earliest entry, and no match or an empty list returns an
	 * empty string.
	 */
	private String lookupLabel(String countryCode) {
		String name = "";
		for (int i = 0; i < ((MoneyTransferActivity) getActivity()).countryList.size(); i++) {
			if ((((MoneyTransferActivity) getActivity()).countryList.get(i).getCode() + "").equals(countryCode)) {
				name = ((MoneyTransferActivity) getActivity()).countryList.get(i).getName();
				break;
			}
		}
		return name;
	}

}
