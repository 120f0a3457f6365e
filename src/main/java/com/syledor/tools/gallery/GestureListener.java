/*
 * Callbacks for drag deltas, fling start and velocity, and pinch scale with its focus point.
 */
package com.syledor.tools.gallery;

public interface GestureListener {
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float fx, float fy);
}
