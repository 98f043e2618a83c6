package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.data.ContactManager;

/**
 * Opens the chat of a history row: the one-to-one chat with the number, or the group chat.
 */
final class HistoryItemClickListener implements View.OnClickListener {
	final ImsHistoryAdapter adapter;
	final String groupId;
	final String number;

	/** The message id is not needed to open the chat. */
	HistoryItemClickListener(ImsHistoryAdapter adapter, long id, String groupId, String number) {
		this.adapter = adapter;
		this.groupId = groupId;
		this.number = number;
	}

	@Override
	public final void onClick(View view) {
		Context context = adapter.owner.getActivity();
		Intent intent = new Intent(context, SendMessageActivity.class);
		if (groupId == null) {
			intent.putExtra("number", number);
		} else {
			// The chat opens a group only when it also gets the members.
			ContactManager manager = ContactManager.getInstance(context);
			intent.putExtra("groupid", groupId);
			intent.putExtra("groupname", manager.getGroupName(groupId));
			intent.putExtra("selectednumbers", manager.getGroupMembers(groupId));
		}
		context.startActivity(intent);
	}
}
