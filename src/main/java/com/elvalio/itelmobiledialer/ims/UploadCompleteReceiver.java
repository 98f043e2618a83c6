/*
 * Each time a broadcast reaches it, the receiver reloads the saved own profile picture from disk,
 * whether or not the upload succeeded.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Shows the saved own profile picture on the status page once an upload has ended.
 */
final class UploadCompleteReceiver extends BroadcastReceiver {
	final ImsStatusFragment fragment;

	UploadCompleteReceiver(ImsStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// This reads the fragment's view, so that view must still exist when the broadcast
		// arrives.
		ImageView image = (ImageView) fragment.getView().findViewById(R.id.ownerImage);
		// Decoding to the image view's current size keeps the bitmap small; a size of 0 decodes
		// the picture at full size.
		Bitmap bitmap = ProfilePictureHelper.decodeBitmap(
				ProfilePictureHelper.getProfilePictureFile(context, null).getAbsolutePath(), image.getHeight(), image.getWidth());
		// A missing or undecodable file yields null, and the old picture stays.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
	}
}
