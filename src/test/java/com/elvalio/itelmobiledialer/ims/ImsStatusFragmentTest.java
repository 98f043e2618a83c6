/*
 * Robolectric tests drive the presence tab that RootActivity hosts, and check what the tab writes
 * into the shared SIPProvider instance: the chosen status, the typed note, and a picture uploaded
 * under profilePictureBaseUrl. Each test first calls open, which starts Hosts and then builds
 * RootActivity, and fetches the tab from root through Hosts.child. setUp clears the presence
 * fields first, because every test reads the same instance.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.apple.intelicom.appledialer.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;

/** The presence tab: status, note and profile picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImsStatusFragmentTest {
	/**
	 * The one SIPProvider instance that the tab publishes to. The assertions read its public
	 * fields directly instead of going through the screen.
	 */
	private final SIPProvider sip = SIPProvider.getInstance();
	private RootActivity root;

	@Before
	public void setUp() throws Exception {
		// Resets the fields before each test, so a status or note left by an earlier test cannot
		// satisfy the null and equality checks.
		sip.profilePictureBaseUrl = "";
		sip.presenceStatus = sip.presenceNote = null;
	}

	/**
	 * The servers flag goes to Hosts.start before the activity is created. Only the picture test
	 * passes true, since served() must reach an HTTP server. root is kept so that a test can fetch
	 * the tab a second time.
	 */
	private Activity open(boolean servers) throws Exception {
		Hosts.start(servers);
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
		return Hosts.child(root, ImsStatusActivity.class);
	}

	private static boolean checked(Activity tab, int id) {
		return ((CheckedTextView) tab.findViewById(id)).isChecked();
	}

	private static String text(Activity tab, int id) {
		// Appending "" turns the CharSequence into a String for assertEquals.
		return ((TextView) tab.findViewById(id)).getText() + "";
	}

	@Test
	public void pickingAStatusSavesItAndPublishesIt() throws Exception {
		Activity tab = open(false);
		// Without servers the upload button is hidden.
		assertEquals(View.GONE, tab.findViewById(upload_image).getVisibility());
		assertTrue(checked(tab, ims_status_available_chek));
		// The second click lands on an option that is already checked. Busy must stay selected
		// rather than toggle off, which the later isChecked check confirms.
		for (int i = 0; i < 2; i++) tab.findViewById(ims_status_busy_chek).performClick();
		// The condition holds at once. The test relies on the await call itself before it reads
		// the published status.
		Hosts.await(() -> true);
		assertEquals("busy", sip.presenceStatus);
		assertEquals("Busy", text(tab, ims_status_current_state));
		assertTrue(checked(tab, ims_status_busy_chek));
		assertFalse(checked(tab, ims_status_available_chek));
		// Fetching the tab again from root shows that busy was kept beyond the view that was
		// clicked.
		tab = Hosts.child(root, ImsStatusActivity.class);
		assertTrue(checked(tab, ims_status_busy_chek));
	}

	private EditText noteDialog(Activity tab) {
		tab.findViewById(ims_status_layout).performClick();
		// Clicking the status row opens the note dialog. Its custom view is the EditText that the
		// tests type into.
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void theNoteDialogPostsTheTypedNote() throws Exception {
		// Seeds the saved note, so the dialog's prefilled text and the label both have to come
		// from preferences.
		Hosts.context().getSharedPreferences("MobileDialer", 0).edit().putString("presence_note", "old note").commit();
		Activity tab = open(false);
		EditText note = noteDialog(tab);
		assertEquals("old note", note.getText().toString());
		// 600 NUL characters go in but only 500 stay, so the field caps its input at 500.
		note.setText(new String(new char[600]));
		assertEquals(500, note.length());
		// Cancel must publish nothing and leave the old label in place.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(sip.presenceNote);
		assertEquals("old note", text(tab, ims_status_textview));
		noteDialog(tab).setText("new note");
		press(AlertDialog.BUTTON_POSITIVE);
		Hosts.await(() -> true);
		assertEquals("new note", sip.presenceNote);
		assertEquals("new note", text(tab, ims_status_textview));
		assertEquals("Status posted", ShadowToast.getTextOfLatestToast());
	}

	private int served() throws Exception {
		// Issues a GET for the user's picture and returns the HTTP status: 404 before any upload
		// and 200 after one.
		return ((HttpURLConnection) new URL(sip.profilePictureBaseUrl + "/" + Hosts.USER).openConnection()).getResponseCode();
	}

	@Test
	public void aPickedPictureIsUploadedAndShown() throws Exception {
		Activity tab = open(true);
		// Registers an activity called "cam" for ACTION_IMAGE_CAPTURE, so the tab sees a camera
		// app and offers a capture intent in its chooser.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = app.activityInfo.name = "cam";
		shadowOf(tab.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// createSymbolicLink throws if anything exists at the path, so the pictures directory is
		// removed first.
		pictures.delete();
		Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc")); // a folder that takes no new file
		tab.findViewById(upload_image).performClick();
		Intent chooser = shadowOf(tab).getNextStartedActivity();
		// A cancelled chooser gives the "No image was selected" toast and uploads nothing.
		shadowOf(tab).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
		// A file URI for a path that does not exist cannot be resolved, so nothing reaches the
		// server and served() stays at 404.
		shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/none.png"))));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("could not be resolved"));
		assertEquals(404, served());
		// Deleting the link itself leaves the target alone and frees the path, so the second pick
		// can create its capture file.
		pictures.delete();
		tab.findViewById(upload_image).performClick();
		chooser = shadowOf(tab).getNextStartedActivity();
		// The camera intent sits first among the chooser's initial intents, and the chooser's main
		// intent is ACTION_GET_CONTENT.
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		ImageView image = (ImageView) tab.findViewById(ownerImage);
		Object before = image.getDrawable();
		// Writes a 40×40 PNG to the path that the camera intent's EXTRA_OUTPUT names, which is
		// what a camera app would do.
		try (OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK with no data, so the tab has to fall back to the camera's output file instead
		// of a picked URI.
		shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK, null);
		// Waits until the image view holds a new drawable, then confirms the server now has the
		// picture.
		assertTrue(Hosts.await(() -> image.getDrawable() != before));
		assertEquals(200, served());
	}
}
