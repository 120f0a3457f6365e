package com.syledor.tools.base;

import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syledor.tapatalkpro.bean.RequestParams;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.subjects.BehaviorSubject;

/**
 * Base of every screen. It owns the toolbar that serves as the support action bar, resets that bar
 * to the plain themed look when a fragment asks for it, gives Rx streams an end through
 * {@link #bindToLifecycle()}, and receives the app's EventBus events between onCreate and
 * onDestroy through {@link #onEvent(RequestParams)}.
 */
public class BaseActivity extends AppCompatActivity {

    /** Replays the latest lifecycle event to late subscribers, which bindToLifecycle relies on. */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    private Toolbar toolbar;
    private GestureDetectorCompat touchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Teardown events go out before the super call, so bound streams end while the screen is
        // still intact.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A stream composed with this ends on the event that matches where it subscribed, for example
     * at onPause when it subscribed after onResume, and at onDestroy when it subscribed in onCreate.
     */
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    /**
     * App events posted on the default EventBus arrive here on the main thread. Subclasses override
     * it to react to the event names they care about; the base ignores all of them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestParams params) {
    }

    /**
     * Makes the given view, which must be a support Toolbar, the action bar of this screen and
     * gives it the plain themed look. A view of another type, or null, leaves the screen without a
     * toolbar and returns null.
     */
    public Toolbar setToolbar(View view) {
        if (!(view instanceof Toolbar)) {
            return null;
        }
        toolbar = (Toolbar) view;
        setSupportActionBar(toolbar);
        resetActionBar();
        return toolbar;
    }

    /** The toolbar set through setToolbar, or null when none was set. */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Undoes what a previous screen part did to the action bar: the custom view and subtitle go and
     * the title shows again. Callers then set their own title and up arrow. Nothing happens without
     * an action bar.
     */
    public void resetActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setCustomView(null);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(null);
    }

    /** Shows this drawable as the toolbar's navigation (back) icon; it finishes nothing by itself. */
    public void setNavigationIcon(@DrawableRes int iconRes) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(iconRes);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(iconRes);
        }
    }

    /**
     * Detector for the swipe-back gesture: a fling to the right that starts at the left edge of the
     * screen (the first twentieth of its width) and moves mostly sideways goes back, as the back key
     * does. Screens feed it the touches they don't handle themselves.
     */
    public GestureDetectorCompat getTouchHelper() {
        if (touchHelper == null) {
            touchHelper = new GestureDetectorCompat(this, new SwipeBackListener());
        }
        return touchHelper;
    }

    private final class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            if (start == null || end == null) {
                return false;
            }
            float density = getResources().getDisplayMetrics().density;
            int width = getResources().getDisplayMetrics().widthPixels;
            float dx = end.getRawX() - start.getRawX();
            float dy = Math.abs(end.getRawY() - start.getRawY());
            boolean fromEdge = start.getRawX() <= width / 20f;
            if (fromEdge && dx > 80 * density && dx > 2 * dy && velocityX > 0) {
                onBackPressed();
                return true;
            }
            return false;
        }
    }
}
