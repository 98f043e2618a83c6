package com.elvalio.itelmobiledialer.customview;

/**
 * Told by {@link MultiDirectionSlidingDrawer} when its dial pad has been closed.
 */
public interface DialpadDrawerCloseCallback {

	void onDialpadClosed();
}
