package com.syledor.tapatalkpro.byo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import rx.Subscriber;

/**
 * Opens what the link the app was started with resolved to (an Intent of the screen to open), then
 * closes the start screen. A link that can't be resolved only closes it.
 */
public class OpenLinkSubscriber extends Subscriber<Object> {
    private final Activity activity;

    public OpenLinkSubscriber(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object result) {
        if (result instanceof Intent && !activity.isFinishing()) {
            activity.startActivity((Intent) result);
        }
    }

    @Override
    public void onCompleted() {
        activity.finish();
    }

    @Override
    public void onError(Throwable e) {
        Log.w("OpenLinkSubscriber", "link not opened: " + e);
        activity.finish();
    }
}
