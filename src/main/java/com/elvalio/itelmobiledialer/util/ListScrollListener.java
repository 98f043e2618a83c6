package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Tracks a list's scroll state for its adapter, which leaves out photos during a fling (state 2);
 * when the fling ends the adapter is told to redraw, so the photos load.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {

	private final BaseAdapter adapter;
	private int scrollState = SCROLL_STATE_IDLE;

	public ListScrollListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public int getScrollState() {
		return scrollState;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		boolean flingEnded = scrollState == SCROLL_STATE_FLING && state != SCROLL_STATE_FLING;
		scrollState = state;
		if (flingEnded)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
