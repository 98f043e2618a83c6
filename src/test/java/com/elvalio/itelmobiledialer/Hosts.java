package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsStubProvider;
import com.elvalio.itelmobiledialer.stubs.MoneyTransferServer;
import com.elvalio.itelmobiledialer.stubs.ProfilePictureServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The host's part for runs and tests: the stand-ins of stubs/, the account, a tab's child screens. */
public final class Hosts {
	public static final String USER = "alice";
	public static final String PASSWORD = "secret";

	/** Registers the contacts stand-in and stores the account; with servers, starts the money and picture stand-ins. */
	public static void start(boolean servers) throws Exception {
		// The support library's one LocalBroadcastManager would keep an earlier test's application and receivers.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		android.content.SharedPreferences.Editor prefs = context().getSharedPreferences("MobileDialer", 0).edit()
				.putString("username", USER).putString("password", PASSWORD);
		if (servers) {
			MoneyTransferServer money = new MoneyTransferServer(USER, PASSWORD);
			money.start();
			prefs.putString("money_server_host", "127.0.0.1").putInt("money_server_port", money.getPort());
			SIPProvider.getInstance().profilePictureBaseUrl = new ProfilePictureServer().getBaseUrl();
		}
		prefs.commit();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Adds a contact with one number to the contacts stand-in and returns its id. */
	public static long addContact(String name, String number) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		contact.put(ContactsContract.Contacts.LOOKUP_KEY, "lookup-" + name);
		Uri uri = context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
		long id = Long.parseLong(uri.getLastPathSegment());
		ContentValues phone = new ContentValues();
		phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
		phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		context().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		return id;
	}

	/** Builds a tab's child screen under the launcher, as the tab host would. */
	public static <T extends Activity> T child(Activity root, Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen);
		shadowOf(controller.get()).setParent(root);
		return controller.setup().get();
	}

	/** Taps the view at x, y of its own coordinates. */
	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs main-looper tasks until the condition holds (loaders work on real threads), for at most 5 s. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Saves a PNG of the screen under target/screens/ and returns the texts it shows. */
	public static String screen(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(view, texts);
		System.out.println("== " + name + " (" + file + "):" + texts);
		return texts.toString();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
