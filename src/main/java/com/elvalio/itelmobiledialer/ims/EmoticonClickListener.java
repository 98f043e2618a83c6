package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the emoticon pad for the pressed button.
 */
final class EmoticonClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	EmoticonClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.toggleAttachmentPad(view);
	}
}
