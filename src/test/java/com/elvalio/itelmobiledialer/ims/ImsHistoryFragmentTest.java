/*
 * Works through the IMS side with the launcher running. Messages come in through the SIPProvider
 * singleton or are written directly with ContactManager, and the Recent tab's right-hand page or
 * the people selection screen is then read back. texts() flattens a row into bracketed strings
 * from its visible text views, depth first, so a whole row can be compared as one string or
 * regular expression. pick() sets two numbers' presence and opens the selection screen; done()
 * presses done and returns the result it set.
 */
package com.elvalio.itelmobiledialer.ims;

import static android.app.Activity.*;
import static com.elvalio.apple.intelicom.appledialer.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The Recent tab's IMS history page, and the chat's people selection. */
@RunWith(RobolectricTestRunner.class)
public class ImsHistoryFragmentTest {
	private final SIPProvider sip = SIPProvider.getInstance();
	private RootActivity root;
	private ContactManager db;
	private CallLogActivity log;
	private IMSPeopleSelectionActivity pick;

	@Before
	public void setUp() throws Exception {
		Hosts.start(false);
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
		db = ContactManager.getInstance(root);
	}

	private ListView open() throws Exception {
		Hosts.await(() -> true);
		log = Hosts.child(root, CallLogActivity.class);
		// The right tab on the call log screen opens the IMS history page; the wait holds until
		// the page has a row view.
		log.findViewById(right_tab).performClick();
		ListView list = (ListView) log.findViewById(ims_history_list);
		assertTrue(Hosts.await(() -> list.getChildCount() > 0));
		return list;
	}

	private static String texts(View v) {
		// A hidden view adds nothing, and neither does anything inside it, so GONE or INVISIBLE
		// labels never reach the string.
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static String row(ListView list, int i) {
		return texts(list.getChildAt(i));
	}

	@Test
	public void historyShowsConversationsNewestFirstAndOpensTheChat() throws Exception {
		Hosts.addContact("Bob", "5551");
		db.createGroup("g1", "Friends", new String[] {"5552", "5553"}, false);
		db.addMessage("5554", null, "[file]:/a.jpg", 0, 404);
		// Moves every message stored so far back by 259,200,000 ms, three days, so the failed file
		// message gets a date header; messages received after this stay on today.
		db.getWritableDatabase().execSQL("UPDATE messages SET date = date - 259200000");
		sip.incomingMessage("5551", null, "first");
		sip.incomingMessage("5551", null, "hello bob");
		sip.incomingMessage("5552", "g1", "hi group");
		ListView list = open();
		// The newest row is the group, with its name, member count, last text, one more text of
		// any content and 1 unread; Bob's row shows 2 from his two messages.
		assertTrue(row(list, 0).matches("\\[Today\\]\\[Friends\\]\\[2 Participants\\]\\[hi group\\]\\[.+\\]\\[1\\]"));
		assertTrue(row(list, 1).matches("\\[Bob\\]\\[5551\\]\\[hello bob\\]\\[.+\\]\\[2\\]"));
		// The failed file message shows a status line instead of its file path.
		assertTrue(row(list, 2).matches("\\[\\d\\d, \\w+ \\d{4}\\]\\[5554\\]\\[Unknown\\]\\[File sending failed\\]\\[.+\\]"));
		list.getChildAt(1).findViewById(pcl_content).performClick();
		assertEquals("5551", shadowOf(log).getNextStartedActivity().getStringExtra("number"));
		// Tapping a group conversation opens a chat that shows the group's name.
		list.getChildAt(0).findViewById(pcl_content).performClick();
		Intent chat = shadowOf(log).getNextStartedActivity();
		assertEquals("[Friends]", texts(Robolectric.buildActivity(SendMessageActivity.class, chat).setup().get().findViewById(name)));
	}

	@Test
	public void selectionModeDeletesTheTickedConversations() throws Exception {
		db.createGroup("g1", "Friends", new String[] {"5552"}, false);
		sip.incomingMessage("5551", null, "one");
		sip.incomingMessage("5552", "g1", "group");
		sip.incomingMessage("5553", null, "three");
		ListView list = open();
		View delete = log.findViewById(ims_history_delete);
		log.findViewById(delete_call_log).performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Newest first, the rows are 5553, the group and 5551; rows 1 and 2 are ticked.
		list.getChildAt(1).findViewById(item_select).performClick();
		list.getChildAt(2).findViewById(item_select).performClick();
		// Binds position 0 into ticked row 1's view, the way list recycling would, so a tick kept
		// with the view would wrongly mark 5553.
		list.getAdapter().getView(0, list.getChildAt(1), list); // scrolling recycles a ticked row
		delete.performClick();
		// Only 5553 remains, selection mode ends, and the deleted conversations' messages are gone
		// from the store.
		assertTrue(Hosts.await(() -> list.getChildCount() == 1));
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(0, db.getMessages("5551", null, 9).getCount() + db.getMessages(null, "g1", 9).getCount());
	}

	@Test
	public void theNextPageLoadsAtTheLastRow() throws Exception {
		for (int i = 0; i < 60; i++) db.addMessage("20" + i, null, "m", 2, 200);
		ListView list = open();
		// The first page holds 50 conversations; showing the last of them loads the other 10.
		assertEquals(50, list.getAdapter().getCount());
		list.setSelection(49);
		assertTrue(Hosts.await(() -> list.getAdapter().getCount() == 60));
	}

	private ListView pick() throws Exception {
		// Gives 5551 presence state 1 and 5552 state 2, each with its own status text.
		sip.presenceChanged("5551", 1, "at work");
		sip.presenceChanged("5552", 2, "busy now");
		Hosts.await(() -> true);
		pick = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, new Intent(root, IMSPeopleSelectionActivity.class)).setup().get();
		ListView list = (ListView) pick.findViewById(ims_people_list);
		assertTrue(Hosts.await(() -> list.getChildCount() > 0));
		return list;
	}

