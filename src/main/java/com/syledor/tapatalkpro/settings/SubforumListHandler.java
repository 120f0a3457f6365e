package com.syledor.tapatalkpro.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syledor.tapatalkpro.bean.Subforum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows the subforums a search found (msg.obj, an ArrayList of Subforum) in the subforum picker,
 * or its no-result view when there are none. Nothing happens once the picker is gone, or when the
 * search box was emptied meanwhile (the full list is shown then).
 */
public class SubforumListHandler extends Handler {

    private final WeakReference<AllSubforumListActivity> activityRef;

    public SubforumListHandler(AllSubforumListActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<AllSubforumListActivity>(activity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        AllSubforumListActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.adapter == null) {
            return;
        }
        if (activity.searchEdit != null && activity.searchEdit.getText().toString().trim().length() == 0) {
            return;
        }
        ArrayList<Subforum> result = msg.obj instanceof ArrayList ? (ArrayList<Subforum>) msg.obj : null;
        activity.adapter.getItems().clear();
        if (result == null || result.isEmpty()) {
            activity.recyclerView.setVisibility(View.GONE);
            activity.noResultLayout.setVisibility(View.VISIBLE);
        } else {
            activity.noResultLayout.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.adapter.getItems().addAll(result);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
