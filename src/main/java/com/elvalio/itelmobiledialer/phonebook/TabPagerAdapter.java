package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The phone book's pages, kept by the pager fragment's child fragment manager.
 */
final class TabPagerAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> fragments;

	TabPagerAdapter(PhoneBookFragment owner, ArrayList<Fragment> fragments) {
		super(owner.getChildFragmentManager());
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Commits the pending page additions first: the support library would otherwise start a new
	 * page before it is added, with no loader-manager name of its own, so pages shared loaders.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		finishUpdate(container);
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
