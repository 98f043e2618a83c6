package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * In a group chat, shows the group members; in a one-to-one chat, opens the contact's details.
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
			return;
		}
		// A number that is no contact has no details to show.
		Long contactId = ContactDataHelper.getContactId(owner, SendMessageActivity.number);
		if (contactId != null) {
			owner.startActivity(new Intent(owner, ShowDetailsActivity.class).putExtra("_id", contactId.longValue())
					.putExtra("name", ContactDataHelper.getContactName(owner, SendMessageActivity.number)));
		}
	}
}
