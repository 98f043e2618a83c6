package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.util.TextFormatter;

import java.util.ArrayList;

/**
 * Lists contacts with a checkbox each. The numbers of checked rows are kept in this adapter so the
 * state survives view recycling.
 */
final class ImsContactSelectionAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSPeopleSelectionActivity activity;
    ArrayList selectedNumbers = null;

    public ImsContactSelectionAdapter(IMSPeopleSelectionActivity activity) {
        super(activity, null, false);
        this.activity = activity;
        this.selectedNumbers = new ArrayList();
    }

    /**
     * Returns the list itself, so changes made by the caller affect the selection.
     */
    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder contactviewholder = (ContactViewHolder) view.getTag();
        String s2 = cursor.getString(cursor.getColumnIndex("number"));
        int i = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String s3 = cursor.getString(cursor.getColumnIndex("presencenote"));
        String s4 = cursor.getString(cursor.getColumnIndex("name"));
        // Falls back to the number when the name is null or empty.
        if (s4 != null && !s4.equals("")) {
            contactviewholder.a.setText(s4);
        } else {
            contactviewholder.a.setText(s2);
        }
        contactviewholder.c.setText(TextFormatter.format(context, s3));
        // Presence state 1 is online, 3 away and 2 busy. Any other value is shown as offline.
        if (i == 1) {
            contactviewholder.b.setBackgroundResource(android.R.drawable.presence_online);
        } else if (i == 3) {
            contactviewholder.b.setBackgroundResource(android.R.drawable.presence_away);
        } else if (i == 2) {
            contactviewholder.b.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            contactviewholder.b.setBackgroundResource(android.R.drawable.presence_offline);
        }
        // A number in the shared static numbersToRefresh is loaded with true once and then
        // removed. Later binds of that number pass false.
        if (IMSPeopleSelectionActivity.numbersToRefresh.contains(s2)) {
            activity.contactImageLoader.loadImage(s2, contactviewholder.e, true);
            IMSPeopleSelectionActivity.numbersToRefresh.remove(s2);
        } else {
            activity.contactImageLoader.loadImage(s2, contactviewholder.e, false);
        }
        i = ContactManager.getInstance(activity).getUnreadMessageCount(s2);
        s4 = String.valueOf(i);
        if (i > 0) {
            contactviewholder.d.setVisibility(0);
            contactviewholder.d.setText(s4);
        } else {
            contactviewholder.d.setVisibility(8);
        }
        view.setOnClickListener(new ContactItemClickListener(this, contactviewholder));

        // The check state comes from selectedNumbers because rows are recycled.
        // The recycled row's old listener is dropped first, so restoring the state edits no selection.
        contactviewholder.f.setOnCheckedChangeListener(null);
        if (selectedNumbers.contains(s2)) {
            contactviewholder.f.setChecked(true);
        } else {
            contactviewholder.f.setChecked(false);
        }
        // A fresh listener is attached on each bind, carrying this row's number.
        contactviewholder.f.setOnCheckedChangeListener(new SelectionCheckListener(this, s2));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        View view = LayoutInflater.from(context).inflate(com.elvalio.apple.intelicom.appledialer.R.layout.ims_contact_selection_row, null);
        ContactViewHolder contactviewholder = new ContactViewHolder();
        contactviewholder.a = (TextView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.name);
        contactviewholder.b = (ImageView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.state);
        contactviewholder.c = (TextView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.status);
        contactviewholder.d = (TextView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.notification);
        contactviewholder.e = (ImageView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.contact_image);
        contactviewholder.f = (CheckBox)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.checkBoxSelection);
        view.setTag(contactviewholder);
        return view;
    }
}
