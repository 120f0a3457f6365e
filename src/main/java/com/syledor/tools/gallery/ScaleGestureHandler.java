/*
 * Adds pinch zoom to multi-pointer dragging. Each event first goes to a ScaleGestureDetector,
 * which passes the scale factor and focus point to listener.onScale. The event then goes through
 * the drag logic, so a single event can produce both a scale and a drag. isInProgress reports the
 * detector's state.
 */
package com.syledor.tools.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
final class ScaleGestureHandler extends MultiPointerGestureHandler {

	/**
	 * onScale returning true makes the detector treat each reported factor as relative to the
	 * previous callback. onScaleBegin returning true accepts every pinch.
	 */
	private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

		@Override
		public final boolean onScale(ScaleGestureDetector detector) {
			listener.onScale(detector.getScaleFactor(), detector.getFocusX(),
					detector.getFocusY());
			return true;
		}

		@Override
		public final boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public final void onScaleEnd(ScaleGestureDetector detector) {
		}
	};

	private final ScaleGestureDetector scaleDetector;

	public ScaleGestureHandler(Context context) {
		super(context);

		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	@Override
	public final boolean isInProgress() {
		return scaleDetector.isInProgress();
	}

	@Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            // Detector errors are printed so they cannot stop the drag handling below.
            scaleDetector.onTouchEvent(event);
        } catch (Exception e){
            e.printStackTrace();
        }
		return super.onTouchEvent(event);
	}
}
