/*
 * Immutable quote from the server: total cost, SMS cost and confirmation message, built by
 * TransferStatusHolder from fields 1 to 3 of an "ok" quote reply.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The server's quote for the transfer request.
 */
final class TransferResponse {

	final String totalCost;
	final String smsCost;
	final String confirmationMessage;

	TransferResponse(String totalCost, String smsCost, String confirmationMessage) {
		this.totalCost = totalCost;
		this.smsCost = smsCost;
		this.confirmationMessage = confirmationMessage;
	}
}
