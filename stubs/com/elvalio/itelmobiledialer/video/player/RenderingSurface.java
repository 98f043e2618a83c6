/*
 * Stand-in for the video player engine's rendering surface: it draws a short caption for each
 * shown frame where the platform gives a canvas.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

/** The remote video view's surface that players draw on. */
public final class RenderingSurface {

	private final SurfaceHolder holder;
	private final Paint paint = new Paint();

	public RenderingSurface(SurfaceHolder holder) {
		this.holder = holder;
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
	}

	/** Draws the caption of one frame; does nothing while the surface has no canvas. */
	void draw(String caption) {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.DKGRAY);
			canvas.drawText(caption, 16, 40, paint);
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
