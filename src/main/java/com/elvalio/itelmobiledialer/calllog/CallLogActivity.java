package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.ImsHistoryFragment;

/**
 * The call-log tab of RootActivity: a pager with the call history (left), the call log (middle)
 * and the IMS history (right), three tab labels and a delete button for the shown list.
 */
public final class CallLogActivity extends FragmentActivity implements View.OnClickListener {
	CallHistoryFragment callHistoryFragment;
	CallLogFragment callLogFragment;
	ImsHistoryFragment imsHistoryFragment;
	TextView leftTab;
	TextView middleTab;
	TextView rightTab;
	private ViewPager viewPager;
	
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		// No saved fragments are restored: the pager gets the fresh pages held in the fields below.
		super.onCreate(null);
		setContentView(R.layout.calllog_activity);
		callHistoryFragment = new CallHistoryFragment();
		callLogFragment = new CallLogFragment();
		imsHistoryFragment = new ImsHistoryFragment();
		leftTab = (TextView) findViewById(R.id.left_tab);
		middleTab = (TextView) findViewById(R.id.middle_tab);
		rightTab = (TextView) findViewById(R.id.right_tab);
		leftTab.setOnClickListener(this);
		middleTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		findViewById(R.id.delete_call_log).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.call_log_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(final int position) {
				return position == 0 ? callHistoryFragment : position == 1 ? callLogFragment : imsHistoryFragment;
			}
			
			@Override
			public int getCount() {
				return 3;
			}
		});
		viewPager.setOnPageChangeListener(new CallLogTabListener(this));
		// The call log opens first; the listener highlights its tab.
		viewPager.setCurrentItem(1);
	}
	
	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
			case R.id.left_tab:
				viewPager.setCurrentItem(0);
				break;
			case R.id.middle_tab:
				viewPager.setCurrentItem(1);
				break;
			case R.id.right_tab:
				viewPager.setCurrentItem(2);
				break;
			case R.id.delete_call_log:
				// Switches edit mode of the list on the shown page.
				if (viewPager.getCurrentItem() == 0) {
					callHistoryFragment.toggleEditMode();
				} else if (viewPager.getCurrentItem() == 1) {
					callLogFragment.toggleEditMode();
				} else {
					imsHistoryFragment.toggleEditMode();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public final void onBackPressed() {
		((RootActivity) getParent()).handleBackPressed();
	}
}
