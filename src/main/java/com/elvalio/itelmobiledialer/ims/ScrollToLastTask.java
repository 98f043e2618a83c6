package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls the message list to its last row.
 */
final class ScrollToLastTask implements Runnable {
	final SendMessageActivity owner;

	ScrollToLastTask(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.messageList.setSelection(owner.messageAdapter.getCount() - 1);
	}
}
