/*
 * Binds rows of the message history cursor for ImsHistoryFragment, each showing a contact or
 * group, a message, its time and an unread badge, with a date header above the first row of each
 * day. The adapter reads and writes state kept on the owning fragment: scroll position, paging
 * limit, selection mode, selected numbers and group ids, and two caches for contact names and
 * bitmaps that the constructor resets. newView builds a HistoryViewHolder per row, and bindView
 * fills it and attaches click and check listeners carrying the row's id, group id and number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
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

final class ImsHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final ImsHistoryFragment owner;

    public ImsHistoryAdapter(ImsHistoryFragment fragment) {
        super(fragment.getActivity(), null, false);
        this.owner = fragment;
        // Creating the adapter clears the fragment's name and image caches, so a new adapter looks
        // every contact up again.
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
        historyViewHolder.checkBox.setOnCheckedChangeListener(null);
        // Each bind stores the list's first visible position and the pixel top of its first child
        // on the fragment; with no child the top is 0.
        owner.firstVisiblePosition = owner.listView.getFirstVisiblePosition();
        View firstChild = owner.listView.getChildAt(0);
        int top;
        if (firstChild == null) {
            top = 0;
        } else {
            top = firstChild.getTop();
        }
        owner.firstVisibleTop = top;
        // Outside selection mode the checkbox is both hidden and unchecked.
        if (owner.selectionMode) {
            historyViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            historyViewHolder.checkBox.setVisibility(View.GONE);
            historyViewHolder.checkBox.setChecked(false);
        }
        // reaching the last loaded row loads the next page
        if (cursor.getPosition() == owner.loadLimit - 1 && !owner.allLoaded) {
            owner.getLoaderManager().restartLoader(0, null, owner);
        }
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        int position = cursor.getPosition();
        // A new SimpleDateFormat is built on each bind and uses the default locale and time zone,
        // so day boundaries follow the device settings.
        DateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
        String day = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDay = "";
        // On the first row, moving to -1 fails, previousDay stays empty, and a header is shown.
        if (cursor.moveToPosition(position - 1)) {
            previousDay = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }
        // Moves the cursor back so it is left on the row being bound.
        cursor.moveToPosition(position);
        // a date header is shown on the first row of each day
        boolean showHeader = previousDay.equalsIgnoreCase("") || !day.equalsIgnoreCase(previousDay);
        if (showHeader) {
            historyViewHolder.headerLayout.setVisibility(View.VISIBLE);
            String headerDate = new SimpleDateFormat("dd, MMM yyyy").format(Long.valueOf(date));
            // Headers for today and for now minus one DAY_IN_MILLIS, formatted the same way, are
            // replaced by the today and yesterday strings.
            if (headerDate.equals(new SimpleDateFormat("dd, MMM yyyy").format(new Date()))) {
                headerDate = owner.getString(R.string.today);
            } else if (headerDate.equals(new SimpleDateFormat("dd, MMM yyyy").format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                headerDate = owner.getString(R.string.yesterday);
            }
            historyViewHolder.headerText.setText(headerDate);
        } else {
            historyViewHolder.headerLayout.setVisibility(View.GONE);
        }
        historyViewHolder.number = number;
        historyViewHolder.groupId = groupId;
        // The checkbox is checked when either the row's number or its group id is in the
        // fragment's selections.
        if (owner.selectedNumbers.contains(number) || owner.selectedGroupIds.contains(groupId)) {
            historyViewHolder.checkBox.setChecked(true);
        } else {
            historyViewHolder.checkBox.setChecked(false);
        }
        historyViewHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
        // Types 1 and 2 both show the incoming icon and 0 the outgoing one; any other type leaves
        // the recycled row's previous icon.
        if (messageType == 1) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (messageType == 2) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }
        String name;
        // Names are cached per number, null or empty results included, so a number without a
        // contact is looked up only once per adapter.
        if (owner.nameCache.containsKey(number)) {
            name = owner.nameCache.get(number);
        } else {
            name = ContactDataHelper.getContactName(owner.getActivity(), number);
            owner.nameCache.put(number, name);
        }
        // A non-null group id takes precedence over the contact name: the row shows the group name
        // and its member count, such as 3 Participants for a three-member group.
        if (groupId != null) {
            historyViewHolder.nameText.setText(ContactManager.getInstance(owner.getActivity()).getGroupName(groupId));
            historyViewHolder.numberText.setText(ContactManager.getInstance(owner.getActivity()).getGroupMembers(groupId).length + " Participants");
        } else if (name == null || name.equals("")) {
            historyViewHolder.nameText.setText(number);
            historyViewHolder.numberText.setText(owner.getString(R.string.unknown));
        } else {
            historyViewHolder.nameText.setText(name);
            historyViewHolder.numberText.setText(number);
        }
        Bitmap bitmap;
        // Bitmaps are cached per number at 96 by 96, null included, so group rows fill the cache
        // too although they show the group icon.
        if (owner.imageCache.containsKey(number)) {
            bitmap = owner.imageCache.get(number);
        } else {
            bitmap = ProfilePictureHelper.getContactBitmap(context, number, 96, 96);
            owner.imageCache.put(number, bitmap);
        }
        if (groupId != null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (bitmap == null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            historyViewHolder.contactImage.setImageBitmap(bitmap);
        }
        // Content starting with [file]: is shown as a transfer status string chosen by message
        // type and delivery status instead of the text itself.
        if (content.startsWith("[file]:")) {
            if (messageType == 0) {
                // For outgoing transfers 200 shows the success string, 404 the failure string and
                // any other status the ongoing string.
                if (deliveryStatus == 200) {
                    historyViewHolder.messageText.setText(R.string.ft_sending_successful);
                } else if (deliveryStatus == 404) {
                    historyViewHolder.messageText.setText(R.string.ft_sending_failed);
                } else {
                    historyViewHolder.messageText.setText(R.string.ft_sending_ongoing);
                }
            } else if (messageType == 1) {
                // Incoming transfers handle 200, 1000 and 404; another status, or message type 2,
                // leaves the recycled row's text unchanged.
                if (deliveryStatus == 200) {
                    historyViewHolder.messageText.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 1000) {
                    historyViewHolder.messageText.setText(R.string.ft_receiving_ongoing);
                } else if (deliveryStatus == 404) {
                    historyViewHolder.messageText.setText(R.string.ft_receiving_failed);
                }
            }
        } else {
            historyViewHolder.messageText.setText(TextFormatter.format(owner.getActivity(), content));
        }
        int unreadCount;
        // Unread counts come per number for one-to-one rows and per group id for group rows.
        if (groupId == null) {
            unreadCount = ContactManager.getInstance(owner.getActivity()).getUnreadMessageCount(number);
        } else {
            unreadCount = ContactManager.getInstance(owner.getActivity()).getGroupUnreadMessageCount(groupId);
        }
        if (unreadCount > 0) {
            historyViewHolder.unreadText.setVisibility(View.VISIBLE);
            historyViewHolder.unreadText.setText(String.valueOf(unreadCount));
        } else {
            historyViewHolder.unreadText.setVisibility(View.GONE);
        }
        // Only the content layout takes clicks; its listener gets the row's id, group id and
        // number.
        historyViewHolder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, id, groupId, number));
        // The check listener is set last, after the checked state is restored, and receives only
        // the group id.
        historyViewHolder.checkBox.setOnCheckedChangeListener(new HistoryCheckListener(this, groupId));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates through the fragment's getLayoutInflater with its saved state and a null
        // parent; the holder keeps every view bindView changes.
        View row = owner.getLayoutInflater(owner.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder historyViewHolder = new HistoryViewHolder();
        historyViewHolder.headerText = (TextView) row.findViewById(R.id.pcl_header);
        historyViewHolder.checkBox = (CheckBox) row.findViewById(R.id.item_select);
        historyViewHolder.nameText = (TextView) row.findViewById(R.id.pcl_name);
        historyViewHolder.typeIcon = (ImageView) row.findViewById(R.id.pcl_type);
        historyViewHolder.numberText = (TextView) row.findViewById(R.id.pcl_number);
        historyViewHolder.timeText = (TextView) row.findViewById(R.id.pcl_time);
        historyViewHolder.contactImage = (ImageView) row.findViewById(R.id.contact_image);
        historyViewHolder.messageText = (TextView) row.findViewById(R.id.pcl_duration);
        historyViewHolder.unreadText = (TextView) row.findViewById(R.id.notification);
        historyViewHolder.contentLayout = (LinearLayout) row.findViewById(R.id.pcl_content);
        historyViewHolder.headerLayout = (LinearLayout) row.findViewById(R.id.header);
        row.setTag(historyViewHolder);
        return row;
    }
}
