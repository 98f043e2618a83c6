package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.Collection;

/**
 * Keeps the fragment's selected group ids, or for one-to-one rows its selected numbers, in step
 * with a history row's check box.
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ImsHistoryAdapter adapter;
	final String groupId;

	HistoryCheckListener(ImsHistoryAdapter adapter, String groupId) {
		this.adapter = adapter;
		this.groupId = groupId;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// The row's number is on the holder that tags the check box's row.
		String key = groupId != null ? groupId : ((HistoryViewHolder) ((View) button.getParent()).getTag()).number;
		Collection<String> selected = groupId != null ? adapter.owner.selectedGroupIds : adapter.owner.selectedNumbers;
		if (checked) {
			selected.add(key);
		} else {
			selected.remove(key);
		}
	}
}
