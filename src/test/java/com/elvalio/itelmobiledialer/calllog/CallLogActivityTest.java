/*
 * Drives the Recent tab's call log screen under the launcher with Robolectric, then checks what
 * the user sees and what is left in the call log store. Each test seeds rows through
 * ContactManager and opens the screen with open(). Rows are read back through rows(), row(),
 * text() and resId(), which turn adapter positions into laid-out child views. The tests use the
 * delete button, via click(), as an on/off switch for edit mode. They treat addCallLog's arguments
 * as number, type, time in milliseconds and duration in seconds, and expect types 0 to 3 to show
 * the outgoing, incoming, missed and call-through icons.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CallLogActivityTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, used to put rows on earlier days.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private ContactManager db;
	private CallLogActivity screen;

	@Before
	public void setUp() throws Exception {
		Hosts.start(false);
		db = ContactManager.getInstance(Hosts.context());
		// Empties the call log so that the row counts in each test cover only the rows that test
		// adds.
		db.deleteAllCallLogs();
	}

	/** Opens the Recent tab under the launcher and waits for n rows on the call log page. */
	private ListView open(int n) throws Exception {
		// Builds and starts the launcher, then takes the call log screen running as its child; the
		// field keeps it for click() and the fragment lookups.
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		screen = Hosts.child(root, CallLogActivity.class);
		return rows(screen.callLogFragment.listView, n);
	}

	private static ListView rows(ListView list, int n) throws Exception {
		// Waits until the adapter reports n rows and, when n is above zero, until at least one row
		// view exists, so that the lookups that follow find children. The assertion fails with the
		// message "rows n" if the await returns false.
		assertTrue("rows " + n, Hosts.await(() -> list.getCount() == n && (n == 0 || list.getChildCount() > 0)));
		return list;
	}

	private static View row(ListView list, int position) {
		// Child views cover only the visible rows, so the adapter position is shifted by the first
		// visible position; a row that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static int resId(ListView list, int position, int id) {
		ImageView view = (ImageView) row(list, position).findViewById(id);
		// Some row icons are set as the image and others as the background, so the drawable is
		// used if there is one and the background otherwise. The shadow reports the resource id
		// the drawable was loaded from.
		return shadowOf(view.getDrawable() != null ? view.getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		// The await is given a condition that is already true, and its result is not checked.
		Hosts.await(() -> true);
	}

	private static View inPage(Fragment page, int id) {
		return page.getView().findViewById(id);
	}

	@Test
	public void tabsMarkTheShownPageAndASwipeEndsEditMode() throws Exception {
		db.addCallLog("111", 0, 1000, 1);
		open(1);
		TextView left = (TextView) screen.findViewById(R.id.left_tab), middle = (TextView) screen.findViewById(R.id.middle_tab);
		// On open the middle tab is the selected one, with white text on the selected middle
		// background, while the left tab keeps black text.
		assertEquals(Color.WHITE, middle.getCurrentTextColor());
		assertEquals(R.drawable.viewpager_tab_background_middle_selected, shadowOf(middle.getBackground()).getCreatedFromResId());
		assertEquals(Color.BLACK, left.getCurrentTextColor());
		click(R.id.delete_call_log);
		View header = inPage(screen.callLogFragment, R.id.select_all_header);
		assertEquals(View.VISIBLE, header.getVisibility());
		View pager = screen.findViewById(R.id.call_log_pager);
		long t = SystemClock.uptimeMillis();
		// A leftward drag across the pager: down at x = 200, moves at 140 and 80, up at 20, one
		// millisecond apart, 180 pixels in all.
		for (int i = 0; i < 4; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 200 - 60 * i, 100, 0));
		}
		// The swipe alone must end edit mode and hide the select-all header.
		assertEquals(View.GONE, header.getVisibility());
		click(R.id.left_tab);
		assertEquals(Color.WHITE, left.getCurrentTextColor());
		assertEquals(R.drawable.viewpager_tab_background_left_selected, shadowOf(left.getBackground()).getCreatedFromResId());
		assertEquals(Color.BLACK, middle.getCurrentTextColor());
		assertEquals(R.drawable.viewpager_tab_background_middle, shadowOf(middle.getBackground()).getCreatedFromResId());
	}

	@Test
	public void callLogShowsNewestFirstWithHeadersNamesPhotosAndDurations() throws Exception {
		long now = System.currentTimeMillis();
		Hosts.addContact("Bob", "555");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues carol = new ContentValues();
		carol.put(ContactsContract.Contacts.DISPLAY_NAME, "Carol");
		carol.put("photo", png.toByteArray());
		ContentValues phone = new ContentValues();
		// Adds Carol straight through the contacts provider with a 4 × 4 PNG photo, then links
		// number 777 to the new contact id taken from the returned URI.
		phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, Long.parseLong(Hosts.context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, carol).getLastPathSegment()));
		phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "777");
		Hosts.context().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		// Rows are added oldest first. open(4) must show them newest first: 555 outgoing now, 555
		// incoming 1 ms earlier, 666 missed yesterday, 777 call-through two days back.
		db.addCallLog("777", 3, now - 2 * DAY, 65);
		db.addCallLog("666", 2, now - DAY, 5);
		db.addCallLog("555", 1, now - 1, 65);
		db.addCallLog("555", 0, now, 65);
		ListView list = open(4);
		// Names are filled in from contacts after the rows appear, so the check waits until both
		// Bob and Carol are shown.
		assertTrue(Hosts.await(() -> text(list, 0, R.id.pcl_name).equals("Bob") && text(list, 3, R.id.pcl_name).equals("Carol")));
		assertEquals("Today", text(list, 0, R.id.header));
		// Row 1 falls on the same day as row 0, so its date header is hidden.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.header_spec).getVisibility());
		assertEquals("555", text(list, 0, R.id.pcl_number));
		// 65 seconds reads 01:05 on this outgoing row, while the call-through row further down
		// shows the same 65 seconds as 1 min 5 sec.
		assertEquals("01:05", text(list, 0, R.id.pcl_duration));
		assertEquals(android.R.drawable.sym_call_outgoing, resId(list, 0, R.id.pcl_type));
		assertEquals(android.R.drawable.sym_call_incoming, resId(list, 1, R.id.pcl_type));
		assertEquals("Yesterday", text(list, 2, R.id.header));
		assertEquals("666", text(list, 2, R.id.pcl_name));
		// A number with no contact goes in the name line, and the number line reads Unknown.
		assertEquals("Unknown", text(list, 2, R.id.pcl_number));
		assertEquals(android.R.drawable.sym_call_missed, resId(list, 2, R.id.pcl_type));
		assertEquals(R.drawable.pic_phonebook_no_image, resId(list, 2, R.id.contact_image));
		// Rows older than yesterday get a date header in the dd, MMM yyyy pattern.
		assertEquals(new SimpleDateFormat("dd, MMM yyyy").format(now - 2 * DAY), text(list, 3, R.id.header));
		assertEquals("1 min 5 sec", text(list, 3, R.id.pcl_duration));
		assertEquals(R.drawable.outgoing_callthrough, resId(list, 3, R.id.pcl_type));
		// Carol's photo is the 4-pixel-wide bitmap stored above, not the placeholder shown for
		// 666.
		assertEquals(4, ((BitmapDrawable) ((ImageView) row(list, 3).findViewById(R.id.contact_image)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void callLogLoadsFiftyRowsAtATimeUntilNoNewRows() throws Exception {
		// Sixty rows, numbers 10 to 159, with times 1000 to 1059, so 159 is the newest.
		for (int i = 0; i < 60; i++) {
			db.addCallLog("1" + i, 0, 1000 + i, 1);
		}
		ListView list = open(50);
		assertTrue(Hosts.await(() -> text(list, 0, R.id.pcl_name).equals("159")));
		// Showing the last loaded row, position 49, loads the remaining 10.
		list.setSelection(49);
		rows(list, 60);
		list.setSelection(59);
		// At the end of the list a further load finds no new rows and sets listUnchanged, and the
		// count stays at 60.
		assertTrue(Hosts.await(() -> screen.callLogFragment.listUnchanged));
		assertEquals(60, list.getCount());
	}

	@Test
	public void tapOnARowCallsItsNumber() throws Exception {
		db.addCallLog("4321", 1, 1000, 1);
		ListView list = open(1);
		// Outside edit mode, a tap starts the call screen with the row's number and the outgoing
		// marker.
		row(list, 0).findViewById(R.id.log_item).performClick();
		Hosts.await(() -> true);
		Intent call = shadowOf((Application) Hosts.context()).getNextStartedActivity();
		assertNotNull(call);
		assertEquals(CallFrameGUIActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("outgoing", call.getStringExtra("from_dialer"));
		assertEquals("4321", call.getStringExtra("number"));
	}

	@Test
	public void longPressDeleteRemovesThatRowOnly() throws Exception {
		db.addCallLog("111", 0, 1000, 1);
		db.addCallLog("222", 0, 2000, 1);
		ListView list = open(2);
		// Newest first, row 0 is 222; the first item of the long-press dialog removes it from both
		// the list and the store.
		row(list, 0).findViewById(R.id.log_item).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		rows(list, 1);
		assertEquals("111", text(list, 0, R.id.pcl_name));
		assertEquals(1, db.getCallLogs(50).getCount());
	}

	@Test
	public void editModeDeletesTickedRowsThenAllAndNeedsRows() throws Exception {
		db.addCallLog("111", 0, 1000, 1);
		db.addCallLog("222", 3, 2000, 1);
		db.addCallLog("333", 1, 3000, 1);
		db.addCallLog("444", 2, 4000, 1);
		// Newest first, the rows are 444, 333, 222, 111.
		ListView list = open(4);
		View header = inPage(screen.callLogFragment, R.id.select_all_header);
		// The delete button toggles edit mode: the first press shows the tick boxes, and the
		// second hides them along with the header.
		click(R.id.delete_call_log);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_select).getVisibility());
		click(R.id.delete_call_log);
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_select).getVisibility());
		// Back in edit mode, a tap ticks a row instead of calling it; rows 1 and 3 are 333 and
		// 111.
		click(R.id.delete_call_log);
		row(list, 1).findViewById(R.id.log_item).performClick();
		row(list, 3).findViewById(R.id.log_item).performClick();
		inPage(screen.callLogFragment, R.id.take_action).performClick();
		rows(list, 2);
		assertEquals("444", text(list, 0, R.id.pcl_name));
		assertEquals("222", text(list, 1, R.id.pcl_name));
		// Taking action also leaves edit mode.
		assertEquals(View.GONE, header.getVisibility());
		click(R.id.delete_call_log);
		inPage(screen.callLogFragment, R.id.edit_option_select_all).performClick();
		inPage(screen.callLogFragment, R.id.take_action).performClick();
		rows(list, 0);
		assertEquals(0, db.getCallLogs(50).getCount());
		// With no rows left, the delete button no longer enters edit mode.
		click(R.id.delete_call_log);
		assertEquals(View.GONE, header.getVisibility());
	}

	/** Ticks select-all, leaves edit mode, comes back, ticks the first row and takes action: n rows must stay. */
	private void tickOneAfterAbandonedSelectAll(Fragment page, ListView list, int n) throws Exception {
		// Select-all is ticked and then abandoned by leaving edit mode; if its ticks survived,
		// take action would remove every row instead of the one ticked.
		click(R.id.delete_call_log);
		inPage(page, R.id.edit_option_select_all).performClick();
		click(R.id.delete_call_log);
		click(R.id.delete_call_log);
		row(list, 0).findViewById(R.id.log_item).performClick();
		inPage(page, R.id.take_action).performClick();
		rows(list, n);
	}

	/**
	 * Uses a shorter screen than the class default. Twelve call-through and twelve outgoing calls
	 * give 24 rows on the call log page and 12 on the history page.
	 */
	@Test
	@Config(qualifiers = "h470dp")
	public void leavingEditModeDropsItsTicksOnBothPages() throws Exception {
		for (int i = 0; i < 12; i++) {
			db.addCallLog("1" + i, 3, 1000 + i, 1);
			db.addCallLog("2" + i, 0, 2000 + i, 1);
		}
		ListView calls = open(24);
		tickOneAfterAbandonedSelectAll(screen.callLogFragment, calls, 23);
		click(R.id.left_tab);
		tickOneAfterAbandonedSelectAll(screen.callHistoryFragment, rows(screen.callHistoryFragment.listView, 12), 11);
		// One row removed from each page leaves 24 − 2 = 22 in the store.
		assertEquals(22, db.getCallLogs(50).getCount());
	}

	@Test
	public void historyPageListsCallThroughCallsAndSelectAllClearsOnlyThem() throws Exception {
		db.addCallLog("111", 3, 1000, 60);
		db.addCallLog("222", 0, 2000, 1);
		db.addCallLog("333", 3, 3000, 1);
		db.addCallLog("444", 3, 4000, 1);
		open(4);
		click(R.id.left_tab);
		// Only the three type 3 rows reach the history page, newest first 444, 333, 111; 111's 60
		// seconds show as 1 min 0 sec.
		ListView list = rows(screen.callHistoryFragment.listView, 3);
		assertEquals("444", text(list, 0, R.id.pcl_name));
		assertEquals("1 min 0 sec", text(list, 2, R.id.pcl_duration));
		row(list, 0).findViewById(R.id.log_item).performLongClick();
		// Long-press delete removes 444, leaving 333 and 111.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		rows(list, 2);
		click(R.id.delete_call_log);
		assertEquals(View.VISIBLE, inPage(screen.callHistoryFragment, R.id.select_all_header).getVisibility());
		// Select-all on this page clears only its own rows; the store keeps 222, the one call that
		// is not call-through.
		inPage(screen.callHistoryFragment, R.id.edit_option_select_all).performClick();
		inPage(screen.callHistoryFragment, R.id.take_action).performClick();
		rows(list, 0);
		Cursor left = db.getCallLogs(50);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		// Column 1 of the call log cursor holds the number.
		assertEquals("222", left.getString(1));
	}
}
