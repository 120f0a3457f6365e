/*
 * Adds a row of filter chips above the inherited topic list and lets the chosen filter pick the
 * engine method the list loads. The chip order follows the FILTER constants, so LABELS, chips and
 * listMethod's cases share one index. The saved filter is read before the inherited start-up runs,
 * so the first page already uses it.
 */
package com.syledor.tapatalkpro.ics.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The "Discussions" tab: one topic list with a filter row, latest (0), unread (1), participated
 * (2) or subscribed (3). The forum home saves selectedFilter when it stops and the tab starts
 * with the saved filter.
 */
public class DiscussionTab extends HomeTabFactory {
    public static final int FILTER_LATEST = 0;
    public static final int FILTER_UNREAD = 1;
    public static final int FILTER_PARTICIPATED = 2;
    public static final int FILTER_SUBSCRIBED = 3;
    /**
     * Indexed by filter constant. Adding a filter means a constant, a label here and a case in
     * listMethod, all at the same position.
     */
    private static final int[] LABELS = {R.string.threads_filter_latest, R.string.threads_filter_unread,
            R.string.threads_filter_participated, R.string.threads_filter_subscribed};

    public int selectedFilter = FILTER_LATEST;
    private final TextView[] chips = new TextView[LABELS.length];

    public static DiscussionTab newInstance(int tabId) {
        DiscussionTab tab = new DiscussionTab();
        tab.setTabId(tabId);
        return tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited swipe-refresh list, placed under the chip bar.
        View list = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < LABELS.length; i++) {
            final int filter = i;
            TextView chip = new TextView(activity);
            chip.setText(LABELS[i]);
            chip.setPadding(pad, pad, pad, pad);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(filter);
                }
            });
            chips[i] = chip;
            bar.addView(chip);
        }
        root.addView(bar);
        // Height 0 with weight 1 lets the list take all the height the chip bar leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set here because reading the saved filter needs the activity and the forum session
        // before super runs; super then sets both again.
        activity = getActivity();
        forumStatus = findForumStatus();
        if (forumStatus != null && forumStatus.tapatalkForum != null) {
            selectedFilter = AppPrefs.getDefaultPrefs(activity)
                    .getInt(AppPrefs.getLastVisitTopicTabKey(forumStatus.tapatalkForum), FILTER_LATEST);
        }
        // A stored value outside 0..3 falls back to latest.
        if (selectedFilter < 0 || selectedFilter >= LABELS.length) {
            selectedFilter = FILTER_LATEST;
        }
        markChips();
        // Must stay last: the inherited onActivityCreated ends by calling refresh, which loads
        // with listMethod and so with selectedFilter.
        super.onActivityCreated(savedInstanceState);
    }

    private void markChips() {
        for (int i = 0; i < chips.length; i++) {
            if (chips[i] != null) {
                chips[i].setAlpha(i == selectedFilter ? 1f : 0.5f);
                chips[i].setSelected(i == selectedFilter);
            }
        }
    }

    public void selectFilter(int filter) {
        // Tapping the current filter does nothing while the list has items; with an empty list it
        // reloads.
        if (filter == selectedFilter && !items.isEmpty()) {
            return;
        }
        selectedFilter = filter;
        markChips();
        refresh();
    }

    @Override
    protected String listMethod() {
        switch (selectedFilter) {
            case FILTER_UNREAD:
                return "get_unread_topic";
            case FILTER_PARTICIPATED:
                return "get_participated_topic";
            case FILTER_SUBSCRIBED:
                return "get_subscribed_topic";
            // Any other value loads the latest topics.
            default:
                return "get_latest_topic";
        }
    }
}
