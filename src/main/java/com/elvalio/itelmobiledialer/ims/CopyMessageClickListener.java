/*
 * Serves the copy entry of the message options popup. The text comes from a static field on the
 * chat screen, not from the popup, so the popup needs only its context.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the long-pressed message (SendMessageActivity.sharedText) to the clipboard.
 */
final class CopyMessageClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	CopyMessageClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label only describes the clip, and the new clip replaces whatever the clipboard
		// held before.
		clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.sharedText));
		popup.dismiss();
	}
}
