package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Picks people for a group chat: the chat starts it to add IMS contacts (request 1001, which
 * turns a one-to-one chat into a new group) or to remove some of the "groupmembers" it passes
 * (1002). It returns the checked numbers as "selectednumbers" and the typed group name as
 * "groupname".
 */
public final class IMSPeopleSelectionActivity extends Activity implements View.OnClickListener {
	/** Numbers whose photo changed; their next row reads it again. */
	static final HashSet<String> numbersToRefresh = new HashSet<>();
	final ContactImageLoader contactImageLoader = new ContactImageLoader();
	private ImsContactSelectionAdapter adapter;
	private EditText groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_people_selection);
		groupName = (EditText) findViewById(R.id.ims_group_name);
		// A name is asked only when the picked people start a new group.
		if (SendMessageActivity.isGroup) {
			groupName.setVisibility(View.GONE);
		}
		findViewById(R.id.ims_people_done).setOnClickListener(this);
		adapter = new ImsContactSelectionAdapter(this);
		ContactManager manager = ContactManager.getInstance(this);
		String[] members = getIntent().getStringArrayExtra("groupmembers");
		if (members == null) {
			adapter.changeCursor(manager.getImsContacts());
		} else {
			// Removing people offers the group's members, with the IMS contacts' columns.
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
			for (int i = 0; i < members.length; i++) {
				rows.addRow(new Object[] { i, members[i], ContactDataHelper.getContactName(this, members[i]),
						manager.getPresenceState(members[i]), "" });
			}
			adapter.changeCursor(rows);
		}
		((ListView) findViewById(R.id.ims_people_list)).setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		adapter.changeCursor(null);
		super.onDestroy();
	}

	/** Done: an empty selection counts as cancelled. */
	@Override
	public final void onClick(View view) {
		Intent data = new Intent();
		data.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
		data.putExtra("groupname", groupName.getText().toString());
		setResult(adapter.getSelectedNumbers().isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
		finish();
	}

	/** Sets contact photos from the contacts provider, remembered per number. */
	final class ContactImageLoader {
		private final HashMap<String, Bitmap> photos = new HashMap<>();

		/** refresh reads the photo again instead of using the remembered one. */
		void loadImage(String number, ImageView imageView, boolean refresh) {
			if (refresh || !photos.containsKey(number)) {
				photos.put(number, ContactDataHelper.getContactPhoto(IMSPeopleSelectionActivity.this, number));
			}
			Bitmap photo = photos.get(number);
			if (photo == null) {
				imageView.setImageResource(R.drawable.pic_phonebook_no_image);
			} else {
				imageView.setImageBitmap(photo);
			}
		}
	}
}
