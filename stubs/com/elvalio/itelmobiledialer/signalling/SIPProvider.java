/*
 * Stand-in for the SIP/IMS server and the client stack that talks to it. It accepts the account,
 * every call, message, file, presence and group request, and answers the way the server would:
 * call state, elapsed time and link quality on "com.elvalio.dialer.broadcastfromdialer", delivery
 * reports and the server's own events (an incoming call, message or presence change) to the
 * dialer on "com.elvalio.itelmobiledialer.dialerguiintent". A run or test plays the far side
 * through incomingCall, incomingVideoCall, incomingMessage, presenceChanged, callFreeNumbers and hangUp.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.media.MediaSession;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.util.CallState;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The signalling client and, behind it, the server. */
public class SIPProvider {

	/** The one call line; READY when idle. */
	public static volatile CallState callState = CallState.READY;
	public static volatile boolean registered;
	public static boolean freeCallEnabled;
	/** The video stream's socket, owned by the video engine. */
	public static DatagramSocket videoSocket;

	/** The far end starts ringing, and answers, this long after an outgoing call is placed. */
	static final long RING_DELAY = 500, ANSWER_DELAY = 3000;
	/** A message is reported delivered this long after it was sent. */
	static final long DELIVERY_DELAY = 300;
	/** Link quality is rated every this many seconds (500 frames of 20 ms). */
	static final int QUALITY_PERIOD = 10;

	static final String CALL_EVENTS = "com.elvalio.dialer.broadcastfromdialer";
	static final String DIALER = "com.elvalio.itelmobiledialer.dialerguiintent";
	private static SIPProvider instance;

	/** Features the server offers this account. */
	public boolean FILE_TRANSFER = true;
	public boolean IM = true;
	/** Base URL of the profile picture server; a run points it at its server. */
	public String profilePictureBaseUrl = "";

	/** The server's records: digits received during the current call, own presence, groups. */
	public final StringBuilder dtmfReceived = new StringBuilder();
	public String presenceStatus, presenceNote;
	public final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
	public final Map<String, String> groupNames = new HashMap<String, String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String user;
	/** Seconds the current call has been connected. */
	private int seconds;

	private final Runnable ring = new Runnable() {
		@Override
		public void run() {
			broadcast(new Intent(CALL_EVENTS).putExtra("call_state", "ringing"));
		}
	};
	private final Runnable answer = new Runnable() {
		@Override
		public void run() {
			connect();
		}
	};
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds++;
			Intent intent = new Intent(CALL_EVENTS).putExtra("timer", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			if (seconds % QUALITY_PERIOD == 0) {
				intent.putExtra("link_quality", true);
			}
			broadcast(intent);
			handler.postDelayed(this, 1000);
		}
	};

	public static synchronized SIPProvider getInstance() {
		if (instance == null) {
			instance = new SIPProvider();
		}
		return instance;
	}

	/** Signs the account in; the server accepts it. */
	public void register(Context context, String user, String password) {
		this.context = context.getApplicationContext();
		this.user = user;
		registered = true;
	}

	public void unregister() {
		hangUp();
		registered = false;
	}

	/** Places a call; the far end rings, then answers. */
	public void call(String number) {
		callState = CallState.CALLING;
		handler.postDelayed(ring, RING_DELAY);
		handler.postDelayed(answer, ANSWER_DELAY);
	}

	/** Answers the ringing incoming call. */
	public void accept() {
		if (callState == CallState.RINGING) {
			connect();
		}
	}

	/** Ends the call, from either side: rejecting, hanging up or cancelling. */
	public void hangUp() {
		if (callState == CallState.READY) {
			return;
		}
		handler.removeCallbacks(ring);
		handler.removeCallbacks(answer);
		handler.removeCallbacks(tick);
		MediaSession.stop();
		callState = CallState.READY;
		dtmfReceived.setLength(0);
		broadcast(new Intent(CALL_EVENTS).putExtra("call_state", "ended"));
	}

	public void sendDtmf(String digit) {
		dtmfReceived.append(digit);
	}

	/** Far side: a call from {@code number} comes in. */
	public void incomingCall(String number) {
		callState = CallState.RINGING;
		broadcast(new Intent(DIALER).putExtra("incoming_call", number));
	}

	/** Far side: a video call from {@code number} in {@code codec} (264, 263 or 2631998) comes in. */
	public void incomingVideoCall(String number, String codec) {
		callState = CallState.RINGING;
		broadcast(new Intent(DIALER).putExtra("incoming_video_call", new String[] { number, codec }));
	}

	/** Far side: a message from {@code from}, to this account or to a group ({@code groupId} null for one-to-one). */
	public void incomingMessage(String from, String groupId, String text) {
		broadcast(new Intent(DIALER).putExtra("incoming_message", new String[] { from, groupId, text }));
	}

	/** Far side: a friend's presence changed (state 1 online, 2 busy, 3 away, 4 offline). */
	public void presenceChanged(String number, int state, String note) {
		broadcast(new Intent(DIALER).putExtra("presence", new String[] { number, String.valueOf(state), note }));
	}

	/** Far side: the server names the numbers this account can call free. */
	public void callFreeNumbers(String... numbers) {
		broadcast(new Intent(DIALER).putExtra("callfree", numbers));
	}

	/** Sends a message to a number or a group; the server reports it delivered (200). */
	public void sendMessage(long id, String number, String groupId, String text) {
		reportDelivery(id, number, groupId, 200);
	}

	/** Uploads a file to a number; it fails (404) when the file cannot be read. */
	public void sendFile(long id, String number, String path) {
		reportDelivery(id, number, null, new File(path).canRead() ? 200 : 404);
	}

	public void publishPresence(String status, String note) {
		presenceStatus = status;
		presenceNote = note;
	}

	/** Creates a group of this account and {@code members}; returns the id the server gives it. */
	public String createGroup(String[] members, String name) {
		String groupId = user + "-" + System.currentTimeMillis();
		members(groupId).addAll(Arrays.asList(members));
		groupNames.put(groupId, name);
		return groupId;
	}

	public void addGroupMembers(String groupId, String[] numbers) {
		members(groupId).addAll(Arrays.asList(numbers));
	}

	public void removeGroupMembers(String groupId, String[] numbers) {
		members(groupId).removeAll(Arrays.asList(numbers));
	}

	public void renameGroup(String groupId, String name) {
		groupNames.put(groupId, name);
	}

	public void leaveGroup(String groupId) {
		groups.remove(groupId);
		groupNames.remove(groupId);
	}

	/** The server's member list of a group, started empty for a group it has not seen. */
	private Set<String> members(String groupId) {
		Set<String> set = groups.get(groupId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			groups.put(groupId, set);
		}
		return set;
	}

	private void connect() {
		callState = CallState.CONNECTED;
		seconds = 0;
		MediaState.isSourceDialer = 1;
		try {
			MediaSession.start();
		} catch (IOException e) {
			// No media socket: the call goes on and the link shows a network error.
		}
		broadcast(new Intent(CALL_EVENTS).putExtra("call_state", "connected"));
		handler.postDelayed(tick, 1000);
	}

	private void reportDelivery(final long id, final String number, final String groupId, final int status) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				broadcast(new Intent(DIALER).putExtra("delivery", new String[] { String.valueOf(id), number, groupId, String.valueOf(status) }));
			}
		}, DELIVERY_DELAY);
	}

	private void broadcast(Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
