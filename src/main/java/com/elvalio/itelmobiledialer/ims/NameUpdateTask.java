package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the user's own name in the title bar.
 */
final class NameUpdateTask implements Runnable {
	final SendMessageActivity owner;
	final String name;

	NameUpdateTask(SendMessageActivity owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	@Override
	public final void run() {
		owner.setTitle(name);
	}
}
