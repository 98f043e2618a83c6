package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Before each frame, hides the side index while the soft keyboard shrinks the contact list to
 * less than three quarters of its full height, and shows it again afterwards.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private final ContactsFragment fragment;
	private int fullHeight;

	PreDrawListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreDraw() {
		View root = fragment.getView();
		if (root != null && fragment.sideIndex != null) {
			int height = root.getHeight();
			if (height > fullHeight)
				fullHeight = height;
			int visibility = height < fullHeight * 3 / 4 ? View.GONE : View.VISIBLE;
			if (fragment.sideIndex.getVisibility() != visibility)
				fragment.sideIndex.setVisibility(visibility);
		}
		return true;
	}
}
