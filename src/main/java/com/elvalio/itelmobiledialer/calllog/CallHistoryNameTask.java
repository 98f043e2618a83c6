package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * 
 * Implements the Runnable interface to retrieve call-log names.
 */
final class CallHistoryNameTask implements Runnable {
    /**
     * Reference to the owning call-history adapter.
     */
    final CallHistoryAdapter owner;
    
    /**
     * Contact number associated with the call-log entry.
     */
    final String number;
    
    /**
     * View holder for the call-log entry.
     */
    final CallLogViewHolder holder;
    
    /**
     * Constructor for CallHistoryNameTask.
     * 
     * @param owner Reference to the owning call-history adapter
     * @param number Contact number associated with the call-log entry
     * @param holder View holder for the call-log entry
     */
    CallHistoryNameTask(final CallHistoryAdapter owner, final String number, final CallLogViewHolder holder) {
        // The owner is held so the cache and the fragment are shared with the other tasks that
        // owner creates.
        this.owner = owner;
        this.number = number;
        this.holder = holder;
    }
    
    @Override
    public final void run() {
        String name;
        
        // Check if the name is already cached
        if (!owner.nameCache.containsKey(number)) {
            // containsKey decides, so a number whose lookup gave an empty name still counts as
            // cached and is not looked up again.
            name = ContactDataHelper.getContactName(owner.fragment.getActivity(), number);
            owner.nameCache.put(number, name);
        } else {
            name = (String) owner.nameCache.get(number);
        }
        
        // Display the name and number in the UI
        if (name != null && !name.equals("")) {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        } else {
            holder.nameText.setText(number);
            holder.numberText.setText(owner.fragment.getString(R.string.unknown));
        }
    }
}
