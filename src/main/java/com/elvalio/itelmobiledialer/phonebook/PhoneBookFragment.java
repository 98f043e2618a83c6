/*
 * Builds the phonebook's tabbed pager of contact lists: all contacts first, IMS subscribed numbers
 * only when SIPProvider has IM, and favourites last. The tab text views switch pages on click, and
 * PageChangeListener recolours them as pages change. As the lists' OnContactClickedListener, it
 * keeps the all-contacts and favourites lists in step, but only when the details fragment sits
 * beside them.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.util.ArrayList;

public class PhoneBookFragment extends Fragment implements View.OnClickListener,OnContactClickedListener{
private FavoriteFragment favoriteFragment;
private ViewPager viewPager;
private TabPagerAdapter pagerAdapter;
private ImsFriendsFragment subscribedFragment;
TextView allTab;
TextView subscribedNumbersTab;
TextView favouritesTab;
View rootView;
private ContactsFragment allContactsFragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.phonebook_main, container,false);
		
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		allContactsFragment = new ContactsFragment();
		favoriteFragment = new FavoriteFragment();
		allTab = (TextView)rootView.findViewById(R.id.all_tab);
		subscribedNumbersTab = (TextView)rootView.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView)rootView.findViewById(R.id.favourites_tab);
		
		fragments.add(allContactsFragment);		
		
		// Pages are all contacts, then subscribed (only with IM), then favourites. Without IM the
		// pager has two pages and the subscribed tab is hidden.
		if(SIPProvider.getInstance().IM){
			subscribedFragment = new ImsFriendsFragment();
			fragments.add(subscribedFragment);
		}else{
			subscribedNumbersTab.setVisibility(View.GONE);
		}
		
		fragments.add(favoriteFragment);
		// The order of the fragments list is the pager's page order.
		pagerAdapter = new TabPagerAdapter(this, fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		allTab.setOnClickListener(this);
		subscribedNumbersTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);
		// With at most three pages, a limit of two keeps every page's fragment alive while the
		// user moves between tabs.
		viewPager.setOffscreenPageLimit(2);
		// The first tab starts highlighted to match setCurrentItem(0) above.
		allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));
		// From here on, the listener keeps the tab colours in step with swipes and tab clicks.
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		return rootView;
	}

	

	
	@Override
	public void onClick(View v) {
		Log.v("Tab id", v.getId() + "");
		// Each tab id maps to a fixed page index: 0, 1 or 2.
		switch (v.getId()) {
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.subscribed_numbers_tab:
			viewPager.setCurrentItem(1);
			break;
		case R.id.favourites_tab:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		
	}
	@Override
	public final void onContactClicked(int list) {
		// Refreshing and clearing the selection only happen in the two-pane layout, where details
		// are shown beside the list.
		boolean dualPaneLayout = (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null);
		if(dualPaneLayout){
			if(list == 1){
				Log.d("PhoneBookTabs", "From Contact View");
				// Favourites is the last page, index 2 with IM or 1 without, hence getCount() - 1;
				// a click in the contacts list makes it refresh.
				FavoriteFragment favorites = (FavoriteFragment) pagerAdapter.instantiateItem(viewPager, pagerAdapter.getCount() - 1);
				favorites.refresh();
			} else if(list == 2){
				Log.d("PhoneBookTabs", "From Show Fav");
				// A click in the favourites list clears the check mark left in the all-contacts
				// list, which is page 0 in both layouts.
				ContactsFragment contacts = (ContactsFragment) pagerAdapter.instantiateItem(viewPager, 0);
				contacts.clearSelection();
			}
		}
	}
}
