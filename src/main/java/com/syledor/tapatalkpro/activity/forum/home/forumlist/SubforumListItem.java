/*
 * Shows the forum's subforum tree as one flat list. refresh clears items and loads the tree
 * through ForumSubscribeAction. Each top-level entry, kept under the key "", is listed; one that
 * only holds subforums becomes a text header with its children under it. hasMore returns false and
 * requestTopics returns an empty page, so the list is filled only by refresh.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.view.View;
import android.widget.AdapterView;

import com.syledor.tapatalkpro.action.forum.ForumSubscribeAction;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.ics.home.HomeTabFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The forum's "subforums" tab: the top of the subforum tree with each category's subforums under
 * it. A tap opens the subforum; a long tap subscribes or unsubscribes it.
 */
public class SubforumListItem extends HomeTabFactory {
    public static SubforumListItem newInstance() {
        return new SubforumListItem();
    }

    @Override
    public void refresh() {
        // The old list is cleared and shown empty at once, before the load finishes.
        items.clear();
        if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
        }
        if (forumStatus == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new ForumSubscribeAction(activity).load(forumStatus, false, new ForumSubscribeAction.SubforumsCallback() {
            @Override
            public void onSubforumsLoaded(ArrayList<Subforum> all, HashMap<String, ArrayList<Subforum>> tree) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                items.clear();
                ArrayList<Subforum> top = tree.get("");
                if (top != null) {
                    for (Subforum category : top) {
                        ArrayList<Subforum> children = tree.get(category.getSubforumId());
                        // e.g. a sub-only category "General" with children A and B becomes three
                        // rows: the text "General", then A and B; a category with topics, or one
                        // without children, stays a single tappable row.
                        if (category.isSubOnly() && children != null && !children.isEmpty()) {
                            items.add(category.getName());
                            items.addAll(children);
                        } else {
                            items.add(category);
                        }
                    }
                }
                itemsAdapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                totalTopics = 0;
            }

            @Override
            public void onSubforumsFailed(String message) {
                // On failure whatever is in items is kept, and the empty view shows only if that
                // is nothing.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = items.get(position);
                // Long taps on header rows, or from a guest, are not consumed, so the list's
                // default handling runs.
                if (!(item instanceof Subforum) || forumStatus == null || !forumStatus.isLogin()) {
                    return false;
                }
                Subforum subforum = (Subforum) item;
                if (subforum.isSubscribe()) {
                    subforum.unsubsribedForum(activity, forumStatus, subforum, true, null);
                } else {
                    subforum.subscribedForum(activity, forumStatus, subforum, null);
                }
                // Rows are redrawn after the subscription call so they show the subforum's flags.
                itemsAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    protected boolean hasMore() {
        return false;
    }

    @Override
    protected void requestTopics(int start, int end, ForumListManager.TopicsCallback callback) {
        callback.onTopicsLoaded(new ArrayList<Topic>(), 0);
    }

    @Override
    protected void onItemClicked(Object item) {
        // Header rows are plain text, so tapping them does nothing.
        if (item instanceof Subforum) {
            new SubforumOpener(activity, forumStatus).open((Subforum) item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new topic posted successfully reloads the tree.
        if (requestCode == CreateTopicActivity.REQUEST_NEW_TOPIC && resultCode == android.app.Activity.RESULT_OK) {
            refresh();
        }
    }
}
