/*
 * Base fragment that sends each lifecycle callback as a FragmentEvent into a BehaviorSubject,
 * which bindToLifecycle hands to RxLifecycle so streams can end at the matching event. Set-up
 * events are emitted after the super call and teardown events before it. The fragment is also
 * registered on the default EventBus from onCreate to onDestroy. It turns on the options menu and
 * sets the root view's background from the theme once the activity is created.
 */
package com.syledor.tapatalkpro.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import com.syledor.tapatalkpro.activity.forum.ForumActivityCallback;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.subjects.BehaviorSubject;

/**
 * Base fragment that provides RxLifecycle functionality. To bind to
 * the lifecycle of this Fragment, use {@link #bindToLifecycle()}.
 */
public class BaseFragment2 extends Fragment {
    /**
     * Picks the light or dark background color from the theme setting, and does nothing while no
     * view exists.
     */
    public void updateBackground() {
        if (getView()!=null)
            if (ThemeSettings.isLightTheme(getActivity())) {
                getView().setBackgroundResource(R.color.background_gray_l);
            } else {
                getView().setBackgroundResource(R.color.dark_bg_color);
            }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();
        updateBackground();
    }

    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a binding made
     * mid-lifecycle still starts from the current stage.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the host call onPrepareOptionsMenu for this fragment and every subclass.
        setHasOptionsMenu(true);
        // EventBus register requires at least one @Subscribe method, and onEvent below supplies
        // one for every subclass; onDestroy undoes this so the bus stops holding the fragment.
        EventBus.getDefault().register(this);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        // Emitting before super means bound streams stop while the fragment is still intact.
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    /**
     * Runs on the main thread for RequestParams posted on the default bus; the base body does
     * nothing, and a subclass override receives these events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestParams params) {
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (getActivity() instanceof ForumActivityCallback && ((ForumActivityCallback) getActivity()).shouldPrepareMenu()) {
            getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // RxLifecycle maps each event to its closing counterpart: a stream bound after CREATE_VIEW
        // completes at DESTROY_VIEW, and one bound after RESUME completes at PAUSE.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }
}
