/*
 * Robolectric tests open the chat screen the way the program does: a local broadcast asks
 * RootActivity for a chat with a number, and the test builds SendMessageActivity from the intent
 * RootActivity started. setUp starts Hosts without servers, turns on file transfer in SIPProvider
 * and adds Bob as a contact. Each test then works the chat through its views, its popups and
 * results handed back through Robolectric shadows. It checks what ends up in ContactManager, in
 * SIPProvider's group maps and in the rendered list rows. Helpers run the main looper, lay lists
 * out so their rows exist, and route results to the last activity started for a result.
 */
package com.elvalio.itelmobiledialer.ims;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The chat, opened as the program opens it, with the dialer front and the SIP stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {
	/**
	 * Bob is a contact in every test, Carol only where a test adds her, and Dan never is.
	 */
	static final String BOB = "5551234", CAROL = "5557777", DAN = "5550001";
	RootActivity root;
	ContactManager db;
	/**
	 * Controller of the newest chat, set by next. Lifecycle and group tests use it to pause, stop
	 * or destroy a chat that is about to be covered.
	 */
	ActivityController<SendMessageActivity> last;

	@Before
	public void setUp() throws Exception {
		Hosts.start(false);
		// Switched on before the dialer is built. The attachment tests open the file transfer pad,
		// which this flag governs.
		SIPProvider.getInstance().FILE_TRANSFER = true;
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
		db = ContactManager.getInstance(root);
		Hosts.addContact("Bob", BOB);
	}

	SendMessageActivity chat(String number) {
		// RootActivity listens for this action with a "startims" number. idle(0) lets the
		// broadcast run, and next then collects the activity it started.
		LocalBroadcastManager.getInstance(root).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", number));
		idle(0);
		return next(root);
	}

	SendMessageActivity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The chat intent must not carry FLAG_ACTIVITY_REORDER_TO_FRONT. Each chat here is a new
		// activity built and set up from that intent.
		assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return (last = Robolectric.buildActivity(SendMessageActivity.class, intent).setup()).get();
	}

	static void idle(long ms) {
		// Runs the paused main looper forward by ms and executes whatever falls due. idle(0) runs
		// only tasks that are already due, while idle(400) also lets the chat's delayed sends
		// complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows the list shows, each as "text info|". */
	static String rows(SendMessageActivity chat) {
		// Rows are read from the list's child views, which exist only after layout. Each call
		// therefore lays the list out again before it reads.
		ListView list = layout(chat.messageList);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(((TextView) row.findViewById(R.id.message_text)).getText()).append(' ').append(((TextView) row.findViewById(R.id.message_info)).getText()).append('|');
		}
		return s.toString();
	}

	static ListView layout(ListView list) {
		// An exact 8000×8000 measure and layout gives the ListView room to create its row views,
		// which it does not do before it has been laid out.
		int spec = View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY);
		list.measure(spec, spec);
		list.layout(0, 0, 8000, 8000);
		return list;
	}

	static boolean shows(SendMessageActivity chat, String part) throws Exception {
		// Polls through Hosts.await until some row contains part. Each poll rebuilds the text from
		// a fresh layout.
		return Hosts.await(() -> rows(chat).contains(part));
	}

	static View pad(Activity chat, int button) {
		click(chat, button);
		idle(0);
		// Opens a pad and returns the first child inside its first container: the emoticon grid,
		// the list of file sources, or the recorder, depending on the button.
		return ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emo_pad_container)).getChildAt(0)).getChildAt(0);
	}

	static ArrayList<String> list(String number) {
		// putStringArrayListExtra needs an ArrayList, so the single number is wrapped in one.
		return new ArrayList<String>(Arrays.asList(number));
	}

	static void answer(Activity a, int code, Intent data) {
		// picked takes the next activity started for a result, so the result goes back with the
		// chat's own request. Each answer must follow exactly one such start.
		shadowOf(a).receiveResult(picked(a), code, data);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Intent picked(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void openChatShowsContactPresenceAndPagesOfMessages() throws Exception {
		// Bob's presence is set to code 3 before the chat opens, and the header must then show the
		// away icon.
		SIPProvider.getInstance().presenceChanged(BOB, 3, "");
		// 60 messages for Bob and one for Carol. The first page holds 50 of them, with m60 present
		// and m10 absent, and Carol's message must not be counted.
		for (int i = 1; i <= 60; i++) {
			db.addMessage(BOB, null, "m" + i, 1, 200);
		}
		db.addMessage(CAROL, null, "other", 1, 200);
		idle(0);
		SendMessageActivity chat = chat(BOB);
		assertEquals("Bob", text(chat, R.id.name));
		assertEquals(BOB, text(chat, R.id.number));
		assertSame(chat.getDrawable(android.R.drawable.presence_away).getConstantState(), ((ImageView) chat.findViewById(R.id.state)).getDrawable().getConstantState());
		assertTrue(Hosts.await(() -> chat.messageList.getCount() == 50));
		assertTrue(rows(chat).contains("m60 "));
		assertFalse(rows(chat).contains("m10 "));
		AbsListView.OnScrollListener scroll = shadowOf(chat.messageList).getOnScrollListener();
		// The scroll listener is called directly: a touch scroll, then first visible 0 with 10
		// visible of 50. At the top, the older 10 load, which gives 60 rows starting at m1.
		scroll.onScrollStateChanged(chat.messageList, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(chat.messageList, 0, 10, 50);
		assertTrue(Hosts.await(() -> chat.messageList.getCount() == 60));
		assertTrue(rows(chat).startsWith("m1 "));
	}

	@Test
	public void sendTextGoesToDialerStoredShownAndCleared() throws Exception {
		SendMessageActivity chat = chat(BOB);
		EditText input = chat.messageInput;
		input.setText("hello");
		click(chat, R.id.button_send);
		// The input clears as soon as send is tapped. idle(400) then lets the delivery go through,
		// so "Delivered" appears.
		assertEquals("", input.getText().toString());
		idle(400);
		assertTrue(shows(chat, "hello"));
		assertTrue(shows(chat, "Delivered"));
		// A send with empty input, then an unregistered send. The final count of 1 shows that
		// neither of them stored a message.
		click(chat, R.id.button_send);
		SIPProvider.registered = false;
		input.setText("later");
		click(chat, R.id.button_send);
		assertEquals("The dialer is not registered.", ShadowToast.getTextOfLatestToast());
		assertEquals("later", input.getText().toString());
		idle(400);
		assertEquals(1, db.getMessages(BOB, null, 10).getCount());
	}

	@Test
	public void receivedMessageIsStoredAndShownInItsChatOnly() throws Exception {
		// Carol is not a contact, so the name line shows her number and the number line shows
		// "Unknown".
		SendMessageActivity chat = chat(CAROL);
		assertEquals(CAROL, text(chat, R.id.name));
		assertEquals("Unknown", text(chat, R.id.number));
		// Only Carol's message appears in her open chat. Bob's is stored as one unread message,
		// and Carol's counts as read.
		SIPProvider.getInstance().incomingMessage(CAROL, null, "hi there");
		SIPProvider.getInstance().incomingMessage(BOB, null, "not here");
		assertTrue(shows(chat, "hi there"));
		assertFalse(rows(chat).contains("not here"));
		assertEquals(1, db.getUnreadMessageCount(BOB));
		assertEquals(0, db.getUnreadMessageCount(CAROL));
	}

	@Test
	public void emoticonPadInsertsTextAndClosesOnButtonOrBack() throws Exception {
		SendMessageActivity chat = chat(BOB);
		EditText input = chat.messageInput;
		input.setText("hi ");
		View pad = chat.findViewById(R.id.emo_pad_container);
		AdapterView<?> grid = (AdapterView<?>) pad(chat, R.id.button_emoticon);
		// Item 0 appends ":)" to the text already typed.
		grid.performItemClick(null, 0, 0);
		assertEquals("hi :)", input.getText().toString());
		// The same button closes the pad. Back then closes an open pad first and the options
		// layout next, and only the third back finishes the chat.
		click(chat, R.id.button_emoticon);
		assertEquals(View.GONE, pad.getVisibility());
		pad(chat, R.id.button_emoticon);
		assertEquals(View.VISIBLE, pad.getVisibility());
		chat.onBackPressed();
		assertEquals(View.GONE, pad.getVisibility());
		click(chat, R.id.imageViewMenu);
		chat.onBackPressed();
		assertEquals(View.GONE, chat.findViewById(R.id.include_options_layout).getVisibility());
		assertFalse(chat.isFinishing());
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void pickedFileIsSentAndShowsItsState() throws Exception {
		SendMessageActivity chat = chat(BOB);
		View send = chat.sendButton, sound = chat.soundButton;
		// The send button is hidden while the input is empty and the sound button is shown. Typing
		// a character swaps them.
		assertEquals(View.GONE, send.getVisibility());
		((EditText) chat.findViewById(R.id.message_out)).setText("a");
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, sound.getVisibility());
		AdapterView<?> sources = (AdapterView<?>) pad(chat, R.id.button_filetransfer);
		// The pad offers four sources. Positions 0 and 1 start image and video capture, while 2
		// and 3 open pickers whose result is a URI.
		assertEquals(4, sources.getCount());
		sources.performItemClick(null, 3, 3);
		// An empty file in the app's files directory, sent by file URI. The row must show its name
		// and then "File sent".
		File file = new File(chat.getFilesDir(), "doc.txt");
		new FileOutputStream(file).close();
		answer(chat, RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle(400);
		assertTrue(shows(chat, "doc.txt"));
		assertTrue(shows(chat, "File sent"));
	}

	@Test
	public void cancelledRemoteAndRecordedAttachments() throws Exception {
		SendMessageActivity chat = chat(BOB);
		AdapterView<?> sources = (AdapterView<?>) pad(chat, R.id.button_filetransfer);
		sources.performItemClick(null, 3, 3);
		answer(chat, RESULT_CANCELED, null);
		assertEquals("File selection cancelled", ShadowToast.getTextOfLatestToast());
		sources.performItemClick(null, 2, 2);
		// An https URI is refused with a toast, because only files on the device can be sent.
		answer(chat, RESULT_OK, new Intent().setData(Uri.parse("https://host/p.jpg")));
		assertEquals("The selected file is not stored on this device", ShadowToast.getTextOfLatestToast());
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "camera";
		// Registers a camera for ACTION_IMAGE_CAPTURE so that source 0 can start a capture.
		shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		sources.performItemClick(null, 0, 0);
		Intent capture = picked(chat);
		// The chat creates the output file before the capture starts. A cancel deletes it, while a
		// successful capture keeps it even after a later cancelled video.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(photo.exists());
		shadowOf(chat).receiveResult(capture, RESULT_CANCELED, null);
		assertEquals("Image capture cancelled", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.exists());
		sources.performItemClick(null, 0, 0);
		capture = picked(chat);
		photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(chat).receiveResult(capture, RESULT_OK, null);
		// Video capture needs its own resolve info before source 1 can start.
		shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		sources.performItemClick(null, 1, 1);
		answer(chat, RESULT_CANCELED, null);
		assertEquals("Video capture cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(photo.exists());
		View recorder = pad(chat, R.id.button_sound);
		// Two clicks on the recorder start and then stop a recording. The .3gp file that results
		// is sent, and its row must end as failed.
		recorder.performClick();
		recorder.performClick();
		idle(400);
		assertTrue(shows(chat, ".3gp"));
		assertTrue(shows(chat, "File sending failed"));
	}

	@Test
	public void messageOptionsCopyDeleteAndForward() throws Exception {
		db.addMessage(BOB, null, "first", 1, 200);
		db.addMessage(BOB, null, "second", 1, 200);
		SendMessageActivity chat = chat(BOB);
		assertTrue(shows(chat, "second"));
		// Child 0 is "first", the oldest row at the top. After the delete, child 0 is "second".
		chat.messageList.getChildAt(0).performLongClick();
		assertTrue(chat.optionsPopup.isShowing());
		chat.optionsPopup.copyButton.performClick();
		assertEquals("first", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		chat.messageList.getChildAt(0).performLongClick();
		chat.optionsPopup.deleteButton.performClick();
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(Hosts.await(() -> !rows(chat).contains("first")));
		chat.messageList.getChildAt(0).performLongClick();
		chat.optionsPopup.forwardButton.performClick();
		// Carol only has to exist when the picker result is handled, so she is added after the
		// picker opens.
		long carol = Hosts.addContact("Carol", CAROL);
		answer(chat, RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, carol)));
		SendMessageActivity forward = next(chat);
		assertEquals("Carol", text(forward, R.id.name));
		assertEquals("second", text(forward, R.id.message_out));
		assertEquals(View.VISIBLE, forward.sendButton.getVisibility());
	}

	@Test
	public void forwardToContactWithSeveralNumbersAsksWhichOrIsCancelled() throws Exception {
		long carol = Hosts.addContact("Carol", CAROL);
		ContentValues phone = new ContentValues();
		phone.put(Phone.CONTACT_ID, carol);
		phone.put(Phone.NUMBER, "555-9999");
		// Gives Carol a second number, so picking her forces a choice through ConfirmDialogue.
		root.getContentResolver().insert(Phone.CONTENT_URI, phone);
		SendMessageActivity chat = chat(BOB);
		// Sets the static compose text and pending-pick flag and calls onDismiss directly. This
		// reaches the contact pick without going through the options popup.
		SendMessageActivity.composeText = "fwd";
		SendMessageActivity.pendingContactPick = true;
		chat.onDismiss();
		Intent pick = picked(chat);
		// The same pick request is first cancelled, which gives a toast, and then answered with
		// Carol.
		shadowOf(chat).receiveResult(pick, RESULT_CANCELED, null);
		assertEquals("No contacts selected", ShadowToast.getTextOfLatestToast());
		shadowOf(chat).receiveResult(pick, RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, carol)));
		Intent ask = picked(chat);
		// ConfirmDialogue is built from the asking intent. Choosing item 1 picks "555-9999", which
		// the new chat shows as "5559999".
		ConfirmDialogue dialogue = Robolectric.buildActivity(ConfirmDialogue.class, ask).setup().get();
		shadowOf(dialogue.getListView()).performItemClick(1);
		shadowOf(chat).receiveResult(ask, RESULT_OK, shadowOf(dialogue).getResultIntent());
		SendMessageActivity other = next(chat);
		assertEquals("Carol", text(other, R.id.name));
		assertEquals("5559999", text(other, R.id.number));
		assertEquals("fwd", text(other, R.id.message_out));
	}

	@Test
	public void chatBackInFrontWorksOnItsOwnNumberAgain() throws Exception {
		SIPProvider.getInstance().presenceChanged(BOB, 1, "");
		SendMessageActivity bob = chat(BOB);
		// Replays the order Android uses when one activity covers another. Bob is paused, Dan is
		// created and Bob is stopped, and on return Dan is paused, Bob is restarted and resumed,
		// and Dan is destroyed.
		ActivityController<SendMessageActivity> under = last.pause();
		chat(DAN);
		ActivityController<SendMessageActivity> top = last;
		under.stop();
		// Dan's presence changes while Bob's chat is stopped. Bob's header must still show his own
		// online state afterwards.
		SIPProvider.getInstance().presenceChanged(DAN, 2, "");
		idle(0);
		top.pause();
		under.restart().resume();
		top.stop().destroy();
		assertSame(bob.getDrawable(android.R.drawable.presence_online).getConstantState(), ((ImageView) bob.findViewById(R.id.state)).getDrawable().getConstantState());
		bob.messageInput.setText("back to bob");
		click(bob, R.id.button_send);
		assertTrue(shows(bob, "back to bob"));
		// A count of 1 for Bob shows the returned chat sent to Bob, not to Dan.
		assertEquals(1, db.getMessages(BOB, null, 10).getCount());
	}

	@Test
	public void addPeopleOpensGroupThatWaitsForItsIdThenSendsToGroup() throws Exception {
		SendMessageActivity chat = chat(BOB);
		// The people picker returns Dan and a group name. The one-to-one chat finishes and a group
		// chat with Bob and Dan opens in its place.
		click(chat, R.id.textViewAddPeople);
		answer(chat, RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", list(DAN)).putExtra("groupname", "Team"));
		assertTrue(chat.isFinishing());
		ActivityController<SendMessageActivity> old = last.pause();
		SendMessageActivity group = next(chat);
		old.stop().destroy();
		EditText input = group.messageInput;
		// Input stays disabled until the group id arrives, which idle(150) allows. The static
		// groupId then keys SIPProvider's group with both numbers.
		assertFalse(input.isEnabled());
		idle(150);
		assertTrue(input.isEnabled());
		String id = SendMessageActivity.groupId;
		assertEquals(new HashSet<String>(Arrays.asList(DAN, BOB)), SIPProvider.getInstance().groups.get(id));
		assertEquals("Team", text(group, R.id.name));
		assertEquals("2 participants", text(group, R.id.number));
		input.setText("hey all");
		click(group, R.id.button_send);
		assertTrue(shows(group, "hey all"));
		assertEquals(1, db.getMessages(null, id, 10).getCount());
	}

	@Test
	public void groupOptionsAddRemoveRenameMembersLeaveAndFlags() throws Exception {
		// Group g1 is created with the flag true. With false, as g2 shows at the end, the remove
		// option is hidden.
		db.createGroup("g1", "Club", new String[] {BOB, DAN}, true);
		SendMessageActivity group = history("g1");
		click(group, R.id.textViewAddPeople);
		answer(group, RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", list(CAROL)));
		idle(0);
		assertEquals("3 participants", text(group, R.id.number));
		click(group, R.id.textViewRemovePeople);
		answer(group, RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", list(DAN)));
		idle(0);
		// After adding Carol and removing Dan, SIPProvider's set for g1 holds only Carol, while
		// the header reads 2 participants.
		assertEquals(new HashSet<String>(Arrays.asList(CAROL)), SIPProvider.getInstance().groups.get("g1"));
		assertEquals("2 participants", text(group, R.id.number));
		click(group, R.id.textViewChangeGroupName);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Crew");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("Crew", SIPProvider.getInstance().groupNames.get("g1"));
		assertEquals("Crew", text(group, R.id.name));
		click(group, R.id.contact_info_bar);
		idle(0);
		// Tapping the contact bar lists the members as "Name (number)", with Bob first.
		assertEquals("Bob (" + BOB + ")", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		click(group, R.id.textViewLeaveChat);
		idle(0);
		// Leaving finishes the chat and drops g1 from SIPProvider. Reopened from history, the
		// group hides its menu, its sending bar and its options.
		assertTrue(group.isFinishing());
		assertFalse(SIPProvider.getInstance().groups.containsKey("g1"));
		group = history("g1");
		assertEquals(View.GONE, group.menuButton.getVisibility());
		assertEquals(View.GONE, group.findViewById(R.id.message_sending_layout).getVisibility());
		assertEquals(View.GONE, group.findViewById(R.id.include_options_layout).getVisibility());
		db.createGroup("g2", "Other", new String[] {BOB}, false);
		assertEquals(View.GONE, history("g2").findViewById(R.id.textViewRemovePeople).getVisibility());
	}

	/** Opens a group chat from its IMS history row. */
	SendMessageActivity history(String groupId) throws Exception {
		// A message from Dan gives the group a row in IMS history. The call log opens under root,
		// waits for rows, and the first row is clicked, which the tests take to be this group.
		db.addMessage(DAN, groupId, "yo", 1, 200);
		CallLogActivity log = Hosts.child(root, CallLogActivity.class);
		ListView list = log.findViewById(R.id.ims_history_list);
		assertTrue(Hosts.await(() -> list.getCount() > 0));
		layout(list).getChildAt(0).findViewById(R.id.pcl_content).performClick();
		return next(log);
	}
}
