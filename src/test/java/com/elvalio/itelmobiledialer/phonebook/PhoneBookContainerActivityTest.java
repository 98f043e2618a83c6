/*
 * Drives the contacts screen under Robolectric: each test seeds the platform contacts provider,
 * opens PhoneBookContainerActivity as a child of a RootActivity, and checks the rows, details,
 * option buttons and intents the screen produces. setUp runs before each test, resets the
 * SIPProvider feature flags, builds the root activity and records every broadcast on the dialer
 * action into the shared list sent, which the option checks read by index. The static helpers are
 * also imported by ShowDetailsActivityTest, so both classes share their behaviour. Every row check
 * goes through rows, which waits until the expected texts appear before reading them.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.*;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** The Contacts tab: lists, details, options, star, the two-pane layout, add/edit and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneBookContainerActivityTest {
	/**
	 * Written with a plus, spaces, brackets and a dash; the option tests expect the dialer
	 * broadcast to carry only its digits, 15550102000.
	 */
	static final String NUMBER = "+1 (555) 010-2000";
	/**
	 * Static so that ShowDetailsActivityTest, which runs this setUp, reads the same list.
	 */
	static final ArrayList<Intent> sent = new ArrayList<Intent>();
	RootActivity root;

	@Before
	public void setUp() throws Exception {
		Hosts.start(false);
		// The IM flag lives on the singleton and freeCallEnabled is static, so both would carry
		// over between tests; each test starts with them off and turns them on itself.
		SIPProvider.getInstance().IM = false;
		SIPProvider.freeCallEnabled = false;
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
		// Drops the intents of earlier tests, so sent.get(0) is the current test's first dialer
		// broadcast.
		sent.clear();
		// Listens on the same action string that SIPProvider uses for its DIALER events, so the
		// screen's call, SMS and IMS requests and the far side's events all land in sent.
		LocalBroadcastManager.getInstance(root).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	/** Waits for a list's row texts (names, or the row's own text) to begin with the expected ones; returns them. */
	static String rows(final Activity screen, int list, String expected) throws Exception {
		final ListView view = (ListView) screen.findViewById(list);
		final StringBuilder texts = new StringBuilder();
		// The condition may be evaluated more than once, so the builder is emptied on each pass
		// and holds only the current children.
		Hosts.await(() -> {
			texts.setLength(0);
			for (int i = 0; i < view.getChildCount(); i++) {
				// Contact rows carry the name in tvName and friend rows in name; a row with
				// neither id is cast to TextView and read directly.
				View row = view.getChildAt(i), name = row.findViewById(R.id.tvName);
				name = name != null ? name : row.findViewById(R.id.name);
				texts.append(((TextView) (name != null ? name : row)).getText()).append(',');
			}
			// An empty expected string demands a list with no children at all, which is how a
			// contact's removal from favourites is checked. Otherwise a prefix match is enough:
			// "Anna," matches "Anna,Bob," but not "Bob,Anna,".
			return expected.isEmpty() ? texts.length() == 0 : texts.toString().startsWith(expected);
		});
		// Returns the texts of the last pass, which may hold rows beyond the expected ones;
		// callers that assertEquals on it also prove there are none.
		return texts.toString();
	}

	/**
	 * Clicks the row-th visible child, not an adapter position, then idles the main looper so that
	 * work posted by the click has run before the caller checks.
	 */
	static void tap(Activity screen, int list, int row) {
		((ListView) screen.findViewById(list)).getChildAt(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the resource id the ImageView's drawable was created from, through Robolectric's
	 * drawable shadow.
	 */
	static int shown(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Compares the background's bitmap with the platform's star-on or star-off drawable using
	 * Bitmap.sameAs, so it checks pixels rather than which resource was set; NATIVE graphics mode
	 * on the class gives the bitmaps real contents.
	 */
	static boolean star(View view, boolean on) {
		int image = on ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off;
		return ((BitmapDrawable) view.getBackground()).getBitmap().sameAs(((BitmapDrawable) view.getResources().getDrawable(image)).getBitmap());
	}

	/**
	 * Writes one column of a contact straight into the provider, used here to star contacts and to
	 * attach a photo before the screen opens.
	 */
	static void update(long id, String column, Object value) {
		ContentValues values = new ContentValues();
		values.putObject(column, value);
		Hosts.context().getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), values, null, null);
	}

	/** A 7x5 picture as PNG bytes, for a contact's photo. */
	static byte[] png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; the 7 pixel width is what the
		// details test checks to tell this photo apart.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/**
	 * Reads the stored STARRED flag straight from the provider rather than from the screen; the id
	 * is expected to exist.
	 */
	static int starred(long id) {
		Cursor c = Hosts.context().getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), null, null, null, null);
		c.moveToFirst();
		return c.getInt(c.getColumnIndex(Contacts.STARRED));
	}

	@Test
	public void allContactsAreSortedIndexedAndSearched() throws Exception {
		// split drops the trailing empty piece but keeps the one between Zed and Anna, so eleven
		// contacts are added, one with an empty name; the count of 10 below shows that one is left
		// out.
		for (String name : "Zed,,Anna,Amy,Bob,Ben,Cat,Cid,Dan,Dee,Eve,".split(","))
			Hosts.addContact(name, NUMBER);
		// This contact has a name but no phone number; the count of 10 also shows it is not
		// listed.
		ContentValues noNumber = new ContentValues();
		noNumber.put(Contacts.DISPLAY_NAME, "Nonum");
		Hosts.context().getContentResolver().insert(Contacts.CONTENT_URI, noNumber);
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		String all = "Amy,Anna,Ben,Bob,Cat,Cid,Dan,Dee,Eve,Zed,";
		// rows may return more than the four awaited names; all.startsWith makes sure whatever it
		// read is in sorted order.
		assertTrue(all.startsWith(rows(screen, android.R.id.list, "Amy,Anna,Ben,Bob,")));
		assertEquals(10, ((ListView) screen.findViewById(android.R.id.list)).getCount());

		View index = screen.findViewById(R.id.side_index);
		long now = SystemClock.uptimeMillis();
		// The contacts' initials are A, B, C, D, E and Z, and 2.5/6 of the index's height is the
		// middle of the third of six equal bands; the expected letter is C.
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 2.5f / 6, 0));
		TextView letter = (TextView) screen.findViewById(R.id.scroll_text);
		// The jump puts Cat first among the visible rows.
		assertTrue(rows(screen, android.R.id.list, "Cat,Cid,").startsWith("Cat,Cid,"));
		assertEquals("C", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// Lifting the finger hides the letter overlay again, as INVISIBLE rather than GONE.
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 0, 0));
		assertEquals(View.INVISIBLE, letter.getVisibility());

		TextView search = (TextView) screen.findViewById(R.id.searchText);
		// The filter matches anywhere in the name and ignores case: "an" matches Anna and Dan, and
		// assertEquals shows nothing else matches.
		search.setText("an");
		assertEquals("Anna,Dan,", rows(screen, android.R.id.list, "Anna,Dan,"));
		search.setText("xyz");
		// With no match the empty view shows and the list itself is hidden.
		Hosts.await(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, screen.findViewById(android.R.id.list).getVisibility());
		// Clearing the text restores the full sorted list and makes it visible again.
		search.setText("");
		assertTrue(all.startsWith(rows(screen, android.R.id.list, "Amy,Anna,Ben,Bob,")));
		assertEquals(View.VISIBLE, screen.findViewById(android.R.id.list).getVisibility());
	}

	@Test
	public void subscribedTabListsImsFriendsOnlyWithIm() throws Exception {
		SIPProvider.getInstance().IM = true;
		Hosts.addContact("Anna", NUMBER);
		// State 1 is online; idling delivers the local broadcast before the screen opens.
		SIPProvider.getInstance().presenceChanged(NUMBER, 1, "here");
		shadowOf(Looper.getMainLooper()).idle();
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.subscribed_numbers_tab).getVisibility());
		assertEquals("Anna,", rows(screen, R.id.friend_list, "Anna,"));
		View row = ((ListView) screen.findViewById(R.id.friend_list)).getChildAt(0);
		assertEquals(NUMBER, ((TextView) row.findViewById(R.id.number)).getText().toString());
		// The online state shows as the platform's presence_online icon.
		assertEquals(android.R.drawable.presence_online, shown(row.findViewById(R.id.state)));

		// A fresh child opened with IM off hides the friends tab and leaves the pager with two
		// pages.
		SIPProvider.getInstance().IM = false;
		screen = Hosts.child(root, PhoneBookContainerActivity.class);
		assertEquals(View.GONE, screen.findViewById(R.id.subscribed_numbers_tab).getVisibility());
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void favouritesTabShowsStarredWithFreeCallMark() throws Exception {
		SIPProvider.freeCallEnabled = true;
		// Bob's number is stored with the same spacing as the string passed to callFreeNumbers
		// below.
		update(Hosts.addContact("Bob", "555 0101"), Contacts.STARRED, 1);
		update(Hosts.addContact("Anna", NUMBER), Contacts.STARRED, 1);
		// Carl is not starred and must stay out of the favourites.
		Hosts.addContact("Carl", NUMBER);
		SIPProvider.getInstance().callFreeNumbers("555 0101");
		shadowOf(Looper.getMainLooper()).idle();
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		// Sorted by name, Anna before Bob, even though Bob was starred first.
		assertEquals("Anna,Bob,", rows(screen, R.id.favorite, "Anna,Bob,"));
		ListView favourites = (ListView) screen.findViewById(R.id.favorite);
		// Anna's number is not in the free list, so her mark is the transparent image, while Bob
		// gets the free-call one.
		assertEquals(R.drawable.ic_phonebook_transparent, shown(favourites.getChildAt(0).findViewById(R.id.callfree)));
		assertEquals(R.drawable.ic_phonebook_inaani, shown(favourites.getChildAt(1).findViewById(R.id.callfree)));
		// Turning the flag off and rebinding the rows shows the mark also depends on
		// freeCallEnabled, not only on the free number list.
		SIPProvider.freeCallEnabled = false;
		((BaseAdapter) favourites.getAdapter()).notifyDataSetChanged();
		Hosts.await(() -> shown(favourites.getChildAt(1).findViewById(R.id.callfree)) == R.drawable.ic_phonebook_transparent);
		assertEquals(R.drawable.ic_phonebook_transparent, shown(favourites.getChildAt(1).findViewById(R.id.callfree)));
	}

	@Test
	public void tappedContactShowsDetailsAndNumberOptionsReachTheDialer() throws Exception {
		// The 7x5 PNG goes into the photo column; the details image's width of 7 below proves it
		// was loaded.
		update(Hosts.addContact("Anna", NUMBER), "photo", png());
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		rows(screen, android.R.id.list, "Anna,");
		tap(screen, android.R.id.list, 0);
		assertEquals("Anna", ((TextView) screen.findViewById(R.id.display_name)).getText().toString());
		assertEquals(7, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.contact_image)).getDrawable()).getBitmap().getWidth());
		assertEquals(NUMBER + ",", rows(screen, R.id.phoneno, NUMBER + ","));
		View options = screen.findViewById(R.id.show_options_layout);
		// The buttons are in the same order as the extra keys they must broadcast; sent.get(i)
		// relies on each click producing exactly one dialer intent.
		int[] buttons = {R.id.call_button, R.id.sms_button, R.id.ims_button};
		String[] keys = {"startcall", "startsms", "startims"};
		for (int i = 0; i < 3; i++) {
			// The options panel starts hidden and closes again after each button, so every pass
			// first sees it GONE.
			assertEquals(View.GONE, options.getVisibility());
			tap(screen, R.id.phoneno, 0);
			assertEquals(View.VISIBLE, options.getVisibility());
			screen.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("15550102000", sent.get(i).getStringExtra(keys[i]));
		}
		assertEquals(View.GONE, options.getVisibility());
		tap(screen, R.id.phoneno, 0);
		// The first back only closes the open options panel and stays on the details; the second
		// returns to the list, and the details view is gone.
		screen.onBackPressed();
		assertEquals(View.GONE, options.getVisibility());
		assertEquals("Anna", ((TextView) screen.findViewById(R.id.display_name)).getText().toString());
		screen.onBackPressed();
		assertEquals("Anna,", rows(screen, android.R.id.list, "Anna,"));
		assertNull(screen.findViewById(R.id.display_name));
	}

	@Test
	public void starTogglesTheProviderFlagAndTheFavouritesTab() throws Exception {
		long id = Hosts.addContact("Anna", NUMBER);
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		// Two passes: on = 1 stars Anna and on = 0 unstars her, each going list, details, star,
		// back.
		for (int on = 1; on >= 0; on--) {
			rows(screen, android.R.id.list, "Anna,");
			tap(screen, android.R.id.list, 0);
			screen.findViewById(R.id.fav).performClick();
			assertEquals(on, starred(id));
			assertTrue(star(screen.findViewById(R.id.fav), on == 1));
			screen.onBackPressed();
			// After unstarring, the favourites list must have no rows, which rows checks with an
			// empty expected string.
			assertEquals(on == 1 ? "Anna," : "", rows(screen, R.id.favorite, on == 1 ? "Anna," : ""));
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void twoPaneUpdatesDetailsInPlaceKeepsTheCheckedRowAndClearsItFromFavourites() throws Exception {
		SIPProvider.getInstance().IM = true;
		update(Hosts.addContact("Anna", NUMBER), Contacts.STARRED, 1);
		update(Hosts.addContact("Bob", "555 0101"), "photo", png());
		// Built by hand with the root set as parent before setup, so the same controller can
		// recreate the screen below.
		ActivityController<PhoneBookContainerActivity> controller = Robolectric.buildActivity(PhoneBookContainerActivity.class);
		shadowOf(controller.get()).setParent(root);
		PhoneBookContainerActivity screen = controller.setup().get();
		rows(screen, android.R.id.list, "Anna,Bob,");
		tap(screen, android.R.id.list, 1);
		assertEquals("Bob", ((TextView) screen.findViewById(R.id.display_name)).getText().toString());
		assertEquals("555 0101,", rows(screen, R.id.phoneno, "555 0101,"));
		// After recreation the list still has Bob, position 1, checked, and the pane still shows
		// his details.
		screen = controller.recreate().get();
		rows(screen, android.R.id.list, "Anna,Bob,");
		assertEquals(1, ((ListView) screen.findViewById(android.R.id.list)).getCheckedItemPosition());
		assertEquals("Bob", ((TextView) screen.findViewById(R.id.display_name)).getText().toString());
		rows(screen, R.id.favorite, "Anna,");
		// Tapping Anna in favourites replaces the details in the same pane and clears the check on
		// the contacts list.
		tap(screen, R.id.favorite, 0);
		assertEquals("Anna", ((TextView) screen.findViewById(R.id.display_name)).getText().toString());
		// Anna has no photo, so the pane must show the placeholder instead of keeping the picture
		// from the earlier selection.
		View photo = screen.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment).getView().findViewById(R.id.contact_image);
		assertEquals(R.drawable.pic_phonebook_no_image, shown(photo)); // not Bob's
		assertEquals(ListView.INVALID_POSITION, ((ListView) screen.findViewById(android.R.id.list)).getCheckedItemPosition());
	}

	@Test
	@Config(qualifiers = "large")
	public void emptyDetailsPaneIgnoresStarAndEdit() throws Exception {
		long id = Hosts.addContact("Anna", NUMBER);
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		// No contact has been chosen yet, so star and edit must do nothing: the flag stays 0 and
		// no activity starts.
		screen.findViewById(R.id.fav).performClick();
		screen.findViewById(R.id.edit).performClick();
		assertEquals(0, starred(id));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Takes the top-left pixel of the drawable's current state, so state-list backgrounds are
	 * compared by what they show now.
	 */
	static int colour(Drawable background) {
		return ((BitmapDrawable) background.getCurrent()).getBitmap().getPixel(0, 0);
	}

	@Test
	@Config(qualifiers = "large")
	public void onlyTheCheckedRowLooksChecked() throws Exception {
		Hosts.addContact("Anna", NUMBER);
		Hosts.addContact("Bob", "555 0101");
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		rows(screen, android.R.id.list, "Anna,Bob,");
		tap(screen, android.R.id.list, 1);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The unchecked first row has the plain background and the checked second row the checked
		// one.
		assertEquals(colour(screen.getResources().getDrawable(R.drawable.phonebook_list_background)), colour(list.getChildAt(0).getBackground()));
		assertEquals(colour(screen.getResources().getDrawable(R.drawable.phonebook_list_background_checked)), colour(list.getChildAt(1).getBackground()));
	}

	@Test
	public void addAndEditOpenThePlatformContactScreens() throws Exception {
		long id = Hosts.addContact("Anna", NUMBER);
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		screen.findViewById(R.id.add_contact).performClick();
		// Add contact starts the platform's insert screen on the contacts URI.
		Intent insert = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Contacts.CONTENT_URI, insert.getData());
		rows(screen, android.R.id.list, "Anna,");
		tap(screen, android.R.id.list, 0);
		screen.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// Edit targets the selected contact, the contacts URI with its id appended.
		assertEquals(Contacts.CONTENT_URI + "/" + id, edit.getData().toString());
	}

	@Test
	public void backOnTheListMovesTheLauncherToTheBack() throws Exception {
		PhoneBookContainerActivity screen = Hosts.child(root, PhoneBookContainerActivity.class);
		// Back on the list does not just close the screen; the root's task is moved to the back.
		screen.onBackPressed();
		assertTrue(shadowOf(root).isTaskMovedToBack());
	}
}
