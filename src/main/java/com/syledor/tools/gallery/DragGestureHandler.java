/*
 * Turns raw touch events into drag and fling callbacks on the listener inherited from
 * GestureHandler. A drag begins only once the finger is touchSlop away from the down point. After
 * that, each move reports the delta since the last reported point and moves that point forward.
 * The VelocityTracker is obtained on down, fed on moves and up, and recycled on up or cancel. On
 * up its velocity decides whether a fling is reported. Subclasses override getTouchX and getTouchY
 * to choose which pointer is read.
 */
package com.syledor.tools.gallery;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class DragGestureHandler extends GestureHandler {

	private VelocityTracker velocityTracker;
	private boolean dragging;

	float lastX;
	float lastY;

	final float touchSlop;
	final float minFlingVelocity;

	public DragGestureHandler(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public boolean isInProgress() {
		// A plain drag never reports an ongoing gesture here; ScaleGestureHandler overrides this
		// with its detector's state.
		return false;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);

			lastX = getTouchX(event);
			lastY = getTouchY(event);

			dragging = false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			float x = getTouchX(event);
			float y = getTouchY(event);

			float dx = x - lastX;
			float dy = y - lastY;

			if (!dragging) {
				// lastX and lastY stay at the down point until the slop is crossed, so the
				// distance is measured from there. For example, with slop 8, dx 6 and dy 6 give
				// about 8.49, so dragging starts and this same delta is reported.
				dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
			}

			if (dragging) {
				listener.onDrag(dx, dy);

				lastX = x;
				lastY = y;

				// The tracker is null before any down and after a cancel, so moves arriving then
				// are not tracked.
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (dragging && velocityTracker != null) {
				lastX = getTouchX(event);
				lastY = getTouchY(event);

				// Compute velocity in pixels per second
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);

				final float vX = velocityTracker.getXVelocity();
				final float vY = velocityTracker.getYVelocity();

				// If the velocity reaches minFlingVelocity, perform a fling
				if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
					// The lift point is passed as the start and both velocities are passed
					// negated, opposite to the finger's motion.
					listener.onFling(lastX, lastY, -vX, -vY);
				}
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		}

		// Every event is consumed, including action types not handled above.
		return true;
	}

	float getTouchX(MotionEvent event) {
		return event.getX();
	}

	float getTouchY(MotionEvent event) {
		return event.getY();
	}
}
