/*
 * Checks ShowDetailsActivity when it is opened from a one-to-one chat's header. setUp reuses
 * PhoneBookContainerActivityTest's setUp, so the same flags and dialer broadcast list sent apply,
 * and the test uses that class's static helpers. The contact gets a photo both as a column and as
 * an input stream registered on its photo URI, and the test expects the screen to close that
 * stream after showing the details.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;

/** The contact's details as a screen of its own, opened from a chat's header with name and _id extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowDetailsActivityTest {
	@Before
	public void setUp() throws Exception {
		// The new instance only carries setUp; what this class uses from it is the static list
		// sent.
		new PhoneBookContainerActivityTest().setUp();
	}

	@Test
	public void detailsScreenShowsTheContactStarsItAndSendsTheChosenOption() throws Exception {
		long id = Hosts.addContact("Anna", NUMBER);
		update(id, "photo", png());
		final boolean[] closed = {false};
		// The stream is served for the contact's photo directory URI, and its close override
		// records that the screen closed it.
		shadowOf(Hosts.context().getContentResolver()).registerInputStream(Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), Contacts.Photo.CONTENT_DIRECTORY), new ByteArrayInputStream(png()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		// A one-to-one chat's header offers the contact's details.
		SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("number", NUMBER)).setup().get();
		chat.findViewById(R.id.contact_info_bar).performClick();
		// The chat's click only records the activity it would start; the details screen is then
		// built from that intent.
		ShowDetailsActivity screen = Robolectric.buildActivity(ShowDetailsActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("Anna", ((TextView) screen.findViewById(R.id.display_name)).getText().toString());
		assertEquals(NUMBER + ",", rows(screen, R.id.phoneno, NUMBER + ","));
		assertTrue(closed[0]); // the photo's stream
		screen.findViewById(R.id.fav).performClick();
		assertEquals(1, starred(id));
		assertTrue(star(screen.findViewById(R.id.fav), true));

		View options = screen.findViewById(R.id.show_options_layout);
		tap(screen, R.id.phoneno, 0);
		assertEquals(View.VISIBLE, options.getVisibility());
		// Back with the options open only hides them and keeps the screen running.
		screen.onBackPressed();
		assertEquals(View.GONE, options.getVisibility());
		assertFalse(screen.isFinishing());
		tap(screen, R.id.phoneno, 0);
		screen.findViewById(R.id.sms_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("15550102000", sent.get(sent.size() - 1).getStringExtra("startsms"));
		// Choosing SMS sends the digits as the latest dialer broadcast and finishes the screen.
		assertTrue(screen.isFinishing());
	}
}
