package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The transfer typed into MoneyTransferActivity's form.
 */
final class TransferRequest {

	String countryCode;
	String transactionType;
	String accountType;
	String transactionNumber;
	String amount;
	/** May be empty: then no SMS notification is sent. */
	String notificationNumber;

	/** The fields as the request data of a quote or submit. */
	String toData() {
		return countryCode + "\t" + transactionType + "\t" + accountType + "\t" + transactionNumber + "\t" + amount + "\t" + notificationNumber;
	}
}
