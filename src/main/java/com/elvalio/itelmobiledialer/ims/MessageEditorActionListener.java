package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Sends the message when the keyboard's send action is pressed.
 */
final class MessageEditorActionListener implements TextView.OnEditorActionListener {
	final SendMessageActivity owner;

	MessageEditorActionListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		owner.sendMessage();
		return true;
	}
}
