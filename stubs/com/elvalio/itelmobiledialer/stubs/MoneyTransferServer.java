// Stand-in for the mobile-money operator's server, on loopback.
package com.elvalio.itelmobiledialer.stubs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the mobile-money operator's server that MoneyTransferActivity's session talks to.
 * A TCP server on loopback, one thread per connection, speaking the app's line protocol: a request
 * is "type\tfield\t...", the reply "ok\t..." or "error\tmessage".
 * <ul>
 * <li>login user password: refuses a wrong password; replies the currency, then code and name of
 * each destination country.</li>
 * <li>quote country type account number amount notify: total cost (amount + 2.5% fee + SMS cost)
 * and SMS cost (0.5% of the amount when a notification number is given), plus a message.</li>
 * <li>submit (the quote's fields) password: checks the password again, stores the transfer and
 * replies its new transaction number.</li>
 * <li>status [id]: the state of that transaction, or of the user's last one: processing for the
 * first 10 s after its submission, completed after.</li>
 * </ul>
 * Every request but login needs a logged-in connection.
 */
public final class MoneyTransferServer {

	private static final String CURRENCY = "USD";
	private static final String[][] COUNTRIES = { { "880", "Bangladesh" }, { "91", "India" }, { "254", "Kenya" }, { "234", "Nigeria" } };

	private final String user;
	private final String password;
	/** Submitted transfers: id, description, submission time. */
	private final List<String[]> transactions = new ArrayList<String[]>();
	private ServerSocket serverSocket;

	public MoneyTransferServer(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** Listens on a loopback port chosen by the OS. */
	public void start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread("MoneyTransferServer") {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						new Thread("MoneyTransferServer-client") {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			Writer writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			boolean loggedIn = false;
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\t", -1);
				String reply;
				if (f[0].equals("login")) {
					loggedIn = f.length == 3 && f[1].equals(user) && f[2].equals(password);
					reply = loggedIn ? login() : "error\tWrong user name or password";
				} else if (!loggedIn) {
					reply = "error\tNot logged in";
				} else if (f[0].equals("quote") && f.length == 7) {
					reply = quote(f);
				} else if (f[0].equals("submit") && f.length == 8) {
					reply = f[7].equals(password) ? submit(f) : "error\tThe password is not correct";
				} else if (f[0].equals("status")) {
					reply = status(f.length > 1 ? f[1] : "");
				} else {
					reply = "error\tUnknown request";
				}
				writer.write(reply + "\n");
				writer.flush();
			}
			socket.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	private String login() {
		StringBuilder reply = new StringBuilder("ok\t" + CURRENCY);
		for (String[] country : COUNTRIES)
			reply.append('\t').append(country[0]).append('\t').append(country[1]);
		return reply.toString();
	}

	/** Fields: type, country, transaction type, account type, number, amount, notification number. */
	private String quote(String[] f) {
		String country = countryName(f[1]);
		if (country == null)
			return "error\tUnknown country " + f[1];
		double amount;
		try {
			amount = Double.parseDouble(f[5]);
		} catch (NumberFormatException e) {
			return "error\tInvalid amount";
		}
		if (amount <= 0)
			return "error\tInvalid amount";
		double fee = amount * 0.025;
		double sms = f[6].length() > 0 ? amount * 0.005 : 0;
		return "ok\t" + money(amount + fee + sms) + "\t" + money(sms) + "\tYou send " + money(amount) + " " + CURRENCY + " to "
				+ f[4] + " (" + f[2] + ", " + f[3] + ") in " + country + "; fee " + money(fee) + " " + CURRENCY + ".";
	}

	private synchronized String submit(String[] f) {
		String quote = quote(f);
		if (quote.startsWith("error"))
			return quote;
		String id = "MT" + (1001 + transactions.size());
		transactions.add(new String[] { id, f[5] + " " + CURRENCY + " to " + f[4] + " in " + countryName(f[1]), String.valueOf(System.currentTimeMillis()) });
		return "ok\t" + id + "\tTransaction " + id + " accepted: " + f[5] + " " + CURRENCY + " to " + f[4] + ".";
	}

	private synchronized String status(String id) {
		for (int i = transactions.size() - 1; i >= 0; i--) {
			String[] t = transactions.get(i);
			if (id.length() == 0 || t[0].equals(id)) {
				boolean done = System.currentTimeMillis() - Long.parseLong(t[2]) >= 10000;
				return "ok\tTransaction " + t[0] + " (" + t[1] + "): " + (done ? "completed" : "processing");
			}
		}
		return "error\tNo such transaction";
	}

	private static String countryName(String code) {
		for (String[] country : COUNTRIES)
			if (country[0].equals(code))
				return country[1];
		return null;
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
