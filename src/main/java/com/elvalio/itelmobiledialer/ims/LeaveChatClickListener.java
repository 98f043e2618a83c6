package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Asks the dialer to leave the group ("leavegroup" = group id) and closes the chat.
 */
final class LeaveChatClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	LeaveChatClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.sendDialerExtra("leavegroup", SendMessageActivity.groupId);
		owner.finish();
	}
}
