package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.data.ContactManager;

/**
 * Keeps the open chat current: "changestatus" and presence events refresh the contact's state
 * icon; message and delivery events of this chat reload the messages; group events take the
 * new group's id, then refresh its name and members.
 */
final class MessageReceiver extends BroadcastReceiver {
	final SendMessageActivity owner;

	MessageReceiver(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra("event");
		String number = intent.getStringExtra("number");
		String groupId = intent.getStringExtra("groupid");
		ContactManager manager = owner.contactManager;
		if (intent.getBooleanExtra("changestatus", false) || "presence".equals(event)) {
			// Group chats hide the state icon.
			if (!SendMessageActivity.isGroup) {
				int state = manager.getPresenceState(SendMessageActivity.number);
				owner.stateIcon.setImageResource(state == 1 ? android.R.drawable.presence_online : state == 2 ? android.R.drawable.presence_busy
						: state == 3 ? android.R.drawable.presence_away : android.R.drawable.presence_offline);
			}
			return;
		}
		if (SendMessageActivity.isGroup) {
			// A group created by this chat gets its id from the first group event.
			if ("group".equals(event) && SendMessageActivity.groupId == null && groupId != null) {
				SendMessageActivity.groupId = groupId;
				owner.messageInput.setEnabled(true);
				owner.messageInput.setHint(R.string.chat_type_message);
			}
			if (groupId == null || !groupId.equals(SendMessageActivity.groupId)) {
				return;
			}
			if ("group".equals(event)) {
				owner.groupName = manager.getGroupName(groupId);
				owner.nameView.setText(owner.groupName);
				owner.groupNumbers = manager.getGroupMembers(groupId);
				owner.showParticipants();
			}
		} else if (groupId != null || !SendMessageActivity.number.equals(number)) {
			return;
		}
		owner.getSupportLoaderManager().restartLoader(0, null, owner);
	}
}
