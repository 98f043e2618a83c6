/*
 * One object serves as both the options button's click listener and the dialog's OK listener. Each
 * button click builds a new input field, and OK reads back the field from the latest click before
 * renaming the group.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Asks for a new group name; OK renames the group.
 */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final SendMessageActivity owner;
	EditText nameInput;

	ChangeGroupNameClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.toggleOptions();
		// The new field is prefilled with the current group name, so pressing OK without editing
		// passes that name back unchanged.
		nameInput = new EditText(owner);
		nameInput.setText(owner.groupName);
		new AlertDialog.Builder(owner).setTitle(R.string.chat_change_group_name).setView(nameInput)
				.setPositiveButton(android.R.string.ok, this).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.changeGroupName(nameInput.getText().toString());
	}
}
