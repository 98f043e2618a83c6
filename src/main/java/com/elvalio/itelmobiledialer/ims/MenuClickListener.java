/*
 * A click handler tied to one SendMessageActivity; every click does nothing but call its
 * toggleOptions method.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the chat options.
 */
final class MenuClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	MenuClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.toggleOptions();
	}
}
