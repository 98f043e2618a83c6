package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Records the first visible row and, when the user scrolls to the top of full pages, loads the
 * next older page of 50 messages.
 */
final class MessageScrollListener implements AbsListView.OnScrollListener {
	final SendMessageActivity owner;
	int scrollState = SCROLL_STATE_IDLE;

	MessageScrollListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		owner.position = firstVisibleItem;
		// Only a user scroll pages, and only when every loaded page was full.
		if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0 && owner.hasMore
				&& totalItemCount == owner.currentPage * 50 && owner.markLoadRequested()) {
			owner.currentPage++;
			owner.getSupportLoaderManager().restartLoader(0, null, owner);
		}
	}
}
