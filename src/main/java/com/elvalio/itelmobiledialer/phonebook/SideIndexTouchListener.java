package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the side index: records the touch point for scrollToSection, hands the event to the
 * fragment's gesture detector and hides the section letter when the finger lifts.
 */
final class SideIndexTouchListener implements View.OnTouchListener {

	private final ContactsFragment fragment;

	SideIndexTouchListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ContactsFragment.touchX = event.getX();
		ContactsFragment.touchY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
			fragment.scrollText.setVisibility(View.INVISIBLE);
		return fragment.gestureDetector.onTouchEvent(event);
	}
}
