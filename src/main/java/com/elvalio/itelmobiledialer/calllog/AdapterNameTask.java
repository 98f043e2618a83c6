package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * 
 * Implements the Runnable interface to retrieve and display the contact name and number
 * for a call-log entry in the CallLogAdapter.
 */
final class AdapterNameTask implements Runnable {
	/**
	 * Reference to the owning CallLogAdapter.
	 */
	final CallLogAdapter adapter;
	
	/**
	 * Contact number associated with the call-log entry.
	 */
	final String number;
	
	/**
	 * View holder for the call-log entry.
	 */
	final CallLogViewHolder holder;
	
	/**
	 * Constructor for AdapterNameTask.
	 * 
	 * @param adapter Reference to the owning CallLogAdapter
	 * @param number Contact number associated with the call-log entry
	 * @param holder View holder for the call-log entry
	 */
	AdapterNameTask(final CallLogAdapter adapter, final String number, final CallLogViewHolder holder) {
		// The adapter is held for its shared caches and its fragment.
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}
	
	@Override
	public final void run() {
		String name;
		
		// Check if the name is already cached
		if (!adapter.nameCache.containsKey(number)) {
			// containsKey decides, so even a null or empty result marks the number as looked up.
			// Each distinct number is looked up once per adapter.
			name = ContactDataHelper.getContactName(adapter.fragment.getActivity(), number);
			adapter.nameCache.put(number, name);
		} else {
			name = (String) adapter.nameCache.get(number);
		}
		
		// Display the name and number in the UI
		if (name != null && !name.equals("")) {
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		} else {
			// With no name, the number takes the name line and the unknown label takes the number
			// line.
			holder.nameText.setText(number);
			holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
		}
	}
}
