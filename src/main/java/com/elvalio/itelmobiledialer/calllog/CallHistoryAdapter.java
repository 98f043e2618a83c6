/*
 * Binds each call-through row from the cursor that CallHistoryFragment's loader delivers: a date
 * header when the row opens a new day, then time, duration and a checkbox that shows only in edit
 * mode. It reads and writes the fragment's fields directly (selectedIds, editMode, count,
 * listUnchanged and the scroll position) and restarts the fragment's loader for more rows. Name
 * and photo lookups are posted to the fragment's handler as tasks that share this adapter's
 * caches. bindView relies on newView having put a CallLogViewHolder in the row view's tag.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * The call-history list's adapter: CallLogAdapter's rows for the call-through rows of
 * CallHistoryFragment. It is also the long-click and checkbox listener of its rows.
 */
final class CallHistoryAdapter extends android.support.v4.widget.CursorAdapter implements View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Reference to the owning CallHistoryFragment.
	 */
	final CallHistoryFragment fragment;
	
	/**
	 * Contact names and photos by number, filled by CallHistoryNameTask and CallHistoryPhotoTask.
	 */
	HashMap nameCache = new HashMap();
	/**
	 * Keyed by number; a stored null photo still counts as cached, so a contact without a photo is
	 * looked up once.
	 */
	HashMap imageCache = new HashMap();
	
	CallHistoryAdapter(final CallHistoryFragment fragment) {
		// Rows appear once the fragment's load hands a cursor over.
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}
	
	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
		final CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
		holder.showHeader = CallLogAdapter.isNewDateGroup(cursor);
		
		// Saved so the fragment can restore the scroll position after a load changes the count.
		fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
		final View listFirstItemView = fragment.listView.getChildAt(0);
		fragment.topOffset = listFirstItemView == null ? 0 : listFirstItemView.getTop();
		
		if (fragment.editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}
		
		// Binding the last loaded row requests the next page until a load leaves the count unchanged.
		if (cursor.getPosition() == fragment.count - 1 && !fragment.listUnchanged) {
			// Loader id 0 is the one CallHistoryStartTask initialises, so this reruns the same
			// loader, which asks for loadCount pages of 50 rows.
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		}
		
		if (holder.showHeader) {
			holder.headerSpec.setVisibility(View.VISIBLE);
			// Dates are compared as day strings, so "today" and "yesterday" follow calendar days:
			// a call at 23:50 the day before gets the yesterday label, not the date.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
			String date = dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
			if (date.equals(dateFormat.format(new Date()))) {
				date = fragment.getString(R.string.today);
			} else if (date.equals(dateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
				date = fragment.getString(R.string.yesterday);
			}
			holder.headerText.setText(date);
		} else {
			holder.headerSpec.setVisibility(View.GONE);
		}
		
		final String number = cursor.getString(cursor.getColumnIndex("number"));
		holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
		// holder.id is set first because the checkbox listener from an earlier bind may fire here
		// and reads the id from the holder; with the new id, adding or removing it leaves
		// selectedIds as it is.
		holder.checkBox.setChecked(fragment.selectedIds.contains(holder.id));
		holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
				new Date(cursor.getLong(cursor.getColumnIndex("date")))));
		// Call history holds only call-through rows (type 3).
		holder.callTypeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
		// The duration column is read as text and parsed, so a null or non-numeric value throws
		// NumberFormatException during binding.
		holder.durationText.setText(DurationFormatter.formatCallThroughDuration(
				Long.parseLong(cursor.getString(cursor.getColumnIndex("duration")))).toString());
		
		// Posted rather than run here, the lookups happen after bindView returns; both check the
		// adapter's caches first, so a number repeated on many rows reaches the contacts lookup
		// once.
		fragment.handler.post(new CallHistoryNameTask(this, number, holder));
		fragment.handler.post(new CallHistoryPhotoTask(this, number, holder));
		
		holder.logItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (fragment.editMode) {
					holder.checkBox.toggle();
				} else {
					CallHistoryFragment.forwardToRootActivity(fragment, number);
				}
			}
		});
		holder.logItem.setOnLongClickListener(this);
		holder.checkBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	public final boolean onLongClick(final View v) {
		return v.showContextMenu();
	}
	
	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		// item_select sits directly in the row's root view, which carries the holder as its tag.
		final Long id = ((CallLogViewHolder) ((View) button.getParent()).getTag()).id;
		if (!isChecked) {
			fragment.selectedIds.remove(id);
		} else if (!fragment.selectedIds.contains(id)) {
			fragment.selectedIds.add(id);
		}
	}
	
	@Override
	public final boolean areAllItemsEnabled() {
		// With false, the list asks isEnabled for each position instead of treating every row as
		// enabled.
		return false;
	}
	
	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
		// Inflated with no parent, so the row root's layout parameters from the XML are not
		// applied.
		final View view = fragment.getLayoutInflater(CallHistoryFragment.savedState).inflate(R.layout.calllog_items, null);
		final CallLogViewHolder holder = new CallLogViewHolder();
		holder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
		holder.logItem = (LinearLayout) view.findViewById(R.id.log_item);
		holder.headerText = (TextView) view.findViewById(R.id.header);
		holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
		holder.callTypeIcon = (ImageView) view.findViewById(R.id.pcl_type);
		holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
		holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
		holder.imageView = (ImageView) view.findViewById(R.id.contact_image);
		holder.headerSpec = (LinearLayout) view.findViewById(R.id.header_spec);
		holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
		// bindView and onCheckedChanged both get the holder back from this tag.
		view.setTag(holder);
		return view;
	}
}

