/*
 * Base for touch handlers that report gestures to listener, which must be set beforehand.
 */
package com.syledor.tools.gallery;

import android.view.MotionEvent;

public abstract class GestureHandler {
	GestureListener listener;

	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract boolean isInProgress();
	
}
