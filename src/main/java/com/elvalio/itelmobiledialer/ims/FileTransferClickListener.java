package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the file transfer pad for the pressed button.
 */
final class FileTransferClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	FileTransferClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.toggleAttachmentPad(view);
	}
}
