/*
 * Handles the Enter and Search keys in the container's search box: re-sets the typed text as the
 * query, hides the keyboard and drops focus.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

import java.lang.ref.WeakReference;

final class SearchKeyListener implements View.OnKeyListener {

    private WeakReference<TKSearchContainerActivity> activityRef;

    SearchKeyListener(TKSearchContainerActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Once the activity is gone or finishing, every key is consumed.
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
                // setText fires the text watcher again, which schedules the debounced keyword
                // update.
                activityRef.get().setQuery(activityRef.get().searchEdit.getText().toString());
                KeyboardUtil.hideKeyboard((Context) activityRef.get(), activityRef.get().searchEdit);
                activityRef.get().searchEdit.clearFocus();
                break;
        }
        // Returns false even for handled keys, so the view still processes them.
        return false;
    }
}
