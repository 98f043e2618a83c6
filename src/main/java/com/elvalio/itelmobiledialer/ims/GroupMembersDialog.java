/*
 * The members and title travel as fragment arguments, so they stay available when the fragment
 * manager recreates the dialog. Each member's contact name is looked up when the dialog is built.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * Lists a group's members by contact name (or number) under the group's name.
 */
public final class GroupMembersDialog extends DialogFragment {

	/**
	 * Only the members and the group name go into the arguments bundle.
	 */
	static GroupMembersDialog newInstance(String[] members, String groupName, String groupId) {
		GroupMembersDialog dialog = new GroupMembersDialog();
		Bundle args = new Bundle();
		args.putStringArray("members", members);
		args.putString("groupname", groupName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] members = getArguments().getStringArray("members");
		String[] names = new String[members.length];
		for (int i = 0; i < members.length; i++) {
			String name = ContactDataHelper.getContactName(getActivity(), members[i]);
			// A member with a saved name shows as "Name (number)". A null or empty name falls back
			// to the bare number, so 5551234 with no contact shows as 5551234.
			names[i] = name == null || name.equals("") ? members[i] : name + " (" + members[i] + ")";
		}
		// No item listener is given, so the list only displays the members.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("groupname")).setItems(names, null).create();
	}
}
