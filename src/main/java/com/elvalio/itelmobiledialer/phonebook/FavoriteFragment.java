package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.av;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * List of favourite contacts, filled from a FavoritesLoader under loader id 0.
 */
public final class FavoriteFragment extends Fragment implements av {

	private ViewGroup rootView = null;
	private FavoriteAdapter adapter = null;

	ListView listView = null;

	OnContactSelectedListener selectedListener;
	OnContactClickedListener clickListener;
	com.elvalio.itelmobiledialer.util.ListScrollListener scrollListener;

	static Context appContext = null;

	Bundle savedState = null;

	@Override
	public void a(android.support.v4.content.j x, Object c) {
		Cursor data = (Cursor) c;
		adapter.b(data);

		// Same restore rule as the contacts list: only with the details fragment present, an
		// unmoved cursor and nothing checked yet.
		if(i().a().a(R.id.showdetails_fragment)!=null && data.isBeforeFirst()){
			if(listView.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null){
                listView.setItemChecked(savedState.getInt("selectedItem"), true);
            }
			Log.d("PhonebookDebug", "Favourite fragment "+listView.getCheckedItemPosition());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// FavoriteAdapter reads this static application context through
		// FavoriteFragment.appContext.
		appContext = inflater.getContext().getApplicationContext();

		rootView = (ViewGroup) inflater.inflate(
                R.layout.phonebook_show_favorite, container, false);
		listView = (ListView) rootView
                .findViewById(R.id.favorite);
		adapter = new FavoriteAdapter(this);

		scrollListener = new com.elvalio.itelmobiledialer.util.ListScrollListener(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// Kept for the load callback, which restores the checked row from it, and for the inflater
		// call in FavoriteAdapter.
		savedState = savedInstanceState;
		
		Log.d("ShowFavoriteFragment", "In method onCreate");

		s().a(0, this);

	}
	
	@Override
	public void c(Bundle savedInstanceState){
		super.c(savedInstanceState);
	}

	@Override
	public void e() {
		super.e();
        // Rows become checkable only when the details fragment is in the layout.
        if(i().a().a(R.id.showdetails_fragment)!=null){
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
		
		try {
			// The value of m() must implement OnContactClickedListener; otherwise the failed cast
			// is rethrown with a message.
			clickListener = (OnContactClickedListener) m();
		} catch (ClassCastException e) {
			throw new ClassCastException(m().toString()
					+ " must implement OnContactClickedListener");
		}
	}

	@Override
	public void w() {
		super.w();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public void x() {
		super.x();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	@Override
	public android.support.v4.content.j a_(int x) {
		return new FavoritesLoader(this, i());
	}

	@Override
	public void a(android.support.v4.content.j loader) {
		// Reset detaches the cursor so the adapter stops reading it.
		adapter.b(null);
	}

	@Override
	public void onActivityResult(int x, int y, Intent intent) {
		super.onActivityResult(x, y, intent);
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		try {
            selectedListener = (OnContactSelectedListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString()
                    + " must implement OnContactSelectedListener");
        }
	}

    @Override
    public void d(Bundle savedInstanceState){
        super.d(savedInstanceState);
        // Saved only when the details fragment exists; the load callback reads "selectedItem" back
        // under the same condition.
        if(i().a().a(R.id.showdetails_fragment) != null) {
            savedInstanceState.putInt("selectedItem", listView.getCheckedItemPosition());
        }
    }

    public void clearSelection(){
        listView.setItemChecked(listView.getCheckedItemPosition(), false);
    }
}
