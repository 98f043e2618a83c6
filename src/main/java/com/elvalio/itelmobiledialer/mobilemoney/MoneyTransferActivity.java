package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.apple.intelicom.appledialer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The money tab: logs in to the mobile-money server (host, port, username and password from the
 * "MobileDialer" preferences), takes a transfer in a plain form, asks the server for a quote and
 * shows it on MoneyTransferConfirmationFragment.
 */
public class MoneyTransferActivity extends FragmentActivity implements View.OnClickListener {

	static MoneyTransferSession session;
	static TransferRequest transferRequest;
	/** The quote for transferRequest. */
	static TransferResponse transferResponse;
	/** True from the password check until the submission's reply or its timeout. */
	static boolean transactionPending;

	Handler handler;
	/** Destination countries from the login reply, in the order of the country spinner. */
	final List<CountryInfo> countryList = new ArrayList<CountryInfo>();

	private View form;
	private Spinner country;
	private EditText transactionType;
	private EditText accountType;
	private EditText transactionNumber;
	private EditText amount;
	private EditText notificationNumber;
	private View quoteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_transfer_form_layout);
		handler = new Handler();
		form = findViewById(R.id.money_form);
		country = (Spinner) findViewById(R.id.money_country);
		transactionType = (EditText) findViewById(R.id.money_transaction_type);
		accountType = (EditText) findViewById(R.id.money_account_type);
		transactionNumber = (EditText) findViewById(R.id.money_transaction_number);
		amount = (EditText) findViewById(R.id.money_amount);
		notificationNumber = (EditText) findViewById(R.id.money_notification_number);
		quoteButton = findViewById(R.id.money_quote_button);
		quoteButton.setOnClickListener(this);
		findViewById(R.id.money_status_button).setOnClickListener(this);
		SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		session = new MoneyTransferSession(prefs.getString("money_server_host", "127.0.0.1"), prefs.getInt("money_server_port", 0),
				prefs.getString("username", ""), prefs.getString("password", ""));
		// Replies of the requests below come back to this activity.
		MoneyTransferManager.getInstance(this);
		login();
	}

	@Override
	protected void onDestroy() {
		session.close();
		super.onDestroy();
	}

	/** Connects if needed and logs in with the account in the preferences, fetching its data. */
	void login() {
		SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		request("login", prefs.getString("username", "") + "\t" + prefs.getString("password", ""));
	}

	private void request(String type, String data) {
		MoneyTransferManager.requestType = type;
		MoneyTransferManager.requestData = data;
		new MoneyTransferTask(this).execute();
	}

	/** Quote asks the server to price the typed transfer; status asks about the last transfer. */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.money_quote_button) {
			transferRequest = new TransferRequest();
			transferRequest.countryCode = countryList.get(country.getSelectedItemPosition()).getCode() + "";
			transferRequest.transactionType = transactionType.getText().toString();
			transferRequest.accountType = accountType.getText().toString();
			transferRequest.transactionNumber = transactionNumber.getText().toString();
			transferRequest.amount = amount.getText().toString();
			transferRequest.notificationNumber = notificationNumber.getText().toString();
			request("quote", transferRequest.toData());
		} else {
			request("status", "");
		}
	}

	/** Fills the country spinner from countryList and allows quotes. */
	void showCountries() {
		List<String> names = new ArrayList<String>();
		for (CountryInfo info : countryList)
			names.add(info.getName());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country.setAdapter(adapter);
		quoteButton.setEnabled(true);
	}

	void showConfirmation() {
		form.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().replace(R.id.money_container, new MoneyTransferConfirmationFragment()).commit();
	}

	void showForm() {
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.money_container);
		getSupportFragmentManager().beginTransaction().remove(page).commit();
		form.setVisibility(View.VISIBLE);
	}

	static void showMessage(MoneyTransferActivity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
