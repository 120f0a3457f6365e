/*
 * Builds a two-layer view for the More tab: a list of tab titles over a hidden container.
 * onActivityCreated picks the tabs to list and gives them titles. A tap makes open create that
 * tab's fragment, put it in the container as a child fragment, and show the container in place of
 * the list. onReselected switches back while a tab is open. The forum status is read from the host
 * each time, and it is null under any host other than SlidingMenuActivity.
 */
package com.syledor.tapatalkpro.activity.forum.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumListItem;
import com.syledor.tapatalkpro.activity.forum.tab.CustomizationTabBean;
import com.syledor.tapatalkpro.adapter.feed.FeedItemType;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.home.DiscussionTab;
import com.syledor.tapatalkpro.ics.home.HomeTabFactory;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuHelper;

import java.util.ArrayList;

/**
 * The "More" tab: the forum's tabs that are not on the tab strip, as a list; a tap shows that tab
 * here, tapping "More" again goes back to the list.
 */
public class MoreTabFactory extends ForumTab {
    /**
     * tabs holds a copy of the beans given to newInstance; shown holds the listed subset, in the
     * same order as the list rows.
     */
    private ArrayList<CustomizationTabBean> tabs = new ArrayList<CustomizationTabBean>();
    private final ArrayList<CustomizationTabBean> shown = new ArrayList<CustomizationTabBean>();
    private ListView listView;
    private FrameLayout container;
    /**
     * The container is made in code, so it gets a generated id for the child fragment transaction
     * to target.
     */
    private int containerId;

    public static MoreTabFactory newInstance(ArrayList tabs) {
        MoreTabFactory tab = new MoreTabFactory();
        if (tabs != null) {
            tab.tabs = new ArrayList<CustomizationTabBean>(tabs);
        }
        return tab;
    }

    private ForumStatus forumStatus() {
        return getActivity() instanceof SlidingMenuActivity ? ((SlidingMenuActivity) getActivity()).forumStatus : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        listView = new ListView(getActivity());
        root.addView(listView);
        this.container = new FrameLayout(getActivity());
        containerId = View.generateViewId();
        this.container.setId(containerId);
        this.container.setVisibility(View.GONE);
        root.addView(this.container);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ForumStatus forumStatus = forumStatus();
        shown.clear();
        for (CustomizationTabBean tab : tabs) {
            // Normally lists the tabs that are not shown locally, leaving out this tab's own id.
            if (!tab.isShowByLocal() && tab.getTabId() != getTabId()) {
                shown.add(tab);
            }
        }
        // If every tab is shown locally, all tabs except this one are listed instead.
        if (shown.isEmpty()) {
            for (CustomizationTabBean tab : tabs) {
                if (tab.getTabId() != getTabId()) {
                    shown.add(tab);
                }
            }
        }
        ArrayList<String> titles = new ArrayList<String>();
        for (CustomizationTabBean tab : shown) {
            // Without a forum status, the raw tab id is used as the title.
            titles.add(forumStatus == null ? String.valueOf(tab.getTabId()) : SlidingMenuHelper.getTabTitle(getActivity(), forumStatus, tab.getTabId()));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shown and the adapter's titles share indexes, so the row position picks the
                // matching tab.
                open(shown.get(position));
            }
        });
    }

    private void open(CustomizationTabBean bean) {
        ForumStatus forumStatus = forumStatus();
        ForumTab tab;
        // Five ids map to fixed fragments here, three of them HomeTabFactory feeds that differ
        // only by feed type; any other id goes through SlidingMenuHelper, which needs a forum
        // status.
        switch (bean.getTabId()) {
            case 1092:
                tab = DiscussionTab.newInstance(bean.getTabId());
                break;
            case 1013:
                tab = HomeTabFactory.newInstance(FeedItemType.UNREAD, bean.getTabId());
                break;
            case 1014:
                tab = HomeTabFactory.newInstance(FeedItemType.TOPIC, bean.getTabId());
                break;
            case 1016:
                tab = HomeTabFactory.newInstance(FeedItemType.POST, bean.getTabId());
                break;
            case 7003:
                tab = SubforumListItem.newInstance();
                break;
            default:
                tab = forumStatus == null ? null : SlidingMenuHelper.getTabFragment(getActivity(), forumStatus, bean.getTabId());
                break;
        }
        // An id that yields no fragment leaves the list in place.
        if (tab == null) {
            return;
        }
        // replace drops any tab opened before, so the container holds one opened tab at a time.
        getChildFragmentManager().beginTransaction().replace(containerId, tab).commit();
        listView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /** Tapping "More" again: back to the list. */
    @Override
    public void onReselected() {
        // The list comes back, but the opened fragment stays in the container until another tab
        // replaces it; if the list is already showing, the base behaviour runs.
        if (container != null && container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            super.onReselected();
        }
    }
}
