/*
 * A dialog button handler that copies the typed note into the fragment's statusText view first and
 * only then calls postStatus.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Takes the typed status note and posts it.
 */
final class SaveStatusClickListener implements DialogInterface.OnClickListener {
	final ImsStatusFragment fragment;
	final EditText input;

	SaveStatusClickListener(ImsStatusFragment fragment, EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.statusText.setText(input.getText().toString());
		fragment.postStatus();
	}
}
