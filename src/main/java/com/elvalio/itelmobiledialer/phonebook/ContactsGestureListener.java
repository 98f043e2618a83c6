package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the side index: a touch or a drag scrolls the list to the section under the finger.
 */
class ContactsGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ContactsFragment fragment;

	ContactsGestureListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		ContactsFragment.startX = e.getX();
		ContactsFragment.startY = e.getY();
		fragment.scrollToSection();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		fragment.scrollToSection();
		return true;
	}
}
