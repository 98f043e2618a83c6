package com.elvalio.itelmobiledialer.ims;

/**
 * Keeps the message list on the row that was first visible.
 */
final class KeepPositionTask implements Runnable {
	final SendMessageActivity owner;

	KeepPositionTask(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.messageList.setSelection(owner.position);
	}
}
