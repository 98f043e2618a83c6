package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * 
 * Implements the Runnable interface to retrieve call-log photos.
 */
final class CallHistoryPhotoTask implements Runnable {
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
     * Constructor for CallHistoryPhotoTask.
     * 
     * @param owner Reference to the owning call-history adapter
     * @param number Contact number associated with the call-log entry
     * @param holder View holder for the call-log entry
     */
    CallHistoryPhotoTask(final CallHistoryAdapter owner, final String number, final CallLogViewHolder holder) {
        this.owner = owner;
        this.number = number;
        this.holder = holder;
    }
    
    /**
     * Looks up the contact's photo, caching it by number, and shows it.
     */
    @Override
    public final void run() {
        Bitmap contactPhoto;
        
        // Check if the photo is already cached
        if (!owner.imageCache.containsKey(number)) {
            // Only the first request for a number reaches the contacts lookup. Whatever it
            // returned is stored, so later rows with that number reuse it.
            contactPhoto = ContactDataHelper.getContactPhoto(owner.fragment.getActivity(), number);
            owner.imageCache.put(number, contactPhoto);
        } else {
            contactPhoto = (Bitmap) owner.imageCache.get(number);
        }
        
        // Display the photo in the UI
        if (contactPhoto == null) {
            holder.imageView.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.imageView.setImageBitmap(contactPhoto);
        }
    }
}
