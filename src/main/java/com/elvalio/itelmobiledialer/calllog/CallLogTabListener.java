package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * Implements the listener for the call-log tab selection in CallLogActivity.
 */
final class CallLogTabListener implements ViewPager.OnPageChangeListener {
    /**
     * Reference to the owning CallLogActivity.
     */
    final CallLogActivity activity;
    
    /**
     * Constructor for CallLogTabListener.
     * 
     * @param activity Reference to the owning CallLogActivity
     */
    CallLogTabListener(final CallLogActivity activity) {
        // The activity is held for its fragments and its three tab views.
        this.activity = activity;
    }
    
    @Override
    public final void onPageScrollStateChanged(final int arg0) {
        // Exit edit mode for the tab at this position
        switch (arg0) {
            case 0:
                // Position 0 belongs to the call history fragment when one exists, and to the call
                // log fragment otherwise. Position 1 is always the call log fragment and position
                // 2 the contacts fragment. Other positions change nothing.
                if (activity.callHistoryFragment != null) {
                    activity.callHistoryFragment.exitEditMode();
                } else {
                    activity.callLogFragment.exitEditMode();
                }
                break;
            case 1:
                activity.callLogFragment.exitEditMode();
                break;
            case 2:
                activity.contactsFragment.exitEditMode();
                break;
            default:
                break;
        }
    }
    
    /**
     * Scroll progress is ignored. Only the two position callbacks act.
     */
    @Override
    public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
        // No action needed for this event
    }
    
    @Override
    public final void onPageSelected(final int arg0) {
        // Update the tab backgrounds and text colors based on the selected tab
        switch (arg0) {
            // Exactly one tab gets its selected background and white text, while the other two get
            // the plain background and black text. Positions outside 0 to 2 leave every tab as it
            // was.
            case 0:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
                break;
            case 1:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
                break;
            case 2:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }
}
