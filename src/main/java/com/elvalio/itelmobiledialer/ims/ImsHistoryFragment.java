package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.data.ContactManager;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The IMS history page of the call log: the newest message of each conversation, newest first,
 * loaded a page of 50 more at a time. In selection mode the checked conversations can be deleted.
 */
public final class ImsHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/** Rows each load asks for beyond those already shown. */
	private static final int PAGE_SIZE = 50;
	/** Contact names and pictures per number, filled by the adapter. */
	HashMap<String, String> nameCache;
	HashMap<String, Bitmap> imageCache;
	/** Scroll position recorded while binding, restored after each load. */
	int firstVisiblePosition = 0;
	int firstVisibleTop = 0;
	ListView listView;
	boolean selectionMode = false;
	/** Rows of the last load; allLoaded is set when a load returned fewer rows than it asked. */
	int loadLimit = 0;
	boolean allLoaded = false;
	/** Checked one-to-one numbers and group ids. */
	final HashSet<String> selectedNumbers = new HashSet<>();
	final HashSet<String> selectedGroupIds = new HashSet<>();
	/** State given to the view creation, used when inflating rows. */
	Bundle savedState;
	private ImsHistoryAdapter adapter;
	private Button deleteButton;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		savedState = savedInstanceState;
		View rootView = inflater.inflate(R.layout.ims_history_list, container, false);
		deleteButton = (Button) rootView.findViewById(R.id.ims_history_delete);
		deleteButton.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.ims_history_list);
		adapter = new ImsHistoryAdapter(this);
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
		return rootView;
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new HistoryLoader(getActivity(), loadLimit + PAGE_SIZE);
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loader leaves its cursors open, so the adapter closes the one it replaces.
		adapter.changeCursor(data);
		allLoaded = data.getCount() < ((HistoryLoader) loader).limit;
		loadLimit = data.getCount();
		listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		adapter.changeCursor(null);
	}

	/** Deletes every message of the checked conversations. */
	@Override
	public final void onClick(View view) {
		ContactManager manager = ContactManager.getInstance(getActivity());
		for (String number : selectedNumbers) {
			Cursor messages = manager.getMessages(number, null, Integer.MAX_VALUE);
			while (messages.moveToNext()) {
				manager.deleteMessage(number, messages.getLong(messages.getColumnIndex("_id")));
			}
			messages.close();
		}
		for (String groupId : selectedGroupIds) {
			Cursor messages = manager.getMessages(null, groupId, Integer.MAX_VALUE);
			while (messages.moveToNext()) {
				manager.deleteGroupMessage(groupId, messages.getLong(messages.getColumnIndex("_id")));
			}
			messages.close();
		}
		exitEditMode();
		getLoaderManager().restartLoader(0, null, this);
	}

	/** Enters selection mode when there are rows, or leaves it. */
	public final void toggleEditMode() {
		if (selectionMode) {
			exitEditMode();
		} else if (adapter.getCount() != 0) {
			selectionMode = true;
			deleteButton.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
			adapter.notifyDataSetChanged();
		}
	}

	/** Leaves selection mode and drops the selection; does nothing outside it. */
	public final void exitEditMode() {
		if (selectionMode) {
			selectionMode = false;
			selectedNumbers.clear();
			selectedGroupIds.clear();
			deleteButton.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		exitEditMode();
	}

	/** Reads the conversations on a worker thread, up to limit rows; each start reads them again. */
	static final class HistoryLoader extends AsyncTaskLoader<Cursor> {
		final int limit;

		HistoryLoader(Context context, int limit) {
			super(context);
			this.limit = limit;
		}

		@Override
		public final Cursor loadInBackground() {
			Cursor cursor = ContactManager.getInstance(getContext()).getImsHistory(limit);
			cursor.getCount();
			return cursor;
		}

		@Override
		protected final void onStartLoading() {
			forceLoad();
		}
	}
}
