/*
 * Moves a registered image by half the scroll offset: when the content scrolls up t pixels, the
 * image moves up only t/2 on screen.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView that moves its header image at half the scroll speed.
 */
public class ParallaxScrollView extends ScrollView {

	private ImageView parallaxImage;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImage(ImageView image) {
		parallaxImage = image;
		// Applies the current offset at once, so an image set after scrolling starts in place; for
		// example, scrollY 200 gives a translation of 100.
		image.setTranslationY(getScrollY() / 2f);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (parallaxImage != null)
			parallaxImage.setTranslationY(t / 2f);
	}
}
