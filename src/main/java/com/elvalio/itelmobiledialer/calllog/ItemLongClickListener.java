package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A long press on a call-log row opens the list's context menu (Delete) for that row.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
	final CallLogAdapter adapter;
	
	ItemLongClickListener(final CallLogAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final boolean onLongClick(final View v) {
		return v.showContextMenu();
	}
}
