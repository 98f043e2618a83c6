package com.elvalio.itelmobiledialer.phonebook;

/**
 * Shows the letter of the section the side index scrolled to.
 */
final class ScrollToSectionTask implements Runnable {

	private final ContactsFragment fragment;
	private final String section;

	ScrollToSectionTask(ContactsFragment fragment, String section) {
		this.fragment = fragment;
		this.section = section;
	}

	@Override
	public void run() {
		fragment.scrollText.setText(section);
	}
}
