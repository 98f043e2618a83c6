package com.elvalio.itelmobiledialer.ims;

/**
 * After an older page is loaded, shows the row that was at the top before, so the new rows stay above it.
 */
final class ScrollToPageTask implements Runnable {
	final SendMessageActivity owner;

	ScrollToPageTask(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The rows shown before were currentPage - 1 full pages of 50.
		owner.messageList.setSelection(owner.messageAdapter.getCount() - (owner.currentPage - 1) * 50 + owner.scrollPosition);
	}
}
