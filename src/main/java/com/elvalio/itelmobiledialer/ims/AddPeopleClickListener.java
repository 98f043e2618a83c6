package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks people to add (request 1001): to the group, or with this contact into a new group.
 */
final class AddPeopleClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	AddPeopleClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.toggleOptions();
		owner.startActivityForResult(new Intent(owner, IMSPeopleSelectionActivity.class), 1001);
	}
}
