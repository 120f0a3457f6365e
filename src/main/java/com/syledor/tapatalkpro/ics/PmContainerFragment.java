/*
 * Hosts two private-message lists in a ViewPager, the inbox at position 0 and the sent box at 1,
 * with two text tabs whose colors follow the selected page. onCreateView binds the views,
 * onActivityCreated takes the forum status from the SlidingMenuActivity, wires the listeners and
 * calls lazyLoad, and loadData creates both PMListFragment pages and the adapter. Refreshes are
 * driven by activity results and by onEvent, which reacts to delete, update and mark events by
 * refreshing, switching tabs or updating one message.
 */
package com.syledor.tapatalkpro.ics;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.directory.ics.ScrollableFragment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.forum.pm.PMListFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.tk.TabPagerAdapter;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.ValueConverter;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.base.BaseFragment;

import java.util.ArrayList;

public final class PmContainerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Created in loadData; it is null until then, which refreshCurrentFragment and onEvent check
     * for.
     */
    public PMListFragment inboxFragment;
    public PMListFragment sendboxFragment;
    private BaseActivity activity;
    private TabPagerAdapter pagerAdapter;
    ViewPager pageContainer;
    private View bottomSheet;
    private View msgBottomSheet;
    private ForumStatus forumStatus;
    /**
     * Pages backing the adapter, in the same order as the pager positions that
     * refreshCurrentFragment and updateTabColors test.
     */
    private ArrayList<ScrollableFragment> pageFragments = new ArrayList<>();
    private TextView inboxTab;
    private TextView sendboxTab;

    public static PmContainerFragment newInstance(int pagerPosition) {
        PmContainerFragment fragment = new PmContainerFragment();
        fragment.setTabId(1093);
        return fragment;
    }

    @Override
    public final void onPageSelected(int position) {
        updateTabColors(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Blue marks the active tab and gray the other; any position other than 0 or 1 leaves both
     * colors unchanged.
     */
    final void updateTabColors(int i) {
        int blue = ThemeUtils.getBlueTextColorInt(this.activity);
        int gray = getResources().getColor(R.color.text_gray_99);
        switch (i) {
            case 0:
                this.inboxTab.setTextColor(blue);
                this.sendboxTab.setTextColor(gray);
                return;
            case 1:
                this.inboxTab.setTextColor(gray);
                this.sendboxTab.setTextColor(blue);
                return;
            default:
                return;
        }
    }

    @Override
    public final void refreshCurrentFragment() {
        // refresh(false) goes only to the page now visible, and only once that page's fragment
        // exists.
        if (this.pageContainer.getCurrentItem() == 0 && this.inboxFragment != null) {
            this.inboxFragment.refresh(false);
        } else if (this.pageContainer.getCurrentItem() == 1 && this.sendboxFragment != null) {
            this.sendboxFragment.refresh(false);
        }
    }

    @Override
    public final void scrollToTop() {
        super.scrollToTop();
        // After the base class handles it, the scroll is forwarded to the ScrollableFragment at
        // the pager's current index.
        if (this.pageFragments != null && this.pageContainer != null && this.pageFragments.get(this.pageContainer.getCurrentItem()) != null) {
            this.pageFragments.get(this.pageContainer.getCurrentItem()).scrollToTop();
        }
    }

    @Override
    public final void loadData() {
        this.inboxFragment = PMListFragment.newInstance(true, this.forumStatus);
        this.sendboxFragment = PMListFragment.newInstance(false, this.forumStatus);
        this.pageFragments.add(this.inboxFragment);
        this.pageFragments.add(this.sendboxFragment);
        // The adapter takes pageFragments in insertion order, so the inbox becomes page 0 and the
        // sent box page 1.
        this.pagerAdapter = new TabPagerAdapter<>(getChildFragmentManager(), this.pageFragments);
        this.pageContainer.setAdapter(this.pagerAdapter);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SlidingMenuActivity; its forumStatus is read here and passed to both
        // lists in loadData.
        this.activity = (SlidingMenuActivity) getActivity();
        this.msgBottomSheet.setBackgroundResource(ThemeUtils.selectByTheme(this.activity, R.drawable.thread_bottom_background, R.drawable.thread_bottom_background_dark));
        this.forumStatus = ((SlidingMenuActivity) this.activity).forumStatus;
        // Marked ready only after the views and forumStatus are in place, ahead of lazyLoad.
        this.isPrepared = true;
        this.pageContainer.addOnPageChangeListener(this);
        this.inboxTab.setOnClickListener(new InboxTabClickListener(this));
        this.sendboxTab.setOnClickListener(new SendboxTabClickListener(this));
        // The pager starts on the inbox, so its tab is highlighted before any page change event
        // arrives.
        updateTabColors(0);
        lazyLoad();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; canceled or other results leave the lists alone.
        if (resultCode == -1) {
            refreshCurrentFragment();
        }
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_container_fg, container, false);
        this.pageContainer = (ViewPager) view.findViewById(R.id.container);
        this.msgBottomSheet = view.findViewById(R.id.msg_bottom_sheet);
        this.bottomSheet = view.findViewById(R.id.bottom_sheet);
        // The shared forum_container_fg layout has two bottom sheets; this container shows the
        // message sheet and hides the general one.
        this.msgBottomSheet.setVisibility(View.VISIBLE);
        this.bottomSheet.setVisibility(View.GONE);
        this.inboxTab = (TextView) view.findViewById(R.id.inbox);
        this.sendboxTab = (TextView) view.findViewById(R.id.sendbox);
        if (ThemeSettings.isLightTheme(getActivity())) {
            this.pageContainer.setBackgroundResource(R.color.background_gray_l);
        } else {
            this.pageContainer.setBackgroundResource(R.color.dark_bg_color);
        }
        return view;
    }

    @Override
    public final void onEvent(RequestParams params) {
        // Events are told apart by the base URL string of the RequestParams.
        switch (params.getBaseUrl()) {
            case "com.syledor.tapatalksdnmcharge.activity|delete_pm":
                // The pageContainer check skips events that arrive before onCreateView has bound
                // the pager.
                if (this.pageContainer != null) {
                    refreshCurrentFragment();
                    return;
                }
                return;
            case "com.syledor.tapatalksdnmcharge.activity|update_pm":
                // Only updates for this forum's id apply: the pager moves to the sent box, the tab
                // colors are set directly instead of waiting for the page listener, and that page
                // is refreshed.
                if (this.forumStatus.getId().equals(params.getIntParam("forumid")) && this.pageContainer != null) {
                    this.pageContainer.setCurrentItem(1);
                    updateTabColors(1);
                    refreshCurrentFragment();
                    return;
                }
                return;
            case "eventNameMarkPmUnread":
                // A missing or unconvertible pm_index falls back to -1, which ends handling; any
                // other index goes to markAsRead on whichever list is visible.
                int pmId = ValueConverter.convert(params.getParams().get("pm_index"), Integer.valueOf(-1));
                if (pmId != -1) {
                    if (this.pageContainer.getCurrentItem() == 0 && this.inboxFragment != null) {
                        this.inboxFragment.markAsRead(pmId);
                        return;
                    } else if (this.pageContainer.getCurrentItem() == 1 && this.sendboxFragment != null) {
                        this.sendboxFragment.markAsRead(pmId);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
