package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the sound recorder pad for the pressed button.
 */
final class SoundClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	SoundClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.toggleAttachmentPad(view);
	}
}
