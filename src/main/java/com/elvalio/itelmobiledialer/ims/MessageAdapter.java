/*
 * Renders each row of a message cursor into the ims_message_row layout from its number,
 * messagecontent, messagetype, deliverystatus and date columns, and uses _id on long press. It
 * relies on state kept in SendMessageActivity: the static isGroup flag, the displayNames cache,
 * contentWidth, the image loader and placeholder bitmaps, and the options popup. Long presses
 * write the pressed row into static fields that the popup's buttons read later.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

import java.io.File;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;

/**
 * Binds the chat's messages: outgoing on the right, incoming on the left with the sender's name
 * in groups; files as a thumbnail or icon with their name; time and delivery state under each.
 * A long press opens the copy/delete/forward popup for that message.
 */
final class MessageAdapter extends CursorAdapter implements View.OnLongClickListener {
	final SendMessageActivity owner;

	MessageAdapter(SendMessageActivity owner) {
		// Starts with no cursor and with autoRequery false, so rows appear only once a cursor is
		// handed to the adapter, and the adapter never requeries on its own.
		super(owner, null, false);
		this.owner = owner;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
		// Each new row sends its long presses to this adapter, which finds the row's position
		// again in onLongClick.
		view.setOnLongClickListener(this);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
		// Message type 0 is outgoing; any other value is treated as incoming.
		boolean outgoing = cursor.getInt(cursor.getColumnIndex("messagetype")) == 0;
		int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
		((LinearLayout) view).setGravity(outgoing ? Gravity.RIGHT : Gravity.LEFT);
		view.findViewById(R.id.message_bubble).setBackgroundResource(outgoing ? R.color.ims_outgoing_bubble : R.color.ims_incoming_bubble);

		TextView sender = (TextView) view.findViewById(R.id.message_sender);
		// Names are looked up only for incoming rows in group chats, and only once per number,
		// because the result is cached in displayNames. A contact with a null or empty name falls
		// back to the raw number.
		if (SendMessageActivity.isGroup && !outgoing) {
			if (!owner.displayNames.containsKey(number)) {
				String name = ContactDataHelper.getContactName(context, number);
				owner.displayNames.put(number, name == null || name.equals("") ? number : name);
			}
			sender.setText((String) owner.displayNames.get(number));
			sender.setVisibility(View.VISIBLE);
		} else {
			sender.setVisibility(View.GONE);
		}

		TextView text = (TextView) view.findViewById(R.id.message_text);
		text.setMaxWidth(owner.contentWidth);
		ImageView image = (ImageView) view.findViewById(R.id.message_image);
		int state;
		if (content.startsWith("[file]:")) {
			// The "[file]:" prefix is 7 characters long, so "[file]:/sdcard/a.jpg" gives the path
			// /sdcard/a.jpg and shows a.jpg as the text.
			String path = content.substring(7);
			text.setText(new File(path).getName());
			image.setVisibility(View.VISIBLE);
			// The MIME type is guessed from the file name alone. Image types go through the shared
			// loader, video types get the video placeholder, and any other type, including an
			// unknown one, gets the big file icon.
			String type = URLConnection.guessContentTypeFromName(path);
			if (type != null && type.startsWith("image/")) {
				owner.imageLoader.loadImage(path, image);
			} else {
				image.setTag(null);
				image.setImageBitmap(type != null && type.startsWith("video/") ? owner.placeholderVideo : owner.fileIconBig);
			}
			if (outgoing) {
				// Status 200 means done and 404 means failed; every other status, including 0,
				// reads as still in progress.
				state = status == 200 ? R.string.ft_sending_successful : status == 404 ? R.string.ft_sending_failed : R.string.ft_sending_ongoing;
			} else {
				state = status == 200 ? R.string.ft_receiving_sucessful : status == 404 ? R.string.ft_receiving_failed : R.string.ft_receiving_ongoing;
			}
		} else {
			text.setText(content);
			image.setVisibility(View.GONE);
			// Incoming text rows get state 0, which leaves only the time in the info line.
			state = !outgoing ? 0 : status == 200 ? R.string.chat_message_delivered : status == 404 ? R.string.chat_message_failed : R.string.chat_message_sending;
		}
		// The date column is read as epoch milliseconds and shown in the locale's short time form.
		// A non-zero state is appended after two spaces, giving "time  delivered" for example.
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
		((TextView) view.findViewById(R.id.message_info)).setText(state == 0 ? time : time + "  " + context.getString(state));
	}

	/**
	 * Remembers the pressed message (id in pendingId, text in sharedText) for the popup's buttons.
	 */
	@Override
	public final boolean onLongClick(View view) {
		// The list maps the pressed row view back to its position, and getItem returns the
		// adapter's cursor moved to that row.
		Cursor cursor = (Cursor) getItem(owner.messageList.getPositionForView(view));
		SendMessageActivity.pendingId = cursor.getLong(cursor.getColumnIndex("_id"));
		SendMessageActivity.sharedText = cursor.getString(cursor.getColumnIndex("messagecontent"));
		// The popup opens below the pressed row, shifted by the activity's marginPx and topOffset.
		// Returning true consumes the long press, so no click follows it.
		owner.optionsPopup.showAsDropDown(view, owner.marginPx, owner.topOffset);
		return true;
	}
}
