package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.av;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * List of IMS friends, filled from an ImsFriendsLoader under loader id 0.
 */
public final class ImsFriendsFragment extends Fragment implements av {

    private ViewGroup rootView = null;
    private ListView listView = null;
    Bundle savedState = null;
    private ImsFriendsAdapter adapter;
    com.elvalio.itelmobiledialer.data.ContactManager contactManager;
    com.elvalio.itelmobiledialer.util.ListScrollListener scrollListener;

    @Override
    public void a(android.support.v4.content.j x, Object c) {
        final Cursor data = (Cursor) c;

        adapter.b(data);

    }

    @Override
    public void a(android.support.v4.content.j loader) {
        adapter.b(null);
    }

	/*
	 * On first loading, creates the view representing this fragment
	 * from layout XML file. 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// the container.
		rootView = (ViewGroup) inflater.inflate(R.layout.ims_friends_layout, null);
        listView = (ListView) rootView.findViewById(R.id.friend_list);

        return rootView;
	}

    @Override
    public void c(Bundle savedInstanceState){
        super.c(savedInstanceState);

        contactManager = com.elvalio.itelmobiledialer.data.ContactManager.getInstance(i());

        // The adapter is created here, after onCreateView has set listView. Both loader callbacks
        // call adapter.b(), so they depend on c() having run first.
        adapter = new ImsFriendsAdapter(ImsFriendsFragment.this);
        scrollListener = new com.elvalio.itelmobiledialer.util.ListScrollListener(adapter);
        listView.setOnScrollListener(scrollListener);

        listView.setAdapter(adapter);
    }

    @Override
    public void a(Bundle savedInstanceState){
        super.a(savedInstanceState);
        savedState = savedInstanceState;

        s().a(0, this);
    }

	/**
	 * The id is ignored; every id gets an ImsFriendsLoader.
	 */
	@Override
	public android.support.v4.content.j a_(int x) {
		return new ImsFriendsLoader(this, i());
	}




}
