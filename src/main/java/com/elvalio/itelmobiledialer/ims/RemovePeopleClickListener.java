package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks group members to remove (request 1002); the members are passed as "groupmembers".
 */
final class RemovePeopleClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	RemovePeopleClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.toggleOptions();
		Intent intent = new Intent(owner, IMSPeopleSelectionActivity.class);
		intent.putExtra("groupmembers", owner.groupNumbers);
		owner.startActivityForResult(intent, 1002);
	}
}
