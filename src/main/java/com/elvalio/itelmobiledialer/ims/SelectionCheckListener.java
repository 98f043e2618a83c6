/*
 * A listener created per row and bound to that row's number. It edits the adapter's shared
 * selectedNumbers collection directly.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Keeps the adapter's selected numbers in step with one row's check box.
 */
final class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ImsContactSelectionAdapter adapter;
	final String number;

	SelectionCheckListener(ImsContactSelectionAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// Unchecking removes the number. Checking adds it only if it is absent, so repeated checks
		// leave no duplicates.
		if (!checked) {
			adapter.selectedNumbers.remove(number);
		} else if (!adapter.selectedNumbers.contains(number)) {
			adapter.selectedNumbers.add(number);
		}
	}
}
