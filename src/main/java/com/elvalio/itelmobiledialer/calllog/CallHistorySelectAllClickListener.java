package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Ticks or clears every loaded row when the select-all box of CallHistoryFragment is clicked.
 */
final class CallHistorySelectAllClickListener implements View.OnClickListener {
	final CallHistoryFragment fragment;
	
	CallHistorySelectAllClickListener(final CallHistoryFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View v) {
		fragment.selectedIds.clear();
		if (fragment.selectAllCheckBox.isChecked()) {
			for (int i = 0; i < fragment.adapter.getCount(); i++) {
				fragment.selectedIds.add(fragment.adapter.getItemId(i));
			}
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
