package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * In a group chat, shows the group members.
 */
final class ContactInfoClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	ContactInfoClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (SendMessageActivity.isGroup) {
			owner.showGroupMembersDialog(owner.groupNumbers);
		}
	}
}
