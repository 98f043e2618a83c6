package com.elvalio.itelmobiledialer.mobilemoney;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * The TCP connection to the mobile-money server, and the account data its login reply gave.
 */
final class MoneyTransferSession {

	/** The socket's line streams that MoneyTransferHelper.sendRequest talks through. */
	static final class Channel {
		final BufferedReader reader;
		final Writer writer;

		Channel(Socket socket) throws IOException {
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
		}
	}

	/** The logged-in user's account data. */
	static final class UserInfo {
		/** Currency of the account, e.g. "USD". */
		String currency;
	}

	final UserInfo userInfo = new UserInfo();

	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private volatile Socket socket;
	private Channel channel;

	MoneyTransferSession(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * Opens a new connection and logs it in, so requests after a reconnection are accepted (the
	 * account data comes with the "login" request); on failure the session stays unconnected.
	 */
	void connect() {
		try {
			Socket s = new Socket(host, port);
			channel = new Channel(s);
			channel.writer.write("login\t" + user + "\t" + password + "\n");
			channel.writer.flush();
			channel.reader.readLine();
			socket = s;
		} catch (IOException e) {
			Log.w("MoneyTransferSession", "connect to " + host + ":" + port + " failed", e);
		}
	}

	boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	Channel getChannel() {
		return channel;
	}

	/** Drops the connection; the next request connects again. */
	void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			Log.w("MoneyTransferSession", "close failed", e);
		}
	}
}
