/*
 * Shows and hides every child except the one with id handle when the handle is tapped, and starts
 * hidden once inflation finishes. The opened flag is the only state: open and close set it through
 * showContent and then notify whichever of the two optional listeners is registered, so a listener
 * already sees the new value through isOpened.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * A drawer holding a handle (the child with id {@code handle}) and its content (every other child).
 * Tapping the handle shows or hides the content; the drawer starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

	private boolean opened;
	private DialpadDrawerCallback openListener;
	private DialpadDrawerCloseCallback closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs a child with id handle; without one, findViewById returns null and this call
		// throws.
		findViewById(R.id.handle).setOnClickListener(this);
		// Starts closed through showContent directly, so the close listener is not told about this
		// initial state.
		showContent(false);
	}

	@Override
	public void onClick(View v) {
		if (opened) {
			close();
		} else {
			open();
		}
	}

	public void setOnDrawerOpenListener(DialpadDrawerCallback listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(DialpadDrawerCloseCallback listener) {
		closeListener = listener;
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() {
		showContent(true);
		if (openListener != null) {
			openListener.onDialpadOpened();
		}
	}

	public void close() {
		showContent(false);
		if (closeListener != null) {
			closeListener.onDialpadClosed();
		}
	}

	/**
	 * The handle is skipped so it stays visible and can reopen the drawer.
	 */
	private void showContent(boolean show) {
		opened = show;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getId() != R.id.handle) {
				child.setVisibility(show ? VISIBLE : GONE);
			}
		}
	}
}
