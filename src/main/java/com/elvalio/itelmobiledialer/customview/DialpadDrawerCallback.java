package com.elvalio.itelmobiledialer.customview;

/**
 * Told by {@link MultiDirectionSlidingDrawer} when its dial pad has been opened.
 */
public interface DialpadDrawerCallback {

	void onDialpadOpened();
}
