/*
 * Recolours the pager's tabs when a page is selected: the tab for that page gets its selected
 * background and white text, and the others their plain background and black text.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Highlights the tab of the selected page: the first page is "all", the last "favourites" and a
 * middle page (only with IM) "subscribed".
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final PhoneBookFragment owner;

	PageChangeListener(PhoneBookFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPageSelected(int position) {
		// The favourites index depends on whether the subscribed tab is shown: with it, the pages
		// are 0, 1 and 2 and favourites is 2; without it, favourites is 1, so position 1 marks
		// favourites and not the hidden subscribed tab.
		int last = owner.subscribedNumbersTab.getVisibility() == TextView.VISIBLE ? 2 : 1;
		mark(owner.allTab, position == 0, R.drawable.viewpager_tab_background_left,
				R.drawable.viewpager_tab_background_left_selected);
		mark(owner.subscribedNumbersTab, position == 1 && last == 2,
				R.drawable.viewpager_tab_background_middle,
				R.drawable.viewpager_tab_background_middle_selected);
		mark(owner.favouritesTab, position == last, R.drawable.viewpager_tab_background_right,
				R.drawable.viewpager_tab_background_right_selected);
	}

	private void mark(TextView tab, boolean selected, int background, int selectedBackground) {
		// Each tab has its own left, middle or right background pair, so only the drawable and the
		// text colour change.
		tab.setBackgroundResource(selected ? selectedBackground : background);
		tab.setTextColor(owner.getResources().getColor(selected ? R.color.white : R.color.black));
	}
}
