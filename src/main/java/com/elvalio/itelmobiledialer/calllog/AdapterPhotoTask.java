package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * 
 * Implements the Runnable interface to retrieve and display the contact photo for a call-log entry in the CallLogAdapter.
 */
final class AdapterPhotoTask implements Runnable {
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
	 * Constructor for AdapterPhotoTask.
	 * 
	 * @param adapter Reference to the owning CallLogAdapter
	 * @param number Contact number associated with the call-log entry
	 * @param holder View holder for the call-log entry
	 */
	AdapterPhotoTask(final CallLogAdapter adapter, final String number, final CallLogViewHolder holder) {
		// The adapter is held for its image cache and its fragment.
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}
	
	@Override
	public final void run() {
		Bitmap contactPhoto;
		
		// Check if the photo is already cached
		if (!adapter.imageCache.containsKey(number)) {
			// Only the first row with a given number triggers a lookup. A null result is stored
			// too and still counts as cached.
			contactPhoto = ContactDataHelper.getContactPhoto(adapter.fragment.getActivity(), number);
			adapter.imageCache.put(number, contactPhoto);
		} else {
			contactPhoto = (Bitmap) adapter.imageCache.get(number);
		}
		
		// Display the photo in the UI
		if (contactPhoto == null) {
			// Both branches set the image, so a reused row never shows the previous number's
			// photo.
			holder.imageView.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.imageView.setImageBitmap(contactPhoto);
		}
	}
}
