/*
 * Hosts two private-message lists, inbox and outbox, as pages of a tabbed pager, with a button for
 * writing a new message. onCreateView creates both child lists and the fragments list that the
 * pager adapter reads. onActivityCreated then sets up the action bar, button, pager and tabs, and
 * starts a box-info fetch. Its onBoxInfo callback hands the folder ids to the children and
 * refreshes them. forumStatus is shared with the children and kept across recreation through the
 * saved state.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.action.forumpm.PmBoxInfoFetcher;
import com.syledor.tapatalkpro.action.forumpm.BoxInfoCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tools.base.BaseFragment;
import com.syledor.tapatalkpro.ui.ControlScrollViewPager;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.FloatingActionButton;
import com.syledor.tapatalkpro.view.PagerSlidingTabStrip;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ActivityAttachable;
import com.syledor.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class PrivateMessageListFragment extends BaseFragment implements BoxInfoCallback, ActivityAttachable {
    ForumStatus forumStatus;
    public static boolean sFirstLoad = false;
    public PMListFragment inboxFragment, outboxFragment;
    /**
     * Picks which list the refresh item reloads: 0 for the inbox, any other value for the outbox.
     */
    public int currentTab;
    private PagerSlidingTabStrip tabStrip;
    String[] tabTitles;

    private FloatingActionButton newPmButton;
    BaseActivity activity;
    private ActionBar actionBar;
    public ControlScrollViewPager viewPager;
    /**
     * Index 0 is the inbox and 1 the outbox, matching tabTitles; the list is rebuilt on each
     * onCreateView.
     */
    List<Fragment> fragments;

    /**
     * forumStatus is not put into the arguments. After recreation it comes back only through
     * onSaveInstanceState, read in onCreateView and onActivityCreated.
     */
    public static PrivateMessageListFragment newInstance(ForumStatus forumStatus) {
        PrivateMessageListFragment fragment = new PrivateMessageListFragment();
        fragment.forumStatus = forumStatus;
        return fragment;
    }

    /**
     * Keeps the first activity it receives but reapplies the action bar title and up navigation on
     * every call, so it can run again when the fragment is shown after being hidden. A null
     * activity does nothing.
     */
    @Override public void attachActivity(BaseActivity activity) {
        if (activity != null) {
            if (this.activity == null) {
                this.activity = activity;
            }
            if (actionBar == null) {
                actionBar = this.activity.getSupportActionBar();
            }
            this.activity.resetActionBar();
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.PMAdapter_message));
        }

    }

    /**
     * Runs when the box fetch started in onActivityCreated reports the folder ids. Each child gets
     * its folder before it refreshes, and both children already exist because onCreateView runs
     * first.
     */
    @Override public void onBoxInfo(String inBoxId, String outBoxId) {
        inboxFragment.setFolder(inBoxId);
        outboxFragment.setFolder(outBoxId);
        inboxFragment.refresh(false);
        outboxFragment.refresh(false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            forumStatus = (ForumStatus) savedInstanceState.getSerializable("forumstatus");
        }
        setHasOptionsMenu(true);
        activity = (BaseActivity) getActivity();
        actionBar = activity.getSupportActionBar();

        attachActivity(activity);

        tabTitles = new String[] {
                getString(R.string.pm_radio_inbox), getString(R.string.pm_radio_outbox)
        };

        // The new-message button shows only when the forum status allows sending messages; a null
        // status hides it.
        if (forumStatus != null && forumStatus.isCanSendPm()) {
            newPmButton.setVisibility(View.VISIBLE);
        } else {
            newPmButton.setVisibility(View.GONE);
        }

        ThemeUtils.applyFabColors(activity, newPmButton);

        newPmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the compose screen only for a logged-in user, passing 40001, the same
                // value used as the compose menu id.
                if (StringUtils.isLoggedIn(forumStatus)) {
                    CreateMessageActivity.open(activity, forumStatus.getId(), (UserBean) null,
                            40001);
                }
            }
        });

        PmPagerAdapter pagerAdapter = new PmPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setShouldExpand(true);
        // The tab strip is bound after the adapter is set, so it can read the two tab titles.
        tabStrip.setViewPager(viewPager);

        PmBoxInfoFetcher fetcher = new PmBoxInfoFetcher(forumStatus, activity);
        fetcher.setListener(this);
        fetcher.fetchBoxInfo();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any OK result, whatever the request code, reloads the outbox.
        if (resultCode == Activity.RESULT_OK) {
            if (outboxFragment != null) {
                outboxFragment.loadData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox_layout, container, false);
        viewPager = (ControlScrollViewPager) view.findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        newPmButton = (FloatingActionButton) view.findViewById(R.id.fab_new_pm);
        // The children need forumStatus when they are created here, which is before
        // onActivityCreated restores it, so it is also read from the saved state at this point.
        if (forumStatus == null && savedInstanceState != null) {
            forumStatus = (ForumStatus) savedInstanceState.getSerializable("forumstatus");
        }
        fragments = new ArrayList<>();
        inboxFragment = PMListFragment.newInstance(true, forumStatus);
        outboxFragment = PMListFragment.newInstance(false, forumStatus);
        fragments.add(inboxFragment);
        fragments.add(outboxFragment);
        return view;
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reapplies its action bar setup.
        if (hidden == false) {
            attachActivity(activity);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1001:
                // If the chosen list is missing, the item falls through to the superclass handler.
                if (currentTab == 0) {
                    if (inboxFragment != null) {
                        inboxFragment.refresh(true);
                        return true;
                    }
                } else {
                    if (outboxFragment != null) {
                        outboxFragment.refresh(true);
                        return true;
                    }
                }
                break;
            case 40001:
                // Returns true even when nobody is logged in, so the item is consumed without
                // opening anything.
                if (StringUtils.isLoggedIn(forumStatus)) {
                    CreateMessageActivity.open(activity, forumStatus.getId(), (UserBean) null,
                            40001);
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (activity != null) {
            // The refresh item is added in group 0 (Menu.NONE), so removing group 0 first drops
            // the item from the previous call and keeps a single refresh item.
            menu.removeGroup(0);
            MenuItem i = menu.add(Menu.NONE, 1001, 1,
                    activity.getString(R.string.forumnavigateactivity_menu_refresh));
            i.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("forumstatus", forumStatus);
        super.onSaveInstanceState(outState);
    }
}
