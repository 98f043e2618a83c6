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
    public final void onPageScrollStateChanged(final int state) {
        // Each scroll state ends edit mode on one list
        switch (state) {
            case 0:
                // Idle (0) ends it on the call history fragment when one exists, and on the call log
                // fragment otherwise. Dragging (1) ends it on the call log fragment and settling (2)
                // on the IMS history fragment.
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
                activity.imsHistoryFragment.exitEditMode();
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
