/*
 * Shows the device contacts that have a non-empty display name and a phone number, filtered by the
 * search box text, with a side letter index for jumping between sections. Loaders 0 and 1 share
 * the same callbacks. Loader 0 is a CursorLoader that feeds cursorAdapter and the side index.
 * Loader 1 is a ContactsLoader whose rows fill presenceMap. The views are looked up in
 * onActivityCreated, and the loader callbacks and lifecycle methods that touch them rely on that.
 * When the activity holds a details fragment, the list uses single choice and its checked row is
 * saved and restored through the instance state bundle.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.ContactPresence;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactsFragment extends ListFragment implements LoaderCallbacks {

	/**
	 * Application context taken in onCreateView. It is static, so every instance of this fragment
	 * shares it.
	 */
	static Context appContext = null;
	private View rootView = null;
	ListView listView = null;
	EditText searchText = null;
	private ImageButton addContactButton = null;
	View emptyView = null;
	CustomLinearLayout sideIndex = null;
	OnContactSelectedListener contactSelectedListener;
	OnContactClickedListener contactClickedListener;
	TextView scrollText = null;
	String searchQuery;
	private String[] projection;
	/**
	 * Static touch coordinates. scrollToSection reads touchY as a vertical offset inside
	 * sideIndex.
	 */
	static float touchX;
	static float touchY;
	static float startX;
	static float startY;
	Bundle savedState;
	ContactsCursorAdapter cursorAdapter;

	/**
	 * Public and static. This class only ever sets it to true, on activity creation, on resume and
	 * after each contacts load.
	 */
	public static boolean needsRefresh = true;

	GestureDetector gestureDetector;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver treeObserver = null;
	/**
	 * Static, so every instance shares the list/empty-view mode. switchView acts only when the
	 * requested mode differs from this value.
	 */
	private static boolean searchMode = false;
	private Handler handler = null;
	/**
	 * Holds Object[] pairs: element 0 is the section label and element 1 is the section's list
	 * position, read through its string form in scrollToSection.
	 */
	private ArrayList sectionIndex = null;
	private boolean firstLoad = true;
	/**
	 * Presence rows keyed by the row _id widened to long. Writes lock on the map itself.
	 */
	HashMap<Long, ContactPresence> presenceMap = null;
	com.elvalio.itelmobiledialer.util.ListScrollListener scrollListener;

	/**
	 * Shared result callback for both ids. When loader.getId() is 0 the cursor feeds the list; any other
	 * value fills presenceMap.
	 */
	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object result) {

		final Cursor data = (Cursor) result;

		if (loader.getId() == 0) {

			cursorAdapter.swapCursor(data);

            // The saved checked row is restored only when a details pane exists, the cursor is
            // still before its first row, nothing is checked yet, and a saved bundle is present.
            if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null && data.isBeforeFirst()){
                    if (firstLoad) {
                        firstLoad = false;
                    }
                    if(listView.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null){
                        listView.setItemChecked(savedState.getInt("selectedItem"), true);
                    }
            }

			needsRefresh = true;

			if (data != null) {
				// Built from the DISPLAY_NAME column of the new cursor. onCreateLoader sorts that
				// cursor by the same column, so the sections follow list order.
				sectionIndex = CustomLinearLayout.buildSectionIndex(
						data, ContactsContract.Contacts.DISPLAY_NAME);
				sideIndex.setSections(sectionIndex);

				scrollText.setVisibility(View.GONE);
			}
		} else {
			// Each row's put replaces any entry with the same _id. The map is not cleared here, so
			// entries from an earlier load whose ids are absent now stay until onLoaderReset.
			if ((data != null) && data.moveToFirst()) {

				ContactPresence presenceData;
				do {
					presenceData = new ContactPresence();
					presenceData.id = data.getInt(data
							.getColumnIndex("_id"));
					presenceData.number = data.getString(data
							.getColumnIndex("number"));
					presenceData.presenceState = data.getInt(data
							.getColumnIndex("presencestate"));
					presenceData.presenceNote = data.getString(data
							.getColumnIndex("presencenote"));

					synchronized (presenceMap) {
						presenceMap.put((long) presenceData.id, presenceData);
					}
				} while (data.moveToNext());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is kept rather than the activity, so the static field does not
		// hold on to an activity.
		appContext = inflater.getContext().getApplicationContext();
		rootView = inflater.inflate(R.layout.phonebook_contacts,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Kept so onLoadFinished can restore the "selectedItem" position after the list is filled.
		savedState = savedInstanceState;

		cursorAdapter = new ContactsCursorAdapter(this);
		setListAdapter(cursorAdapter);
		needsRefresh = true;

		mainWindow = (RelativeLayout) rootView.findViewById(R.id.main_window);

		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		addContactButton = (ImageButton) rootView.findViewById(R.id.add_contact);
		addContactButton.requestFocus();
		addContactButton.setOnClickListener(new AddContactClickListener(this));

		scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
		emptyView = rootView.findViewById(R.id.empty_view);
		scrollText.setVisibility(View.INVISIBLE);
		treeObserver = mainWindow.getViewTreeObserver();
		treeObserver.addOnPreDrawListener(new PreDrawListener(this));

		handler = new Handler();

		// android.R.id.list is the id ListFragment binds its list to.
		listView = (ListView) rootView.findViewById(android.R.id.list);
		scrollListener = new com.elvalio.itelmobiledialer.util.ListScrollListener(
				cursorAdapter);
		listView.setOnScrollListener(scrollListener);

		sideIndex = (CustomLinearLayout) rootView.findViewById(R.id.side_index);
		gestureDetector = new GestureDetector(appContext,
				new ContactsGestureListener(this));
		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

		new GestureDetector(appContext,
				new SideIndexGestureListener(this));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;

        // Reads the flag onSaveInstanceState saved under the same spelling, "fisrtLoad". Both places must
        // change together.
        if(savedState != null){
        	firstLoad = savedState.getBoolean("fisrtLoad");        	
        }

		// LoaderManager delivers results only once the fragment is started, by which time
		// onActivityCreated has assigned the adapter and views the callbacks use.
		getLoaderManager().initLoader(0, null, this);

		// Created before initLoader(1, ...), because that id's result and reset callbacks write to and
		// clear this map.
		presenceMap = new HashMap<Long, ContactPresence>();
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		needsRefresh = true;
		mainWindow.requestFocus();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		android.support.v4.content.Loader loader = null;
		if (id == 0) {

			// DISPLAY_NAME is required here, because onLoadFinished builds the section index from
			// it.
			projection = new String[] {
					ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID };

			// The query is read from the search box when the loader is created, so new text takes
			// effect only when loader 0 is created again.
			if (searchText != null)
				searchQuery = searchText.getText().toString();

			Uri uri = null;
			String selection = "";

			// A non-empty query goes into the filter URI, encoded: for "ann" the path becomes
			// CONTENT_FILTER_URI/ann. A null or empty query lists all contacts.
			if (searchQuery != null && !searchQuery.equals("")) {
				uri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(searchQuery));
			} else {
				uri = ContactsContract.Contacts.CONTENT_URI;
			}
			// Applied to both URIs. It keeps only rows whose display name is non-null and not ''
			// and whose HAS_PHONE_NUMBER is 1. The selection has no placeholders, so no selection
			// arguments are passed.
			selection = ("(("
					+ ContactsContract.Contacts.DISPLAY_NAME
					+ " NOTNULL) AND ("
					+ ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1)" + " AND ("
					+ ContactsContract.Contacts.DISPLAY_NAME + " != "
					+ "''" + " ))");

			loader = new android.support.v4.content.CursorLoader(getActivity(),
					uri, projection, selection, null,
					ContactsContract.Contacts.DISPLAY_NAME
							+ " COLLATE LOCALIZED ASC");
		} else
			loader = new ContactsLoader(this, getActivity());

		return loader;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		// Mirrors onLoadFinished: id 0 drops the list cursor, and any other id empties
		// presenceMap.
		if (loader.getId() == 0)
			cursorAdapter.swapCursor(null);
		else
			presenceMap.clear();
	}


	/**
	 * Maps touchY to an entry of the side index. Example: with a 260 px index and 26 sections each
	 * band is 10 px, so touchY 57 gives entry 5, touchY 300 gives 30 and is clamped to 25, and
	 * touchY -15 gives -1 and is clamped to 0.
	 */
	public void scrollToSection() {
		if (sectionIndex != null && sectionIndex.size() > 0) {
			double sectionItemHeight = (double) sideIndex.getHeight()
					/ (double) sectionIndex.size();

			int itemPosition = (int) (ContactsFragment.touchY / sectionItemHeight);
			if (itemPosition >= sectionIndex.size()) {
				itemPosition = sectionIndex.size() - 1;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			} else if (itemPosition < 0) {
				itemPosition = 0;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}

			Log.d("Index Item Position", String.valueOf(itemPosition));
			Object[] sectionObj = (Object[]) sectionIndex.get(itemPosition);
			String section = (String) sectionObj[0];

			scrollText.setVisibility(View.VISIBLE);
			// The label is shown through a task posted on the handler. The list then jumps to the
			// section's stored position, with a negative position treated as 0.
			handler.post(new ScrollToSectionTask(this, section));

			int listPosition = (Integer.parseInt(sectionObj[1].toString()));

			getListView().setSelection(listPosition >= 0 ? listPosition : 0);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * True shows the list and hides the empty view. False shows the empty view and makes the list
	 * INVISIBLE, so it keeps its layout space. When animate is set, the two views fade in opposite
	 * directions.
	 */
	private void switchView(boolean mode, boolean animate) {
		if (searchMode != mode) {
			searchMode = mode;
			if (searchMode) {
				if (animate) {
					emptyView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in));
				}
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					emptyView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
				}
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);

			}
		}
	}

	public final void switchViewAnimated(boolean mode) {
		switchView(mode, true);
	}

	public final void showList() {
		switchView(true, false);
	}

    public final void clearSelection(){
        listView.setItemChecked(listView.getCheckedItemPosition(), false);
    }

	/**
	 * Uses the search field's window token, which is the window the keyboard would be attached to.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnContactSelectedListener. Otherwise the cast failure
		// is rethrown with a message naming the activity.
		try {
			contactSelectedListener = (OnContactSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnContactSelectedListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        // Single choice is enabled only when the layout holds R.id.showdetails_fragment. onSaveInstanceState saves
        // the checked row under the same condition.
        if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null){
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
		
		// The parent fragment must implement OnContactClickedListener. Otherwise the cast failure
		// is rethrown with a message.
		try {
			contactClickedListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnContactClickedListener");
		}


	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("fisrtLoad", firstLoad);
        // Saved under the same details-pane condition that onLoadFinished checks before restoring
        // it.
        if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null) {
            savedInstanceState.putInt("selectedItem", listView.getCheckedItemPosition());
        }
    }
}
