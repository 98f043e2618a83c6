/*
 * Lists friends supplied by ImsFriendsLoader through ImsFriendsAdapter. onCreate starts loader 0,
 * onCreateView inflates the list, and onActivityCreated builds the adapter and scroll listener.
 * Each loaded cursor is swapped into the adapter, and null is swapped in on reset.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;

public final class ImsFriendsFragment extends Fragment implements LoaderCallbacks {

    private ViewGroup rootView = null;
    private ListView listView = null;
    Bundle savedState = null;
    private ImsFriendsAdapter adapter;
    com.elvalio.itelmobiledialer.data.ContactManager contactManager;
    com.elvalio.itelmobiledialer.util.ListScrollListener scrollListener;

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object result) {
        final Cursor data = (Cursor) result;

        adapter.swapCursor(data);

    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        adapter.swapCursor(null);
    }

	/*
	 * On first loading, creates the view representing this fragment
	 * from layout XML file. 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

		rootView = (ViewGroup) inflater.inflate(R.layout.ims_friends_layout, null);
        listView = (ListView) rootView.findViewById(R.id.friend_list);

        return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        contactManager = com.elvalio.itelmobiledialer.data.ContactManager.getInstance(getActivity());

        // The adapter is created here, after onCreateView has set listView. Both loader callbacks
        // call adapter.swapCursor(), so they depend on onActivityCreated() having run first.
        adapter = new ImsFriendsAdapter(ImsFriendsFragment.this);
        // The scroll listener wraps the adapter and is attached before the adapter is set on the
        // list.
        scrollListener = new com.elvalio.itelmobiledialer.util.ListScrollListener(adapter);
        listView.setOnScrollListener(scrollListener);

        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;

        // Results are delivered only after the fragment starts, which is after onActivityCreated
        // has built the adapter.
        getLoaderManager().initLoader(0, null, this);
    }

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// Any id gets an ImsFriendsLoader, but only id 0 is ever started.
		return new ImsFriendsLoader(this, getActivity());
	}




}
