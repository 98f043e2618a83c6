/*
 * Robolectric tests cover the money transfer tab: fill the form, get a quote, confirm with the
 * password, and see the result or how each failure is reported. The screen talks to a server over
 * a line-based socket held in the static MoneyTransferActivity.session. open either lets Hosts
 * provide that server, or writes the "money_server_host" and "money_server_port" preferences to
 * point at a loopback ServerSocket made by fake. That server answers login and quote requests and
 * drops the connection on a chosen request. transactionPending and session are static and outlive
 * the activity, so reset clears the flag before each test and close shuts the session and the
 * socket afterwards.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferActivityTest {
	private MoneyTransferActivity screen;
	private ServerSocket fake;
	/**
	 * Every line the local server reads, plus "closed" when a client hangs up. StringBuffer is
	 * synchronized, so the server thread can append while the test thread reads.
	 */
	private final StringBuffer received = new StringBuffer();

	@Before
	public void reset() {
		MoneyTransferActivity.transactionPending = false;
	}

	@After
	public void close() throws Exception {
		// The static session is only closed when a screen was opened in this test.
		if (screen != null)
			MoneyTransferActivity.session.close();
		if (fake != null)
			fake.close();
	}

	/** The money tab under the launcher, on the stand-in server (port null) or on the given port. */
	private void open(Integer port) throws Exception {
		// Hosts provides the money server only when no port is given.
		Hosts.start(port == null);
		if (port != null)
			Hosts.context().getSharedPreferences("MobileDialer", 0).edit().putString("money_server_host", "127.0.0.1").putInt("money_server_port", port).commit();
		screen = Hosts.child(Robolectric.buildActivity(RootActivity.class).setup().get(), MoneyTransferActivity.class);
	}

	/** A server that answers login and quote, drops the connection on the request closeOn, never answers a submit. */
	private int fake(final String closeOn) throws Exception {
		// Port 0 lets the system pick a free port. Binding to loopback keeps the server local.
		fake = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try {
				// Serves one connection at a time, until accept throws once fake has been closed.
				while (true) {
					Socket s = fake.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					OutputStream out = s.getOutputStream();
					String line;
					// Records each line until end of stream or a line starting with closeOn. login
					// and quote get fixed replies and anything else gets none, so a submit waits
					// forever.
					while ((line = in.readLine()) != null && !line.startsWith(closeOn)) {
						received.append(line).append('\n');
						out.write((line.startsWith("login") ? "ok\tUSD\t880\tB\t91\tIndia\n" : line.startsWith("quote") ? "ok\t9.00\t0.00\tQ\n" : "").getBytes());
					}
					// "closed" is added only when the client closed first. When closeOn is
					// matched, the server drops the connection without that mark.
					received.append(line == null ? "closed\n" : "");
					s.close();
				}
			} catch (Exception e) {
				// stopped
			}
		});
		// A daemon thread, so a server still blocked in accept does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return fake.getLocalPort();
	}

	/** Fills the form (country at position 1), taps the next button and returns the confirmation page. */
	private View quote(String amount, String notify) throws Exception {
		View next = screen.findViewById(R.id.money_quote_button);
		// Waits for the quote button to become enabled before the form is touched.
		assertTrue(Hosts.await(next::isEnabled));
		((Spinner) screen.findViewById(R.id.money_country)).setSelection(1);
		type(R.id.money_transaction_type, "Cash");
		type(R.id.money_account_type, "Wallet");
		type(R.id.money_transaction_number, "254700");
		type(R.id.money_amount, amount);
		type(R.id.money_notification_number, notify);
		next.performClick();
		// A progress dialog shows at once, and the confirmation page then appears in
		// money_container.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Hosts.await(() -> page() != null && page().getView() != null));
		return page().getView();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private android.support.v4.app.Fragment page() {
		return screen.getSupportFragmentManager().findFragmentById(R.id.money_container);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the page's confirm button and returns the dialog it opened. */
	private static Dialog confirm(View page) {
		page.findViewById(R.id.confirm_button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Types the password into the password dialog and taps OK. */
	private static Dialog ok(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.confirmation_password)).setText(password);
		dialog.findViewById(R.id.ok_button).performClick();
		return dialog;
	}

	private AlertDialog alert(int message) throws Exception {
		// String.valueOf turns a missing message into "null", which matches no string resource, so
		// the wait simply goes on.
		assertTrue(Hosts.await(() -> screen.getString(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void quoteOpensTheConfirmationPage() throws Exception {
		open(null);
		View page = quote("100", "0711");
		assertEquals(View.GONE, screen.findViewById(R.id.money_form).getVisibility());
		// 103.00 and 0.50 come from the server that Hosts provides. With a notification number,
		// the SMS cost is shown.
		assertEquals("India Cash Wallet 254700 100 103.00 0711 0.50 Amount (USD)", text(page, R.id.country_name) + " " + text(page, R.id.transaction_type) + " "
				+ text(page, R.id.account_type) + " " + text(page, R.id.transaction_number) + " " + text(page, R.id.amount) + " " + text(page, R.id.total_cost)
				+ " " + text(page, R.id.notification_number) + " " + text(page, R.id.sms_cost) + " " + text(page, R.id.amount_label));
	}

	@Test
	public void confirmChecksThePasswordAndSubmits() throws Exception {
		open(null);
		View page = quote("100", "");
		// A wrong password keeps the dialog open, shows the error text and switches the input to
		// the error background.
		Dialog dialog = ok(confirm(page), "wrong");
		EditText input = dialog.findViewById(R.id.confirmation_password);
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.password_is_not_correct), text(dialog.getWindow().getDecorView(), R.id.error_message_holder));
		assertEquals(R.drawable.edit_text_background_error, shadowOf(input.getBackground()).getCreatedFromResId());
		dialog.dismiss();
		// Tapping confirm again reopens the same dialog with the input, the error and the
		// background all reset.
		page.findViewById(R.id.confirm_button).performClick();
		assertEquals("", input.getText().toString() + text(dialog.getWindow().getDecorView(), R.id.error_message_holder));
		assertEquals(R.drawable.edit_text_background, shadowOf(input.getBackground()).getCreatedFromResId());
		// The right password closes the dialog, shows the progress dialog and holds
		// transactionPending until the reply arrives.
		ok(dialog, Hosts.PASSWORD);
		assertFalse(dialog.isShowing());
		Dialog processing = MoneyTransferConfirmationFragment.progressDialog;
		assertTrue(processing.isShowing() && MoneyTransferActivity.transactionPending);
		assertTrue(Hosts.await(() -> !processing.isShowing()));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("MT1001"));
		assertFalse(MoneyTransferActivity.transactionPending);
	}

	@Test
	public void lostConnectionShowsNotConnected() throws Exception {
		// The server drops the submit, which gives a toast. A later confirm then meets a
		// non-cancelable alert, and its OK button returns to the form without the page.
		open(fake("submit"));
		View page = quote("9", "");
		ok(confirm(page), Hosts.PASSWORD);
		assertTrue(Hosts.await(() -> screen.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast())));
		page.findViewById(R.id.confirm_button).performClick();
		AlertDialog alert = alert(R.string.not_connected_to_server);
		assertFalse(shadowOf(alert).isCancelable());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Hosts.await(() -> screen.findViewById(R.id.money_form).getVisibility() == View.VISIBLE && page() == null));
		// A split length of 5 means four login lines reached the server.
		assertTrue(Hosts.await(() -> received.toString().split("login").length == 5));
	}

	@Test
	public void failedConnectionsAreReported() throws Exception {
		// Closing the socket right away leaves a port with nothing listening. The first connect
		// fails, an alert shows, and the manager's progress dialog is hidden.
		fake("-");
		fake.close();
		open(fake.getLocalPort());
		alert(R.string.connection_closed_alert);
		assertFalse(MoneyTransferManager.progressDialog.isShowing());
		// This server drops the quote request, so a toast shows and no page opens.
		open(fake("quote"));
		View next = screen.findViewById(R.id.money_quote_button);
		assertTrue(Hosts.await(next::isEnabled));
		next.performClick();
		assertTrue(Hosts.await(() -> screen.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast())));
		assertNull(page());
		open(null);
		View page = quote("100", "");
		Dialog dialog = confirm(page);
		// With the session closed behind the open password dialog, OK closes the dialog and shows
		// the not-connected alert.
		MoneyTransferActivity.session.close();
		assertFalse(ok(dialog, Hosts.PASSWORD).isShowing());
		assertFalse(shadowOf(alert(R.string.not_connected_to_server)).isCancelable());
	}

	@Test
	public void noAnswerWithinAMinuteCancelsTheTransaction() throws Exception {
		open(fake("-"));
		ok(confirm(quote("9", "")), Hosts.PASSWORD);
		Dialog processing = MoneyTransferConfirmationFragment.progressDialog;
		// At 59 seconds the transaction is still processing. Two more seconds, 61 in all, pass the
		// one-minute limit and cancel it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(processing.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(processing.isShowing() || MoneyTransferActivity.transactionPending);
		assertFalse(shadowOf(alert(R.string.your_transaction_is_processing_check_status_later)).isCancelable());
		// The cancel closes the connection, and the server records "closed".
		assertTrue(Hosts.await(() -> received.toString().endsWith("closed\n")));
		// The submit's worker reports the closed connection; the app's own cancel shows no toast.
		Thread.sleep(500);
		// Runs the toast that the worker posted during the sleep, if there was one, before
		// checking which toast is the latest.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(screen.getString(R.string.connection_closed_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backReturnsToTheForm() throws Exception {
		open(null);
		// Back drops the page and shows the form again. A second quote with an empty notification
		// number hides both notification holders.
		quote("100", "0711").findViewById(R.id.back_button).performClick();
		assertTrue(Hosts.await(() -> page() == null));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.money_form).getVisibility());
		View page = quote("100", "");
		assertEquals(View.GONE, page.findViewById(R.id.notification_number_holder).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.sms_cost_holder).getVisibility());
	}
}
