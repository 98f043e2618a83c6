/*
 * Shows the favourite contacts in a list that FavoritesLoader fills through FavoriteAdapter.
 * Loader 0 is started in onCreate and its cursor is swapped into the adapter, and refresh restarts
 * it. The host activity must implement OnContactSelectedListener and the parent fragment
 * OnContactClickedListener. When the activity holds a details fragment, the list uses single
 * choice and its checked row is saved and restored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;

public final class FavoriteFragment extends Fragment implements LoaderCallbacks {

	private ViewGroup rootView = null;
	private FavoriteAdapter adapter = null;

	ListView listView = null;

	OnContactSelectedListener selectedListener;
	OnContactClickedListener clickListener;
	com.elvalio.itelmobiledialer.util.ListScrollListener scrollListener;

	/**
	 * Static application context set in onCreateView. FavoriteAdapter reads it to reach
	 * ContactManager.
	 */
	static Context appContext = null;

	/**
	 * Bundle from onCreate. onLoadFinished reads it, and the adapter passes it to
	 * getLayoutInflater.
	 */
	Bundle savedState = null;

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object result) {
		Cursor data = (Cursor) result;
		adapter.swapCursor(data);

		// The saved checked row is restored only when a details pane exists, the cursor is still
		// before its first row, nothing is checked yet, and a saved bundle is present.
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null && data.isBeforeFirst()){
			if(listView.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null){
                listView.setItemChecked(savedState.getInt("selectedItem"), true);
            }
			Log.d("PhonebookDebug", "Favourite fragment "+listView.getCheckedItemPosition());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = inflater.getContext().getApplicationContext();

		rootView = (ViewGroup) inflater.inflate(
                R.layout.phonebook_show_favorite, container, false);
		listView = (ListView) rootView
                .findViewById(R.id.favorite);
		adapter = new FavoriteAdapter(this);

		// The scroll listener is attached before the adapter. FavoriteAdapter.bindView reads its
		// scroll state to decide whether to show photos.
		scrollListener = new com.elvalio.itelmobiledialer.util.ListScrollListener(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		
		Log.d("ShowFavoriteFragment", "In method onCreate");

		// onCreateLoader ignores the id and always returns a FavoritesLoader.
		getLoaderManager().initLoader(0, null, this);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
        if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null){
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
		
		try {
			// The parent fragment must implement OnContactClickedListener; otherwise the failed cast
			// is rethrown with a message.
			clickListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnContactClickedListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new FavoritesLoader(this, getActivity());
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            selectedListener = (OnContactSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnContactSelectedListener");
        }
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same details-pane condition that onLoadFinished checks before restoring
        // it.
        if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
            savedInstanceState.putInt("selectedItem", listView.getCheckedItemPosition());
        }
    }

    public void clearSelection(){
        listView.setItemChecked(listView.getCheckedItemPosition(), false);
    }

	/** Loads the favourites again. */
	public void refresh() {
		// restartLoader drops the current loader and creates a new FavoritesLoader. Its cursor
		// arrives through onLoadFinished.
		getLoaderManager().restartLoader(0, null, this);
	}
}
