/*
 * Reacts to each edit of the container's search box: records when and what was typed, toggles the
 * clear button, switches fragments at once and schedules the debounced keyword push that
 * ContainerHandler carries out.
 */
package com.syledor.tapatalkpro.directory.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;

final class SearchTextWatcher implements TextWatcher {

    private WeakReference<TKSearchContainerActivity> activityRef;

    SearchTextWatcher(TKSearchContainerActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        // ContainerHandler compares against this time to drop stale delayed messages.
        activityRef.get().lastInputTime = System.currentTimeMillis();
        // A null editable is stored as an empty query, which on a normal launch brings back the
        // explore fragment.
        activityRef.get().currentQuery = editable == null ? "" : editable.toString();
        if (StringUtils.isEmpty(activityRef.get().currentQuery)) {
            activityRef.get().clearButton.setVisibility(View.GONE);
        } else {
            activityRef.get().clearButton.setVisibility(View.VISIBLE);
        }
        activityRef.get().updateFragment(activityRef.get().currentQuery);
        activityRef.get().searchHandler.sendEmptyMessageDelayed(0, 300);
    }
}
