package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.util.DurationFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * Implements the adapter for the call-log list view.
 */
final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {
	/**
	 * Reference to the owning CallLogFragment.
	 */
	final CallLogFragment fragment;
	
	/**
	 * Cache for storing contact names.
	 */
	HashMap nameCache = new HashMap();
	
	/**
	 * Cache for storing contact photos.
	 */
	HashMap imageCache = new HashMap();
    
    /**
	 * Constructor for CallLogAdapter.
	 * 
	 * @param fragment Reference to the owning CallLogFragment
	 */
	public CallLogAdapter(final CallLogFragment fragment) {
		// The adapter starts without a cursor. Rows appear once the fragment's load hands one
		// over.
		super(fragment.getActivity(), null, false);
		
		this.fragment = fragment;
	}
	
	/**
	 * Checks if the current call-log entry belongs to a new date group.
	 * 
	 * @param cursor Cursor for the call-log entry
	 * @return true if the entry belongs to a new date group, false otherwise
	 */
	static boolean isNewDateGroup(final Cursor cursor) {
		// This compares this row's day with the previous row's day, then moves back to pos because
		// callers keep reading the current row. At position 0 moveToPosition(-1) fails, so the
		// first row always starts a group.
		final int pos = cursor.getPosition();
		SimpleDateFormat mDateFormat = new SimpleDateFormat("dd, MMM yyyy");
		
		// Get the date of the current call-log entry
		String logItemDate = mDateFormat.format(cursor.getLong(cursor
                .getColumnIndex("date")));
		String logItemDateLast = "";
		
		// Get the date of the previous call-log entry
		if (cursor.moveToPosition(pos - 1)) {
			logItemDateLast = mDateFormat.format(cursor.getLong(cursor
                    .getColumnIndex("date")));
		}
		
		// Reset the cursor position
		cursor.moveToPosition(pos);
		
		return logItemDateLast.equalsIgnoreCase("")
		|| !logItemDate.equalsIgnoreCase(logItemDateLast);
	}
	
	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
		if (cursor != null) {
			// Get the view holder from the view
			CallLogViewHolder cacheHolder = (CallLogViewHolder) view.getTag();
			
			// Check if this entry belongs to a new date group
			cacheHolder.showHeader = isNewDateGroup(cursor);
			
			// Update the first visible position and top offset
			fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
			final View listFirstItemView = fragment.listView.getChildAt(0);
			// When the list has no child views yet, the saved offset is 0. These values are used
			// to restore the scroll position after a load changes the count.
			fragment.topOffset = listFirstItemView == null ? 0 : listFirstItemView.getTop();
			
			// If in edit mode, show the checkbox
			if (fragment.editMode) {
				cacheHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				cacheHolder.checkBox.setVisibility(View.GONE);
				// Leaving edit mode unchecks the box so a reused row does not keep a tick.
				cacheHolder.checkBox.setChecked(false);
			}
			
			// If this is the last call-log entry, load more entries
			if (cursor.getPosition() == fragment.count - 1 && !fragment.listUnchanged) {
				// Binding the last loaded row requests another load, unless the previous load left
				// the count unchanged. That flag is what ends paging.
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}
			
			// Show the header if this entry belongs to a new date group
			if (cacheHolder.showHeader) {
				cacheHolder.headerSpec.setVisibility(View.VISIBLE);
				
				SimpleDateFormat mDateFormat = new SimpleDateFormat("dd, MMM yyyy");
				String date = mDateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
				
				// Show "Today" or "Yesterday" instead of the date
				if (date.equals(mDateFormat.format(new Date()))) {
					date = fragment.getString(R.string.today);
				} else if (date.equals(mDateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
					date = fragment.getString(R.string.yesterday);
				}
				
				cacheHolder.headerText.setText(date);
			} else {
				cacheHolder.headerSpec.setVisibility(View.GONE);
			}
			
			// Get the call-log entry data
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String duration = cursor.getString(cursor.getColumnIndex("duration"));
			int callType = cursor.getInt(cursor.getColumnIndex("type"));
			long logTime = cursor.getLong(cursor.getColumnIndex("date"));
			// The row id is stored on the holder so selection and deletion work on database ids.
			cacheHolder.id = cursor.getLong(cursor.getColumnIndex("_id"));
			
			// Check if this entry is selected
			if (fragment.selectedIds.contains(cacheHolder.id)) {
				cacheHolder.checkBox.setChecked(true);
			} else {
				cacheHolder.checkBox.setChecked(false);
			}
			
			// Format the time
			java.text.DateFormat dateFormatHr = DateFormat.getTimeInstance(DateFormat.SHORT);
			cacheHolder.timeText.setText(dateFormatHr.format(new Date(logTime)));
			
			// Show the call-type icon (1 incoming, 0 outgoing, 2 missed, 3 call-through)
			if (callType == 1) {
				cacheHolder.callTypeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
			} else if (callType == 0) {
				cacheHolder.callTypeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
			} else if (callType == 2) {
				cacheHolder.callTypeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
			} else if (callType == 3) {
				// Any other type leaves whatever background the reused icon already had.
				cacheHolder.callTypeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
			}
			
			// Load the contact name and photo
			fragment.handler.post(new AdapterNameTask(this, number, cacheHolder));
			fragment.handler.post(new AdapterPhotoTask(this, number, cacheHolder));
			
			// Show the call duration
			if (callType == 3) {
				// duration must parse as a long, because a null or non-numeric value throws here.
				cacheHolder.durationText.setText(DurationFormatter.formatCallThroughDuration(Long.parseLong(duration)).toString());
			} else {
				cacheHolder.durationText.setText(DurationFormatter.formatDuration(Long.parseLong(duration)).toString());
			}
			
			// Set the click listeners
			cacheHolder.logItem.setOnClickListener(new ItemClickListener(this, number, cacheHolder));
			cacheHolder.logItem.setOnLongClickListener(new ItemLongClickListener(this));
			cacheHolder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this));
		}
	}
	
	@Override
	public final boolean areAllItemsEnabled() {
		// Returning false makes the list ask about each row instead of treating every row as
		// enabled.
		return false;
	}
	
	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
		// Create a new view holder
		final CallLogViewHolder cacheHolder = new CallLogViewHolder();
		
		// Inflate the layout
		final View view = fragment.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
		
		// Find the views in the layout
		final CallLogViewHolder newHolder = new CallLogViewHolder();
		newHolder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
		newHolder.logItem = (LinearLayout) view.findViewById(R.id.log_item);
		newHolder.showHeader = isNewDateGroup(cursor);
		newHolder.headerText = (TextView) view.findViewById(R.id.header);
		newHolder.nameText = (TextView) view.findViewById(R.id.pcl_name);
		newHolder.callTypeIcon = (ImageView) view.findViewById(R.id.pcl_type);
		newHolder.numberText = (TextView) view.findViewById(R.id.pcl_number);
		newHolder.timeText = (TextView) view.findViewById(R.id.pcl_time);
		newHolder.imageView = (ImageView) view.findViewById(R.id.contact_image);
		newHolder.headerSpec = (LinearLayout) view.findViewById(R.id.header_spec);
		newHolder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
		
		// Set the view holder as the tag
		view.setTag(newHolder);
		
		return view;
	}
}
