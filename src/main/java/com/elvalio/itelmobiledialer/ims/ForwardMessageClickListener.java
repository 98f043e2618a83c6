package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forwards the long-pressed message: on dismiss SendMessageActivity picks a contact and opens
 * a chat with the message as its draft.
 */
final class ForwardMessageClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	ForwardMessageClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		SendMessageActivity.composeText = SendMessageActivity.sharedText;
		SendMessageActivity.pendingContactPick = true;
		popup.dismiss();
	}
}
