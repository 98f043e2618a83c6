/*
 * A click handler that only calls sendMessage, the same call made by the keyboard's send action.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Sends the typed message.
 */
final class SendClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	SendClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.sendMessage();
	}
}
