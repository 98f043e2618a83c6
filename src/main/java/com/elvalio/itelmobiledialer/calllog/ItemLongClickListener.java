package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A long press on a call-log row switches the list's edit mode.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
	final CallLogAdapter adapter;
	
	ItemLongClickListener(final CallLogAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final boolean onLongClick(final View v) {
		adapter.fragment.toggleEditMode();
		return true;
	}
}
