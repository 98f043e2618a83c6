package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the contact list (loader 0) for every change of the search text; clearing the text
 * brings the whole list back at once.
 */
final class SearchTextWatcher implements TextWatcher {

	private final ContactsFragment fragment;

	SearchTextWatcher(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() == 0)
			fragment.showList();
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
