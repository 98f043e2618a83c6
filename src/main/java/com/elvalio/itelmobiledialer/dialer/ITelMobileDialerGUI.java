package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.media.MediaSession;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * The dialer front. It takes the screens' requests on "com.elvalio.itelmobiledialer.dialerguiintent",
 * opens the call and chat screens, keeps the call log, messages and groups in ContactManager and
 * hands what crosses the network to SIPProvider. It also hears the call events on
 * "com.elvalio.dialer.broadcastfromdialer" to log each call when it ends.
 * <p>
 * Extras on dialerguiintent besides those the screens send:
 * <ul>
 * <li>{@code leavegroup} String group id (from the chat screen);</li>
 * <li>{@code in_control} and {@code out_control} String gain level 1 to 5 (from the call screen's gain bars);</li>
 * <li>from SIPProvider: {@code incoming_call} String number; {@code incoming_video_call}
 * String[]{number, codec}, answered at once on the video screen; {@code incoming_message}
 * String[]{from, groupId or null, text}; {@code delivery} String[]{message id, number, groupId,
 * status}; {@code presence} String[]{number, state, note}; {@code callfree} String[] the numbers
 * that can be called free, each stored as its contact's lookup key.</li>
 * </ul>
 */
public class ITelMobileDialerGUI extends BroadcastReceiver {

	/** The signed-in account. */
	public static String userName;

	/** The current call's number, direction, start time and connect time (0 until connected). */
	private String callNumber;
	private boolean callIncoming;
	private long callDate, connectedAt;

	@Override
	public void onReceive(Context context, Intent intent) {
		SIPProvider sip = SIPProvider.getInstance();
		ContactManager manager = ContactManager.getInstance(context);
		String[] args;
		String value;

		if ((value = intent.getStringExtra("call_state")) != null) {
			if (value.equals("connected")) {
				connectedAt = SystemClock.elapsedRealtime();
			} else if (value.equals("ended") && callNumber != null) {
				long duration = connectedAt == 0 ? 0 : (SystemClock.elapsedRealtime() - connectedAt) / 1000;
				manager.addCallLog(callNumber, connectedAt == 0 && callIncoming ? 2 : callIncoming ? 1 : 0, callDate, duration);
				callNumber = null;
			}
		} else if ((value = intent.getStringExtra("startcall")) != null) {
			startCall(value, false);
			sip.call(value);
			openCallScreen(context, "outgoing", value);
		} else if ((value = intent.getStringExtra("incoming_call")) != null) {
			startCall(value, true);
			openCallScreen(context, "incoming", value);
		} else if ((args = intent.getStringArrayExtra("incoming_video_call")) != null) {
			startCall(args[0], true);
			sip.accept();
			context.startActivity(new Intent(context, VideoCallFrameActivity.class).putExtra("codec_type", args[1])
					.putExtra("number", args[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if ((value = intent.getStringExtra("from_call")) != null) {
			fromCall(context, sip, value);
		} else if ((value = intent.getStringExtra("send_dtmf")) != null) {
			sip.sendDtmf(value);
		} else if ((value = intent.getStringExtra("in_control")) != null) {
			// The far side's voice: the voice-call volume, levels 1 to 5 spread over its range.
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, Integer.parseInt(value) * audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 5, 0);
		} else if ((value = intent.getStringExtra("out_control")) != null) {
			MediaSession.micGain = Integer.parseInt(value);
		} else if ((value = intent.getStringExtra("startims")) != null || (value = intent.getStringExtra("startsms")) != null) {
			context.startActivity(new Intent(context, SendMessageActivity.class).putExtra("number", value)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (intent.hasExtra("changestatus")) {
			SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
			sip.publishPresence(prefs.getString("presence_status", "available"), prefs.getString("presence_note", ""));
			notifyScreens(context, "presence", userName, null);
		} else if ((args = intent.getStringArrayExtra("outgoingmessage")) != null) {
			long id = manager.addMessage(args[0], null, args[1], 0, 1000);
			sip.sendMessage(id, args[0], null, args[1]);
			notifyScreens(context, "message", args[0], null);
		} else if ((args = intent.getStringArrayExtra("outgoinggroupmessage")) != null) {
			long id = manager.addMessage(userName, args[0], args[1], 0, 1000);
			sip.sendMessage(id, null, args[0], args[1]);
			notifyScreens(context, "message", userName, args[0]);
		} else if ((args = intent.getStringArrayExtra("outgoingfile")) != null) {
			long id = manager.addMessage(args[0], null, "[file]:" + args[1], 0, 1000);
			sip.sendFile(id, args[0], args[1]);
			notifyScreens(context, "message", args[0], null);
		} else if ((args = intent.getStringArrayExtra("delivery")) != null) {
			manager.setDeliveryStatus(Long.parseLong(args[0]), Integer.parseInt(args[3]));
			notifyScreens(context, "delivery", args[1] == null ? userName : args[1], args[2]);
		} else if ((args = intent.getStringArrayExtra("incoming_message")) != null) {
			manager.addMessage(args[0], args[1], args[2], 1, 200);
			notifyScreens(context, "message", args[0], args[1]);
		} else if ((args = intent.getStringArrayExtra("presence")) != null) {
			manager.setPresence(args[0], Integer.parseInt(args[1]), args[2]);
			notifyScreens(context, "presence", args[0], null);
		} else if ((args = intent.getStringArrayExtra("callfree")) != null) {
			for (String number : args) {
				if ((value = ContactDataHelper.getLookupKey(context, number)) != null) {
					manager.addCallFreeContact(value);
				}
			}
		} else if ((args = intent.getStringArrayExtra("creategroup")) != null) {
			String[] members = args[0].split(";");
			String groupId = sip.createGroup(members, args[1]);
			manager.createGroup(groupId, args[1], members, true);
			notifyScreens(context, "group", userName, groupId);
		} else if ((args = intent.getStringArrayExtra("addgroupmember")) != null) {
			manager.addGroupMembers(args[0], args[1].split(";"));
			sip.addGroupMembers(args[0], args[1].split(";"));
			notifyScreens(context, "group", userName, args[0]);
		} else if ((args = intent.getStringArrayExtra("removegroupmember")) != null) {
			manager.removeGroupMembers(args[0], args[1].split(";"));
			sip.removeGroupMembers(args[0], args[1].split(";"));
			notifyScreens(context, "group", userName, args[0]);
		} else if ((args = intent.getStringArrayExtra("changegroupname")) != null) {
			manager.setGroupName(args[0], args[1]);
			sip.renameGroup(args[0], args[1]);
			notifyScreens(context, "group", userName, args[0]);
		} else if ((value = intent.getStringExtra("leavegroup")) != null) {
			manager.leaveGroup(value);
			sip.leaveGroup(value);
			notifyScreens(context, "group", userName, value);
		}
	}

	private void startCall(String number, boolean incoming) {
		callNumber = number;
		callIncoming = incoming;
		callDate = System.currentTimeMillis();
		connectedAt = 0;
	}

	/** Carries out a call screen command: answer, end, or switch an audio route on or off. */
	private static void fromCall(Context context, SIPProvider sip, String command) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean on = command.startsWith("start_");
		if (command.equals("accept")) {
			sip.accept();
		} else if (command.equals("reject")) {
			sip.hangUp();
		} else if (command.endsWith("_speaker")) {
			audio.setSpeakerphoneOn(on);
		} else if (command.endsWith("_mute")) {
			audio.setMicrophoneMute(on);
		} else if (command.endsWith("_bluetooth")) {
			if (on) {
				audio.startBluetoothSco();
			} else {
				audio.stopBluetoothSco();
			}
			audio.setBluetoothScoOn(on);
		} else if (command.endsWith("_sound")) {
			// "stop_sound" silences the far side's voice, "start_sound" brings it back.
			audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, on ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
		}
	}

	private static void openCallScreen(Context context, String fromDialer, String number) {
		context.startActivity(new Intent(context, CallFrameGUIActivity.class).putExtra("from_dialer", fromDialer)
				.putExtra("number", number).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Tells the open screens that a message, delivery, group or presence record changed. */
	private static void notifyScreens(Context context, String event, String number, String groupId) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("event", event).putExtra("number", number);
		if (groupId != null) {
			intent.putExtra("groupid", groupId);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
