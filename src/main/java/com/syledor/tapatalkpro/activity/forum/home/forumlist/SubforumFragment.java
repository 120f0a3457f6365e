/*
 * Lists one subforum on top of HomeTabFactory's paging list. refresh resets the pinned state and
 * lets the base reload, then puts the child subforums, under a header, at the top of items, from
 * the cached tree or a fetch. The base calls requestTopics for each page; for the first page it
 * chains three get_topic requests: announcements, then stickies, added under their own headers,
 * then the normal topics handed to the base's callback. pinned and pinnedLoaded are shared by
 * these calls, so the pinned block is fetched once per refresh.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.syledor.tapatalkpro.action.forum.ForumSubscribeAction;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.ics.home.HomeTabFactory;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page of one subforum (a tab or SubForumActivity): its child subforums, then its
 * announcements and sticky topics, then its topics page by page. The menu starts a new topic,
 * subscribes the subforum and marks it read.
 */
public class SubforumFragment extends HomeTabFactory {
    private Subforum subforum;
    /**
     * Announcements followed by stickies, collected once per refresh; pinnedLoaded stays false
     * until that chain finishes.
     */
    private ArrayList<Topic> pinned = new ArrayList<Topic>();
    private boolean pinnedLoaded;

    public static SubforumFragment newInstance(Subforum subforum, TapatalkForum forum) {
        SubforumFragment fragment = new SubforumFragment();
        Bundle args = new Bundle();
        args.putSerializable("subforum", subforum);
        args.putSerializable("tapatalkforum", forum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subforum = (Subforum) getArguments().getSerializable("subforum");
    }

    @Override
    public void refresh() {
        // Cleared before super.refresh so that the first page request fetches the pinned topics
        // again.
        pinnedLoaded = false;
        pinned.clear();
        super.refresh();
        // Children are added after the base refresh, so they sit at the top of the reloaded list.
        showChildren();
    }

    /** Child subforums at the top, from the forum's subforum tree (fetched when not known yet). */
    private void showChildren() {
        if (forumStatus == null || subforum == null) {
            return;
        }
        // A cached tree, keyed by parent subforum id, is used directly; without one, the whole
        // tree is fetched.
        HashMap<String, ArrayList<Subforum>> tree = ForumSubscribeAction.getTree(forumStatus.getForumId());
        if (tree != null) {
            addChildren(tree);
            return;
        }
        new ForumSubscribeAction(activity).load(forumStatus, true, new ForumSubscribeAction.SubforumsCallback() {
            @Override
            public void onSubforumsLoaded(ArrayList<Subforum> all, HashMap<String, ArrayList<Subforum>> children) {
                // The fetch can finish after the fragment is detached, and then nothing is added.
                if (getActivity() != null) {
                    addChildren(children);
                }
            }

            @Override
            public void onSubforumsFailed(String message) {
            }
        });
    }

    private void addChildren(HashMap<String, ArrayList<Subforum>> tree) {
        ArrayList<Subforum> children = tree.get(subforum.getSubforumId());
        // Skips when there are no children or the first child is already listed, so repeated calls
        // don't add the block twice.
        if (children == null || children.isEmpty() || items.contains(children.get(0))) {
            return;
        }
        ArrayList<Object> head = new ArrayList<Object>();
        head.add(getString(R.string.threads_subforums));
        head.addAll(children);
        // Goes in at index 0, ahead of any loaded topics; e.g. two children add three rows: the
        // header and both subforums.
        items.addAll(0, head);
        itemsAdapter.notifyDataSetChanged();
        emptyView.setVisibility(android.view.View.GONE);
    }

    /**
     * First page: announcements (get_topic mode ANN) and stickies (TOP) go first, then the
     * topics; later pages: topics only.
     */
    @Override
    protected void requestTopics(final int start, final int end, final ForumListManager.TopicsCallback callback) {
        final ForumListManager manager = new ForumListManager(forumStatus, activity);
        // A subforum that only holds subforums has no topics, so an empty page with total 0 is
        // reported without a request.
        if (subforum.isSubOnly()) {
            callback.onTopicsLoaded(new ArrayList<Topic>(), 0);
            return;
        }
        // Only the first page of a refresh fetches pinned topics; later pages go straight to
        // normal topics.
        if (pinnedLoaded || start > 0) {
            manager.loadSubforumTopics(subforum.getSubforumId(), start, end, "", callback);
            return;
        }
        // Asks for rows 0 to 9 of announcements and then rows 0 to 19 of stickies; a failure at
        // either step counts as an empty result, so the normal topics still load.
        manager.loadSubforumTopics(subforum.getSubforumId(), 0, 9, "ANN", new ForumListManager.TopicsCallback() {
            @Override
            public void onTopicsLoaded(final ArrayList<Topic> announcements, int total) {
                manager.loadSubforumTopics(subforum.getSubforumId(), 0, 19, "TOP", new ForumListManager.TopicsCallback() {
                    @Override
                    public void onTopicsLoaded(ArrayList<Topic> stickies, int total) {
                        pinnedLoaded = true;
                        pinned.addAll(announcements);
                        // Pinned topics are flagged as subforum cards before they are listed.
                        pinned.addAll(stickies);
                        for (Topic topic : pinned) {
                            topic.setSubForumCard(true);
                        }
                        if (getActivity() != null && !pinned.isEmpty()) {
                            // The sticky header and the pinned topics go at the current end of
                            // items, after any child subforums; the "topics" header follows, so
                            // the normal page that the callback appends lands under it.
                            int at = items.size();
                            items.add(at, getString(R.string.threads_sticky));
                            items.addAll(at + 1, pinned);
                            items.add(getString(R.string.threads_topics));
                        }
                        // The requested page loads only after the pinned block, which keeps the
                        // order announcements, stickies, topics.
                        manager.loadSubforumTopics(subforum.getSubforumId(), start, end, "", callback);
                    }

                    @Override
                    public void onTopicsFailed(String message) {
                        // A failed sticky request goes down the success path with no stickies,
                        // which still sets pinnedLoaded and loads the page.
                        onTopicsLoaded(new ArrayList<Topic>(), 0);
                    }
                });
            }

            @Override
            public void onTopicsFailed(String message) {
                // Likewise, a failed announcements request carries on with the stickies.
                onTopicsLoaded(new ArrayList<Topic>(), 0);
            }
        });
    }

    @Override
    protected String listMethod() {
        return "get_topic";
    }

    @Override
    protected void onItemClicked(Object item) {
        if (item instanceof Subforum) {
            new SubforumOpener(activity, forumStatus).open((Subforum) item);
            return;
        }
        super.onItemClicked(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Actions are offered only to logged-in users and only while this page is the visible one,
        // so a hidden tab adds nothing to the shared menu.
        if (forumStatus == null || !forumStatus.isLogin() || subforum == null || !getUserVisibleHint()) {
            return;
        }
        if (!subforum.isSubOnly()) {
            menu.add(0, R.id.threads_menu_new_topic, 80, R.string.threads_new_topic).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, R.id.threads_menu_subscribe, 85, subforum.isSubscribe() ? R.string.threads_unsubscribe : R.string.threads_subscribe);
        menu.add(0, R.id.threads_menu_mark_read, 90, R.string.threads_mark_read);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are ignored while this page is hidden, so a background tab doesn't act on a choice
        // meant for the visible one.
        if (!getUserVisibleHint()) {
            return false;
        }
        if (item.getItemId() == R.id.threads_menu_new_topic) {
            Intent intent = new Intent(activity, CreateTopicActivity.class);
            intent.putExtra("modifytype", CreateTopicActivity.MODE_NEW_TOPIC);
            // The new-topic screen gets the forum id, the subforum id and the subforum itself.
            intent.putExtra("tapatalk_forum_id", forumStatus.getId());
            intent.putExtra("forumid", subforum.getSubforumId());
            intent.putExtra("subforum", subforum);
            startActivityForResult(intent, CreateTopicActivity.REQUEST_NEW_TOPIC);
            return true;
        }
        if (item.getItemId() == R.id.threads_menu_subscribe) {
            if (subforum.isSubscribe()) {
                subforum.unsubsribedForum(activity, forumStatus, subforum, true, null);
            } else {
                subforum.subscribedForum(activity, forumStatus, subforum, null);
            }
            // The menu is rebuilt so the subscribe entry shows the label for the subforum's
            // current state.
            activity.invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.threads_menu_mark_read) {
            markRead(subforum.getSubforumId());
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new topic that was posted successfully reloads the page so it shows up.
        if (requestCode == CreateTopicActivity.REQUEST_NEW_TOPIC && resultCode == android.app.Activity.RESULT_OK) {
            refresh();
        }
    }
}
