/*
 * Binds rows of a contact cursor for a multi-select contact list. Each row shows a name or number,
 * presence note and icon, photo, unread count and a checkbox whose listener is given the row's
 * number. newView inflates a row and caches its views in a ContactViewHolder tag, and bindView
 * fills that holder each time the row is reused. The cursor starts as null and is supplied later,
 * and selectedNumbers is read back through getSelectedNumbers().
 */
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

final class ImsContactSelectionAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSPeopleSelectionActivity activity;
    /**
     * Raw list of selected numbers; getSelectedNumbers() hands out this same instance, so callers
     * see later changes.
     */
    ArrayList selectedNumbers = null;

    public ImsContactSelectionAdapter(IMSPeopleSelectionActivity activity) {
        // Starts with no cursor and no auto-requery; a cursor must be swapped in before any rows
        // appear.
        super(activity, null, false);
        this.activity = activity;
        this.selectedNumbers = new ArrayList();
    }

    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        // Columns are looked up by name on each bind, so the cursor must carry number,
        // presencestate, presencenote and name.
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // A null or empty name falls back to the number, so every row shows some label.
        if (name != null && !name.equals("")) {
            holder.nameText.setText(name);
        } else {
            holder.nameText.setText(number);
        }
        holder.statusText.setText(TextFormatter.format(context, presenceNote));
        // Presence codes map 1 to online, 3 to away and 2 to busy; any other value, 0 included,
        // shows offline.
        if (presenceState == 1) {
            holder.presenceIcon.setBackgroundResource(android.R.drawable.presence_online);
        } else if (presenceState == 3) {
            holder.presenceIcon.setBackgroundResource(android.R.drawable.presence_away);
        } else if (presenceState == 2) {
            holder.presenceIcon.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            holder.presenceIcon.setBackgroundResource(android.R.drawable.presence_offline);
        }
        // A number in the activity's static numbersToRefresh set is loaded once with the true flag
        // and then removed, so the next bind of that row passes false again.
        if (IMSPeopleSelectionActivity.numbersToRefresh.contains(number)) {
            activity.contactImageLoader.loadImage(number, holder.contactImage, true);
            IMSPeopleSelectionActivity.numbersToRefresh.remove(number);
        } else {
            activity.contactImageLoader.loadImage(number, holder.contactImage, false);
        }
        // The unread count is queried from ContactManager on each bind; zero hides the badge.
        int unreadCount = ContactManager.getInstance(activity).getUnreadMessageCount(number);
        if (unreadCount > 0) {
            holder.unreadText.setVisibility(View.VISIBLE);
            holder.unreadText.setText(String.valueOf(unreadCount));
        } else {
            holder.unreadText.setVisibility(View.GONE);
        }
        // A new click listener is set on every bind so it holds this row's current holder.
        view.setOnClickListener(new ContactItemClickListener(this, holder));

        // The check state comes from selectedNumbers because rows are recycled.
        // The recycled row's old listener is dropped first, so restoring the state edits no selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectedNumbers.contains(number)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The listener goes on only after the state is restored, and it captures the number bound
        // this time.
        holder.checkBox.setOnCheckedChangeListener(new SelectionCheckListener(this, number));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent, so layout params on the row's XML root are not applied.
        View view = LayoutInflater.from(context).inflate(com.elvalio.apple.intelicom.appledialer.R.layout.ims_contact_selection_row, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.nameText = (TextView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.name);
        holder.presenceIcon = (ImageView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.state);
        holder.statusText = (TextView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.status);
        holder.unreadText = (TextView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.notification);
        holder.contactImage = (ImageView)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.contact_image);
        holder.checkBox = (CheckBox)view.findViewById(com.elvalio.apple.intelicom.appledialer.R.id.checkBoxSelection);
        view.setTag(holder);
        return view;
    }
}
