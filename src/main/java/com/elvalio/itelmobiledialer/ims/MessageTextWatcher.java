/*
 * A text watcher that reacts only once an edit is complete; the before and during callbacks are
 * left empty.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the send button while there is text, otherwise the sound button.
 */
final class MessageTextWatcher implements TextWatcher {
	final SendMessageActivity owner;

	MessageTextWatcher(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Only a zero-length text counts as empty, so text made of spaces still shows the send
		// button.
		boolean empty = s.length() == 0;
		owner.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
		owner.soundButton.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
