/*
 * Tracks one gesture on the camera preview. ACTION_DOWN records the finger's raw screen position
 * and the preview's start position. Moves past the system touch slop turn the gesture into a drag
 * that places the preview by the finger's offset. An ACTION_UP without a drag toggles the
 * activity's preview size by reading its previewSize field and calling the matching setter.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Lets the user drag the local camera preview inside the call screen, and switches it between
 * its medium and small size on a tap.
 */
public class PreviewTouchListener implements View.OnTouchListener {

	private final VideoCallFrameActivity activity;
	private final SurfaceView preview;
	private final RelativeLayout root;
	private final int touchSlop;
	/**
	 * Raw coordinates are used because the preview moves under the finger, and view-local
	 * coordinates would shift with it.
	 */
	private float downX, downY, startX, startY;
	private boolean dragging;

	public PreviewTouchListener(Context context, VideoCallFrameActivity activity, SurfaceView preview, RelativeLayout root) {
		this.activity = activity;
		this.preview = preview;
		this.root = root;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startX = preview.getX();
			startY = preview.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			// Once the slop is passed, dragging stays true until the next down, so later small
			// moves still shift the preview; with a slop of 8, a dx of 10 starts the drag.
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// The preview stays wholly inside the screen's root layout.
				preview.setX(Math.max(0, Math.min(startX + dx, root.getWidth() - preview.getWidth())));
				preview.setY(Math.max(0, Math.min(startY + dy, root.getHeight() - preview.getHeight())));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Any value other than MEDIUM, including null, switches to the medium size.
				if ("MEDIUM".equals(activity.previewSize)) {
					activity.setPreviewSmallSize();
				} else {
					activity.setPreviewMediumSize();
				}
			}
			return true;
		default:
			// Other actions, cancel included, are not consumed.
			return false;
		}
	}
}
