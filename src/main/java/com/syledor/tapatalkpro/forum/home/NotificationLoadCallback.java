/*
 * Receives NotificationLoader's results for ForumNotifyFragment and writes them into the
 * fragment's adapter, refresh layout and unread bar, checking each for null before use. A load
 * replaces the rows rather than appending to them.
 */
package com.syledor.tapatalkpro.forum.home;

import android.view.View;

import com.syledor.tapatalkpro.action.notification.NotificationLoader;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

/**
 * Puts the loaded notifications into the fragment's list, stops the refresh spinner and shows the
 * mark-read bar while some are unread. A failed load leaves an empty list with its message.
 */
final class NotificationLoadCallback implements NotificationLoader.Callback {
    private final ForumNotifyFragment fragment;

    NotificationLoadCallback(ForumNotifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ForumStatus getForumStatus() {
        return fragment.forumStatus;
    }

    @Override
    public void onNotificationsLoaded(ArrayList<NotificationData> items, int unreadCount) {
        // Without an adapter there is no list to fill, and the spinner and bar are left untouched.
        if (fragment.adapter == null) {
            return;
        }
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(false);
        }
        // The old rows are cleared first so a refresh replaces them; a null or empty result shows
        // the forum_notification empty view instead.
        fragment.adapter.getDataList().clear();
        if (items == null || items.isEmpty()) {
            fragment.adapter.showEmptyView("forum_notification");
        } else {
            fragment.adapter.getDataList().addAll(items);
        }
        fragment.adapter.notifyDataSetChanged();
        if (fragment.unreadLayout != null) {
            // The bar follows the loader's unreadCount, not a scan of the rows: a count of 3 shows
            // it, 0 hides it.
            fragment.unreadLayout.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onNotificationsFailed(String message) {
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(false);
        }
        if (fragment.adapter != null) {
            fragment.adapter.getDataList().clear();
            fragment.adapter.showEmptyView("forum_notification");
            fragment.adapter.notifyDataSetChanged();
        }
        // The toast needs an attached activity and a non-empty message; otherwise only the empty
        // list shows.
        if (fragment.getActivity() != null && !StringUtils.isEmpty(message)) {
            StringUtils.showToast(fragment.getActivity(), message);
        }
    }
}
