package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.IOException;

/**
 * Line protocol with the mobile-money server: a request is one line "type\tfield\t...", its reply
 * one line "ok\t..." or "error\tmessage".
 */
final class MoneyTransferHelper {

	/**
	 * Sends one request and reads its reply on the calling (worker) thread, then hands the reply to
	 * the manager's activity: a submit's to TransferResultHolder, the others' to
	 * TransferStatusHolder. A null reply means the connection closed, which also closes the session.
	 */
	static void sendRequest(MoneyTransferSession.Channel channel, String requestType, String requestData) {
		String reply;
		synchronized (channel) {
			try {
				channel.writer.write(requestType + "\t" + requestData + "\n");
				channel.writer.flush();
				reply = channel.reader.readLine();
			} catch (IOException e) {
				reply = null;
			}
		}
		if (reply == null)
			MoneyTransferActivity.session.close();
		MoneyTransferActivity activity = MoneyTransferManager.instance.activity;
		if (requestType.equals("submit"))
			activity.handler.post(new TransferResultHolder(activity, reply));
		else
			activity.handler.post(new TransferStatusHolder(activity, requestType, reply));
	}
}
