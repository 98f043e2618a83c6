package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the chooser for a new profile picture.
 */
final class UploadImageClickListener implements View.OnClickListener {
	final ImsStatusFragment fragment;

	UploadImageClickListener(ImsStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		ImsStatusFragment.openImageChooser(fragment);
	}
}
