package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Handles, on the activity's thread, the reply to a request that MoneyTransferTask sent: login
 * fills the account data and the country list, quote opens the confirmation page, status is shown.
 */
final class TransferStatusHolder implements Runnable {

	final MoneyTransferActivity activity;
	private final String requestType;
	private final String reply;

	TransferStatusHolder(MoneyTransferActivity activity, String requestType, String reply) {
		this.activity = activity;
		this.requestType = requestType;
		this.reply = reply;
	}

	@Override
	public final void run() {
		MoneyTransferManager.progressDialog.dismiss();
		if (reply == null) {
			new ConnectionClosedToastAlt(this).run();
			return;
		}
		String[] fields = reply.split("\t");
		if (!fields[0].equals("ok")) {
			MoneyTransferActivity.showMessage(activity, fields[1]);
		} else if (requestType.equals("login")) {
			// ok, currency, then code and name of each country
			MoneyTransferActivity.session.userInfo.currency = fields[1];
			activity.countryList.clear();
			for (int i = 2; i + 1 < fields.length; i += 2)
				activity.countryList.add(new CountryInfo(Integer.parseInt(fields[i]), fields[i + 1]));
			activity.showCountries();
		} else if (requestType.equals("quote")) {
			// ok, total cost, SMS cost, confirmation message
			MoneyTransferActivity.transferResponse = new TransferResponse(fields[1], fields[2], fields[3]);
			activity.showConfirmation();
		} else {
			MoneyTransferActivity.showMessage(activity, fields[1]);
		}
	}
}
