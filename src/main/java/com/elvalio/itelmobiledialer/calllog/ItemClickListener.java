package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tapped call-log row: in edit mode it ticks or clears the row, otherwise the number is called.
 */
final class ItemClickListener implements View.OnClickListener {
	final CallLogAdapter adapter;
	final String number;
	final CallLogViewHolder holder;
	
	ItemClickListener(final CallLogAdapter adapter, final String number, final CallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(final View v) {
		if (adapter.fragment.editMode) {
			holder.checkBox.toggle();
		} else {
			CallLogFragment.forwardToRootActivity(adapter.fragment, number);
		}
	}
}
