package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the fragment's selectedIds in step with a row's checkbox.
 */
final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CallLogAdapter adapter;
	
	ItemCheckedListener(final CallLogAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		// item_select sits directly in the row's root view, which carries the holder as its tag.
		final Long id = ((CallLogViewHolder) ((View) button.getParent()).getTag()).id;
		if (!isChecked) {
			adapter.fragment.selectedIds.remove(id);
		} else if (!adapter.fragment.selectedIds.contains(id)) {
			adapter.fragment.selectedIds.add(id);
		}
	}
}
