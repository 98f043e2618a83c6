package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds the request MoneyTransferTask sends next, its progress dialog, and the activity that the
 * replies go to.
 */
final class MoneyTransferManager {

	/** "login", "quote" or "status". */
	static String requestType;
	/** The request's tab-separated fields. */
	static String requestData;
	static ProgressDialog progressDialog;

	static MoneyTransferManager instance;

	final MoneyTransferActivity activity;

	private MoneyTransferManager(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	/** The manager bound to the given MoneyTransferActivity, made anew when the activity changed. */
	static MoneyTransferManager getInstance(Context context) {
		if (instance == null || instance.activity != context)
			instance = new MoneyTransferManager((MoneyTransferActivity) context);
		return instance;
	}

	/**
	 * Gives up waiting for a submission's reply: closes the connection so the blocked read ends.
	 * The next request connects again.
	 */
	void cancelTransaction() {
		MoneyTransferActivity.session.close();
	}
}