	private Intent done() {
		pick.findViewById(ims_people_done).performClick();
		return shadowOf(pick).getResultIntent();
	}

	@Test
	public void peopleSelectionReturnsTheTickedNumbers() throws Exception {
		// isGroup is static, so each test sets it before opening the selection screen.
		SendMessageActivity.isGroup = false;
		Hosts.addContact("Bob", "5551");
		sip.incomingMessage("5552", null, "hi");
		ListView list = pick();
		// 5552 has no contact, so its number stands as the name, and its row shows an extra [1]
		// after the status; Bob's row has none.
		assertEquals("[5552][busy now][1][]", row(list, 0));
		assertEquals("[Bob][at work][]", row(list, 1));
		View icon = list.getChildAt(1).findViewById(state);
		// Presence state 1 shows the platform's online icon.
		assertEquals(android.R.drawable.presence_online, shadowOf(icon.getBackground()).getCreatedFromResId());
		// Tapping a row ticks it; done then returns RESULT_OK with the ticked numbers and the
		// typed group name.
		list.getChildAt(1).performClick();
		((TextView) pick.findViewById(ims_group_name)).setText("Team");
		Intent result = done();
		assertEquals(RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("[5551]", result.getStringArrayListExtra("selectednumbers").toString());
		assertEquals("Team", result.getStringExtra("groupname"));
		pick();
		// Leaving with back returns RESULT_CANCELED and no data.
		pick.onBackPressed();
		assertEquals(RESULT_CANCELED, shadowOf(pick).getResultCode());
		assertNull(shadowOf(pick).getResultIntent());
	}

	@Test
	public void peopleKeepTicksOnRecycledRowsAndNoNameInAGroup() throws Exception {
		SendMessageActivity.isGroup = true;
		Hosts.addContact("Bob", "5551");
		ListView list = pick();
		// When adding to a group, the group name field is hidden.
		assertEquals(View.GONE, pick.findViewById(ims_group_name).getVisibility());
		list.getChildAt(0).performClick();
		// Row 0's view is reused for position 1; the result must still hold only 5552, the number
		// ticked in row 0.
		list.getAdapter().getView(1, list.getChildAt(0), list); // scrolling recycles a ticked row
		assertEquals("[5552]", done().getStringArrayListExtra("selectednumbers").toString());
		// A fresh selection screen keeps no ticks from the one before.
		pick();
		done();
		assertEquals(RESULT_CANCELED, shadowOf(pick).getResultCode()); // nothing ticked
	}
}
