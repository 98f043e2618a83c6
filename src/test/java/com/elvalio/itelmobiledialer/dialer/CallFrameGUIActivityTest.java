/*
 * Exercises the call screen end to end against the app's SIP and media singletons, moving the main
 * looper clock with idle() to drive its timers. In each test the dialer starts a call screen,
 * either from an incoming call or from a contact's call button. screen() then builds that screen
 * from the intent that was started, and the test presses its controls. Commands the screen
 * broadcasts to the dialer are collected in sent, so their order can be asserted. The call log
 * cursor, the AudioManager and the shadows check everything else. Static state on SIPProvider,
 * MediaSession and PacketStats is reset before each test, since it is not tied to any one screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.media.*;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {
	/** The call commands the screen sent to the dialer. */
	private final List<String> sent = new ArrayList<String>();
	/**
	 * Lifecycle controller of the last screen built by screen(); tests use it to pause, resume,
	 * rotate or destroy that screen.
	 */
	private ActivityController<CallFrameGUIActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Puts the shared call state back to idle: no media session, READY, no DTMF digits
		// received, and both packet counters at zero.
		MediaSession.stop();
		SIPProvider.callState = CallState.READY;
		SIPProvider.getInstance().dtmfReceived.setLength(0);
		PacketStats.resetMissingCount();
		PacketStats.resetReceivedCount();
		Hosts.start(false);
		// Adds a proximity sensor so the screen has one to register with; keysSensorAndResume
		// sends readings to it.
		shadowOf((SensorManager) Hosts.context().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		Robolectric.buildActivity(RootActivity.class).setup();
		// Records each from_call command the screen broadcasts locally to the dialer; intents
		// without that extra are ignored.
		LocalBroadcastManager.getInstance(Hosts.context()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("from_call"))
					sent.add(intent.getStringExtra("from_call"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	private static void idle(long ms) {
		// Runs the main looper tasks that fall due within ms of simulated time; idle(0) runs only
		// those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The call screen the dialer opened. */
	private CallFrameGUIActivity screen() {
		// Lets pending work start the call screen first, then builds it from the intent that was
		// actually started, so the screen gets the extras the dialer sent.
		idle(0);
		Intent intent = shadowOf((android.app.Application) Hosts.context()).getNextStartedActivity();
		controller = Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup();
		return controller.get();
	}

	private CallFrameGUIActivity incoming() {
		SIPProvider.getInstance().incomingCall("5550199");
		return screen();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static Cursor log(Context c) {
		// Reads up to 9 call log rows and fails unless there is at least one, leaving the cursor
		// on the first row.
		Cursor log = ContactManager.getInstance(c).getCallLogs(9);
		assertTrue(log.moveToFirst());
		return log;
	}

	@Test
	public void outgoingCallFromContactDetails() throws Exception {
		long id = Hosts.addContact("Bob", "5550100");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put("photo", png.toByteArray());
		// Stores a 7 × 5 PNG as Bob's photo so the call screen's image can be checked by its
		// width.
		Hosts.context().getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), photo, null, null);
		ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
				new Intent().putExtra("name", "Bob").putExtra("_id", id).putExtra("lookup", "lookup-Bob")).setup().get();
		ListView numbers = details.findViewById(R.id.phoneno);
		// Picks Bob's first number before pressing call.
		numbers.getAdapter().getView(0, null, numbers).performClick();
		details.findViewById(R.id.call_button).performClick();
		CallFrameGUIActivity call = screen();
		assertEquals("Calling… Bob 5550100", text(call, R.id.statustview) + " " + text(call, R.id.nametview) + " " + text(call, R.id.numtview));
		assertEquals(7, ((BitmapDrawable) ((ImageView) call.findViewById(R.id.contact_image)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, shown(call, R.id.endcall_button_space));
		// One second later the status has moved from Calling… to Ringing….
		idle(1000);
		assertEquals("Ringing…", text(call, R.id.statustview));
		idle(7000); // answered after 3 s, then 5 s connected
		call.findViewById(R.id.endcall_button).performClick();
		idle(0);
		// Ending the call sends reject to the dialer and returns the state to READY.
		assertEquals("[reject]", sent.toString());
		assertEquals(CallState.READY, SIPProvider.callState);
		assertTrue(call.isFinishing());
		Cursor log = log(call);
		// Ended 8 s after dialling with 5 s connected: the log row holds the number, type 0 in
		// column 4 and 5 in column 3.
		assertEquals("5550100 0 5", log.getString(1) + " " + log.getInt(4) + " " + log.getString(3));
	}

	@Test
	public void incomingCallAcceptedThenAnotherDeclined() {
		CallFrameGUIActivity call = incoming();
		assertEquals("Incoming call Unknown", text(call, R.id.statustview) + " " + text(call, R.id.nametview));
		assertEquals(View.VISIBLE, shown(call, R.id.accept_decline_button_space));
		assertNotEquals(View.VISIBLE, shown(call, R.id.endcall_button_space));
		call.findViewById(R.id.accept_button).performClick();
		idle(2000);
		assertEquals("[accept]", sent.toString());
		// Two seconds after accepting, the timer reads 00:02.
		assertEquals("Connected 00:02", text(call, R.id.statustview) + " " + text(call, R.id.timertview));
		// VISIBLE is 0 and the other visibility values are positive, so the sum is 0 only when all
		// three views are visible.
		assertEquals(View.VISIBLE, shown(call, R.id.endcall_button_space) + shown(call, R.id.mute_button) + shown(call, R.id.speaker_button));
		assertNotEquals(View.VISIBLE, shown(call, R.id.accept_decline_button_space));
		// Ends the first call from the SIP side before the second one arrives.
		SIPProvider.getInstance().hangUp();
		call = incoming();
		call.findViewById(R.id.decline_button).performClick();
		idle(0);
		assertTrue(sent.contains("reject") && call.isFinishing());
		Cursor log = log(call);
		// Newest first, the declined call is logged with type 2 and the accepted one before it
		// with type 1; -1 would mean there is no second row.
		assertEquals("2 1", log.getInt(4) + " " + (log.moveToNext() ? log.getInt(4) : -1));
	}

	@Test
	public void inCallControlsSendTheirCommands() throws Exception {
		CallFrameGUIActivity call = incoming();
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		call.findViewById(R.id.mute_button).performClick();
		call.findViewById(R.id.speaker_button).performClick();
		idle(0);
		// Mute and speaker are applied to the AudioManager as well as sent as commands.
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
		call.findViewById(R.id.mute_button).performClick();
		call.findViewById(R.id.speaker_button).performClick();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With the adapter off, pressing Bluetooth asks to turn it on through the system request;
		// cancelling that request leaves the toggle off.
		shadowOf(adapter).setEnabled(false);
		ToggleButton bluetooth = call.findViewById(R.id.bluetooth_button);
		bluetooth.performClick();
		Intent ask = shadowOf(call).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(call).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertFalse(bluetooth.isChecked());
		shadowOf(adapter).setEnabled(true);
		// Turns the adapter on and gives it a headset proxy with one connected device, so the
		// second press has somewhere to route audio.
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		bluetooth.performClick();
		idle(0);
		// Each toggle adds its command in press order, and Bluetooth adds stop_bluetooth then
		// start_bluetooth; SCO audio must then be on.
		assertEquals("[start_mute, start_speaker, stop_mute, stop_speaker, "
				+ "stop_bluetooth, start_bluetooth]", sent.toString());
		assertTrue(audio.isBluetoothScoOn());
		call.findViewById(R.id.sound_control_button).performClick();
		assertEquals(View.VISIBLE, shown(call, R.id.sound_control_panel));
		SeekBar gain = call.findViewById(R.id.in_control);
		// Moving the first bar to 2 and then 4, and the second bar to 1, must leave the voice call
		// stream at its maximum and the mic gain at 2.
		gain.setProgress(2);
		gain.setProgress(4);
		((SeekBar) call.findViewById(R.id.out_control)).setProgress(1);
		idle(0);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + " 2", audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + " " + MediaSession.micGain);
		// As ARGB ints, -1 is opaque white and -16711936 is 0xFF00FF00, opaque green: label 3
		// stays white while label 5 turns green.
		assertEquals("-1 -16711936", ((TextView) call.findViewById(R.id.in_control_3)).getCurrentTextColor() + " "
				+ ((TextView) call.findViewById(R.id.in_control_5)).getCurrentTextColor());
		call.findViewById(R.id.close_button).performClick();
		assertEquals(View.GONE, shown(call, R.id.sound_control_panel));
	}

	@Test
	public void dialpadKeysSendToneAndDigits() {
		CallFrameGUIActivity call = incoming();
		ImageView handle = call.findViewById(R.id.handle);
		handle.performClick();
		// The handle opens the DTMF pad and switches its icon to the close variant; a second press
		// brings back the open variant.
		assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(handle.getDrawable()).getCreatedFromResId());
		for (int key : new int[] {R.id.cp_one, R.id.cp_star, R.id.cp_zero, R.id.cp_hash})
			call.findViewById(key).performClick();
		idle(0);
		assertEquals("1*0#", text(call, R.id.enternumber) + "");
		assertEquals("1*0#", SIPProvider.getInstance().dtmfReceived.toString());
		// Tone types are ToneGenerator's DTMF constants: 1 and 0 for those digits, 10 for star and
		// 11 for pound.
		assertEquals("[1, 10, 0, 11]", ShadowToneGenerator.getPlayedTones().stream().map(t -> t.type()).toList().toString());
		handle.performClick();
		assertEquals(R.drawable.ic_callframe_dtmfpad_open, shadowOf(handle.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void openedDialpadShowsItsNumberAndKeysOnTheDefaultScreen() {
		CallFrameGUIActivity call = incoming();
		call.findViewById(R.id.handle).performClick();
		idle(0);
		Rect visible = new Rect();
		for (int id : new int[] {R.id.enternumber, R.id.cp_one, R.id.cp_two, R.id.cp_three, R.id.cp_four, R.id.cp_five,
				R.id.cp_six, R.id.cp_seven, R.id.cp_eight, R.id.cp_nine, R.id.cp_star, R.id.cp_zero, R.id.cp_hash}) {
			View view = call.findViewById(id);
			// A view whose visible rectangle is as tall as the view is not clipped, so the number
			// field and every key must fit on the default screen with the pad open.
			assertTrue(view.getGlobalVisibleRect(visible) && visible.height() == view.getHeight());
		}
	}

	@Test
	public void rotationKeepsTheAnsweredCallWithItsMuteButtonInReach() {
		CallFrameGUIActivity call = incoming();
		call.findViewById(R.id.accept_button).performClick();
		idle(1000);
		RuntimeEnvironment.setQualifiers("+land");
		// Getting the same activity instance back after the landscape change means the screen
		// handles rotation itself, and the answered call is not rebuilt.
		assertSame(call, controller.configurationChange().get());
		idle(0);
		View mute = call.findViewById(R.id.mute_button);
		// Asks the parents to scroll the whole mute button into view at once.
		mute.requestRectangleOnScreen(new Rect(0, 0, mute.getWidth(), mute.getHeight()), true);
		idle(0);
		int[] at = new int[2], handle = new int[2];
		mute.getLocationInWindow(at);
		call.findViewById(R.id.handle).getLocationInWindow(handle);
		Rect visible = new Rect();
		// The button must be fully visible and end above the handle's top edge, so the handle
		// cannot cover it.
		assertTrue(mute.getGlobalVisibleRect(visible) && visible.height() == mute.getHeight() && at[1] + mute.getHeight() <= handle[1]);
		// A touch at the button's centre goes to whatever view lies on top there, so the resulting
		// start_mute shows the button itself received it.
		Hosts.tap(call.getWindow().getDecorView(), at[0] + mute.getWidth() / 2, at[1] + mute.getHeight() / 2);
		idle(0);
		assertEquals("[accept, start_mute]", sent.toString());
	}

	@Test
	public void linkQualityFollowsMissingPackets() throws Exception {
		CallFrameGUIActivity call = incoming();
		// countPacket is private, so it is called through reflection to feed in the test's missing
		// counts.
		Method count = PacketStats.class.getDeclaredMethod("countPacket", int.class);
		count.setAccessible(true);
		StringBuilder shown = new StringBuilder();
		// -1 skips the call, so the first broadcast sees nothing counted; then 104, 105 and 205
		// are counted one after another, each followed by a link_quality broadcast.
		for (int missing : new int[] {-1, 104, 105, 205}) {
			if (missing >= 0)
				count.invoke(null, missing);
			LocalBroadcastManager.getInstance(call).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("link_quality", true));
			idle(0);
			shown.append(shown(call, R.id.quality_bar)).append(text(call, R.id.link_quality)).append(';');
		}
		// 0 is View.VISIBLE: the bar stays shown while the label moves from Network error to Good,
		// Medium and Poor.
		assertEquals("0Network error;0Good;0Medium;0Poor;", shown.toString());
		call.findViewById(R.id.decline_button).performClick();
		// Declining hides the bar within 200 ms.
		idle(200);
		assertEquals(View.GONE, shown(call, R.id.quality_bar));
	}

	@Test
	public void keysSensorAndResume() {
		CallFrameGUIActivity call = incoming();
		for (int key : new int[] {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_CALL, KeyEvent.KEYCODE_ENDCALL})
			assertTrue(call.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		assertFalse(call.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		idle(0);
		// Only CALL and ENDCALL send commands, accept then reject; the digit key sends none.
		assertEquals("[accept, reject]", sent.toString());
		call = incoming();
		SensorManager sensors = (SensorManager) call.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		View content = ((ViewGroup) call.findViewById(android.R.id.content)).getChildAt(0);
		// A proximity reading of 0 hides the content, and a reading of 5 shows it again.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0}).build());
		assertEquals(View.INVISIBLE, content.getVisibility());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5}).build());
		assertEquals(View.VISIBLE, content.getVisibility());
		controller.pause();
		SIPProvider.callState = CallState.READY;
		// A screen resumed when the call state is already READY finishes itself.
		controller.resume();
		assertTrue(call.isFinishing());
	}

	@Test
	public void pendingBluetoothSettlesOnResumeAndLeavingSwitchesOff() {
		CallFrameGUIActivity call = incoming();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		ToggleButton bluetooth = call.findViewById(R.id.bluetooth_button);
		bluetooth.performClick(); // no headset yet: pending
		// Resuming while no headset is connected clears the pending toggle.
		controller.pause().resume();
		idle(0);
		assertFalse(bluetooth.isChecked());
		bluetooth.performClick();
		shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
		// The second press waits until the headset connects, and the next resume settles it.
		controller.pause().resume();
		call.findViewById(R.id.mute_button).performClick();
		controller.pause().stop().destroy();
		idle(0);
		// Only one start_bluetooth is sent, after the headset connected; the last two commands
		// come from tearing the screen down with mute and Bluetooth still on.
		assertEquals("[stop_bluetooth, start_bluetooth, start_mute, stop_mute, stop_bluetooth]", sent.toString());
	}
}
