package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.TextFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Binds one history row per cursor row. Contact names and pictures are cached per number on the
 * owning fragment, so rebinding a row does not look them up again.
 */
final class ImsHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final ImsHistoryFragment owner;

    public ImsHistoryAdapter(ImsHistoryFragment f) {
        super(f.getActivity(), null, false);
        this.owner = f;
        // Both caches are replaced whenever an adapter is built, so entries from an earlier
        // adapter are dropped.
        owner.nameCache = new HashMap<>();
        owner.imageCache = new HashMap<>();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) view.getTag();
        // The recycled row's old listener is dropped first, so resetting the check edits no selection.
        historyViewHolder.d.setOnCheckedChangeListener(null);
        // The scroll position is recorded on every bind: the first visible index and that child's
        // top offset in pixels. The offset is 0 when the list has no children yet.
        owner.firstVisiblePosition = owner.listView.getFirstVisiblePosition();
        View childAt = owner.listView.getChildAt(0);
        ImsHistoryFragment imsHistoryFragment = owner;
        int top;
        if (childAt == null) {
            top = 0;
        } else {
            top = childAt.getTop();
        }
        imsHistoryFragment.firstVisibleTop = top;
        // Leaving selection mode also clears the check, so a hidden checkbox never stays checked.
        if (owner.selectionMode) {
            historyViewHolder.d.setVisibility(0);
        } else {
            historyViewHolder.d.setVisibility(8);
            historyViewHolder.d.setChecked(false);
        }
        // reaching the last loaded row loads the next page
        if (cursor.getPosition() == owner.loadLimit - 1 && !owner.allLoaded) {
            owner.getLoaderManager().restartLoader(0, null, owner);
        }
        String string = cursor.getString(cursor.getColumnIndex("number"));
        String string2 = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int i = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long j = cursor.getLong(cursor.getColumnIndex("date"));
        long j2 = cursor.getLong(cursor.getColumnIndex("_id"));
        String string3 = cursor.getString(cursor.getColumnIndex("groupid"));
        int i2 = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        // All columns for this row are read before the cursor moves to the previous row. The
        // cursor is then returned to this position so it stays where the caller left it.
        int position = cursor.getPosition();
        DateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String format = simpleDateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String str = "";
        // On the first row, moving to -1 fails, str stays empty, and a header is shown.
        if (cursor.moveToPosition(position - 1)) {
            str = simpleDateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }
        cursor.moveToPosition(position);
        // a date header is shown on the first row of each day
        boolean showHeader = str.equalsIgnoreCase("") || !format.equalsIgnoreCase(str);
        if (showHeader) {
            historyViewHolder.m.setVisibility(0);
            String format2 = new SimpleDateFormat("dd, MMM yyyy").format(Long.valueOf(j));
            if (format2.equals(new SimpleDateFormat("dd, MMM yyyy").format(new Date()))) {
                format2 = owner.getString(R.string.today);
            } else if (format2.equals(new SimpleDateFormat("dd, MMM yyyy").format(new Date(System.currentTimeMillis() - 86400000L)))) {
                format2 = owner.getString(R.string.yesterday);
            }
            historyViewHolder.c.setText(format2);
        } else {
            historyViewHolder.m.setVisibility(8);
        }
        historyViewHolder.a = string;
        historyViewHolder.b = string3;
        // The check state is rebuilt on every bind because recycled views keep the previous row's
        // state. Group rows match by group id, other rows by number.
        if (owner.selectedNumbers.contains(string) || owner.selectedGroupIds.contains(string3)) {
            historyViewHolder.d.setChecked(true);
        } else {
            historyViewHolder.d.setChecked(false);
        }
        // Style 3 is DateFormat.SHORT, a time without seconds.
        historyViewHolder.h.setText(DateFormat.getTimeInstance(3).format(new Date(j)));
        // Types 1 and 2 both use the incoming icon and 0 uses the outgoing one. Any other type
        // sets no background.
        if (i == 1) {
            historyViewHolder.e.setBackgroundResource(R.drawable.ims_incoming);
        } else if (i == 0) {
            historyViewHolder.e.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (i == 2) {
            historyViewHolder.e.setBackgroundResource(R.drawable.ims_incoming);
        }
        // Empty and null names are cached too, so numbers without a contact are not looked up
        // again.
        if (owner.nameCache.containsKey(string)) {
            str = (String) owner.nameCache.get(string);
        } else {
            str = ContactDataHelper.getContactName(owner.getActivity(), string);
            owner.nameCache.put(string, str);
        }
        // A group id takes precedence: the row shows the group name and member count. Otherwise
        // the number is the title when no contact name exists.
        if (string3 != null) {
            historyViewHolder.g.setText(ContactManager.getInstance(owner.getActivity()).getGroupName(string3));
            historyViewHolder.f.setText(ContactManager.getInstance(owner.getActivity()).getGroupMembers(string3).length + " Participants");
        } else if (str == null || str.equals("")) {
            historyViewHolder.g.setText(string);
            historyViewHolder.f.setText(owner.getString(R.string.unknown));
        } else {
            historyViewHolder.g.setText(str);
            historyViewHolder.f.setText(string);
        }
        Bitmap bitmap;
        if (owner.imageCache.containsKey(string)) {
            bitmap = (Bitmap) owner.imageCache.get(string);
        } else {
            // Pictures are fetched at 96x96, and null results are cached as well.
            bitmap = ProfilePictureHelper.getContactBitmap(context, string, 96, 96);
            owner.imageCache.put(string, bitmap);
        }
        if (string3 != null) {
            historyViewHolder.i.setImageResource(R.drawable.ic_action_group);
        } else if (bitmap == null) {
            historyViewHolder.i.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            historyViewHolder.i.setImageBitmap(bitmap);
        }
        TextView textView = historyViewHolder.j;
        // Messages with the "[file]:" prefix show transfer state instead of their content. Status
        // 200 means success and 404 means failure. Other outgoing values show ongoing, incoming
        // 1000 shows ongoing, and other incoming values set no text.
        if (string2.startsWith("[file]:")) {
            if (i == 0) {
                if (i2 == 200) {
                    textView.setText(R.string.ft_sending_successful);
                } else if (i2 == 404) {
                    textView.setText(R.string.ft_sending_failed);
                } else {
                    textView.setText(R.string.ft_sending_ongoing);
                }
            } else if (i == 1) {
                if (i2 == 200) {
                    textView.setText(R.string.ft_receiving_sucessful);
                } else if (i2 == 1000) {
                    textView.setText(R.string.ft_receiving_ongoing);
                } else if (i2 == 404) {
                    textView.setText(R.string.ft_receiving_failed);
                }
            }
        } else {
            textView.setText(TextFormatter.format(owner.getActivity(), string2));
        }
        // position is reused here to hold the unread count.
        if (string3 == null) {
            position = ContactManager.getInstance(owner.getActivity()).getUnreadMessageCount(string);
        } else {
            position = ContactManager.getInstance(owner.getActivity()).getGroupUnreadMessageCount(string3);
        }
        if (position > 0) {
            historyViewHolder.k.setVisibility(0);
            historyViewHolder.k.setText(String.valueOf(position));
        } else {
            historyViewHolder.k.setVisibility(8);
        }
        // Listeners are recreated on each bind so they capture this row's id, group id and number.
        historyViewHolder.l.setOnClickListener(new HistoryItemClickListener(this, j2, string3, string));
        historyViewHolder.d.setOnCheckedChangeListener(new HistoryCheckListener(this, string3));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View inflate = owner.getLayoutInflater(owner.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder historyViewHolder = new HistoryViewHolder();
        historyViewHolder.c = (TextView) inflate.findViewById(R.id.pcl_header);
        historyViewHolder.d = (CheckBox) inflate.findViewById(R.id.item_select);
        historyViewHolder.g = (TextView) inflate.findViewById(R.id.pcl_name);
        historyViewHolder.e = (ImageView) inflate.findViewById(R.id.pcl_type);
        historyViewHolder.f = (TextView) inflate.findViewById(R.id.pcl_number);
        historyViewHolder.h = (TextView) inflate.findViewById(R.id.pcl_time);
        historyViewHolder.i = (ImageView) inflate.findViewById(R.id.contact_image);
        historyViewHolder.j = (TextView) inflate.findViewById(R.id.pcl_duration);
        historyViewHolder.k = (TextView) inflate.findViewById(R.id.notification);
        historyViewHolder.l = (LinearLayout) inflate.findViewById(R.id.pcl_content);
        historyViewHolder.m = (LinearLayout) inflate.findViewById(R.id.header);
        inflate.setTag(historyViewHolder);
        return inflate;
    }
}
