/*
 * Extends the support SwipeRefreshLayout in three ways. A pluggable callback can override whether
 * the child counts as scrolled up. Horizontal drags are not intercepted, so children get them.
 * Refresh requests made before the first measure pass are held until then. The constructor moves
 * the progress spinner down by a dimension resource.
 */
package com.syledor.tapatalkpro.ui.HideableToolbar;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.syledor.tapatalksdnmcharge.activity.R;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

	private float downX;
	private int touchSlop;

	private boolean hasMeasured = false;
	private boolean pendingRefreshing = false;

	private CanChildScrollUpCallback canChildScrollUpCallback = null;
	private Context context;

	public MultiSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Touch slop is the platform's minimum movement in pixels before a gesture counts as a
		// drag; horizontal travel is compared against it.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.context = context;
        setProgressViewOffset(false, 0, this.context.getResources().getDimensionPixelOffset(R.dimen.feed_swipe_height));
	}

	public final void resetCallback() {
		canChildScrollUpCallback = null;
	}

	@Override
	public boolean canChildScrollUp() {
		// With no callback set, or after resetCallback, the layout uses SwipeRefreshLayout's own
		// child check.
		return canChildScrollUpCallback != null ? canChildScrollUpCallback.canScrollUp() : super.canChildScrollUp();

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records where the gesture started, so later MOVE events can measure horizontal
			// travel from this point.
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// horizontal drags beyond the touch slop are left to the children
			if (Math.abs(event.getX() - downX) > touchSlop) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!hasMeasured) {
			hasMeasured = true;
			// Applies the last value given to setRefreshing before layout, so setRefreshing(true)
			// called early shows the spinner only now.
			setRefreshing(pendingRefreshing);
		}
	}

	public void setCanChildScrollUp(CanChildScrollUpCallback callback) {
		canChildScrollUpCallback = callback;
	}

	@Override
	public void setRefreshing(boolean pr) {
		// before the first measure the state is only remembered
		if (hasMeasured) {
			super.setRefreshing(pr);
		} else {
			pendingRefreshing = pr;
		}
	}
}
