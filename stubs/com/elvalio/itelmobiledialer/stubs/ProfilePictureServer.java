// Stand-in for the profile-picture web server, on loopback.
package com.elvalio.itelmobiledialer.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the profile-picture web server. An HTTP server on loopback that keeps one picture
 * per user: POST {@code <base>/<user>} with HTTP Basic auth of that same user stores the body
 * (another user's name gets 401), GET {@code <base>/<user>} serves it back (404 when none).
 * A run or test starts it and sets {@code SIPProvider.getInstance().profilePictureBaseUrl} to
 * {@link #getBaseUrl()}.
 */
public final class ProfilePictureServer implements HttpHandler {
	private static final String PATH = "/pictures";
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private final HttpServer server;

	/** Starts the server on a free loopback port. */
	public ProfilePictureServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, this);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** The stored picture of a user, or null. */
	public byte[] getPicture(String user) {
		return pictures.get(user);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String user = exchange.getRequestURI().getPath().substring(PATH.length()).replaceFirst("^/", "");
		byte[] body = null;
		int status;
		if (exchange.getRequestMethod().equals("POST")) {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String login = auth == null || !auth.startsWith("Basic ") ? ""
					: new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
			if (user.isEmpty() || !login.startsWith(user + ":")) {
				status = 401;
			} else {
				pictures.put(user, exchange.getRequestBody().readAllBytes());
				status = 200;
			}
		} else {
			body = pictures.get(user);
			status = body == null ? 404 : 200;
			if (body != null) {
				exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			}
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}
}
