/*
 * Lists topics in pages of PAGE_SIZE inside a swipe-to-refresh list and keeps that list consistent
 * while requests are in flight. onActivityCreated wires the adapter, card binder, click and scroll
 * handlers, then calls refresh. refresh clears items and counters and starts loadNextPage, and
 * scrolling near the end asks for the next range. items is shared by the adapter, the binder and
 * the callbacks, and each change is followed by notifyDataSetChanged. Subclasses choose the engine
 * method through listMethod, while loading and generation drop answers meant for an earlier list.
 */
package com.syledor.tapatalkpro.ics.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListManager;
import com.syledor.tapatalkpro.adapter.feed.FeedItemType;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.TopicActionHandler;
import com.syledor.tapatalkpro.view.TopicCardBinder;
import com.syledor.tapatalkpro.view.TopicCardHolder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageCallback;
import com.syledor.tools.net.forum.EngineListener;

import java.util.ArrayList;

/**
 * A forum-home tab that lists topics page by page: the unread topics (FeedItemType.UNREAD, tab
 * 1013), the ones the user took part in (TOPIC, 1014) or the latest (POST, timeline 1016). Cards are drawn by TopicCardBinder;
 * a tap opens the topic, the end of the list loads the next page, the menu marks all read.
 * DiscussionTab and SubforumFragment list their topics the same way.
 */
public class HomeTabFactory extends ForumTab {
    public static final int PAGE_SIZE = 20;

    protected Activity activity;
    protected ForumStatus forumStatus;
    protected final ArrayList<Object> items = new ArrayList<Object>();
    protected ListView listView;
    protected TextView emptyView;
    protected ProgressBar progressBar;
    protected ItemsAdapter itemsAdapter;
    protected TopicCardBinder cardBinder;
    protected ImageCallback cardCallback;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Topics received so far; also the start index of the next page.
     */
    protected int loadedTopics;
    /**
     * Total reported by the server; -1 until a page has arrived, which hasMore treats as more to
     * load.
     */
    protected int totalTopics = -1;
    /**
     * True while a page request is in flight; loadNextPage does nothing until it is cleared.
     */
    protected boolean loading;
    /** Bumped by refresh; answers of an older list are dropped. */
    private int generation;
    private FeedItemType feedType = FeedItemType.UNREAD;

    public static HomeTabFactory newInstance(FeedItemType type, int tabId) {
        HomeTabFactory tab = new HomeTabFactory();
        tab.feedType = type;
        tab.setTabId(tabId);
        return tab;
    }

    /** The list adapter: subforum rows, section titles (String) and topic cards. */
    protected class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns (0 topic, 1 subforum, 2 other), so a
            // recycled row is only handed back to an item of its own kind.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            return item instanceof Topic ? 0 : item instanceof Subforum ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            if (item instanceof Topic) {
                final Topic topic = (Topic) item;
                View card = cardBinder.createOrBindView(convertView, parent, topic, forumStatus);
                // The mark-read icon gets a new listener on each bind, so a recycled card acts on
                // the topic it now shows. The handler is given the card callback, which updates
                // this list when called.
                if (card.getTag() instanceof TopicCardHolder && ((TopicCardHolder) card.getTag()).markReadIcon != null) {
                    ((TopicCardHolder) card.getTag()).markReadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TopicActionHandler(activity, forumStatus, topic, cardCallback).onClick(3);
                        }
                    });
                }
                return card;
            }
            // Rows that are not topics are plain text views, reused when the list passes one back.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            if (item instanceof Subforum) {
                Subforum subforum = (Subforum) item;
                text.setPadding(pad, pad, pad, pad);
                text.setTextSize(16);
                // A star after the name marks a subscribed subforum.
                text.setText(subforum.getName() + (subforum.isSubscribe() ? "  \u2605" : ""));
            } else {
                // Anything else is a section title drawn from its String value, smaller and in
                // capitals, with less padding below.
                text.setPadding(pad, pad, pad, pad / 3);
                text.setTextSize(13);
                text.setAllCaps(true);
                text.setText(String.valueOf(item));
            }
            return text;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's menu methods below are never called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        refreshLayout = new SwipeRefreshLayout(activity);
        FrameLayout root = new FrameLayout(activity);
        refreshLayout.addView(root);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        listView = new ListView(activity);
        // The list, empty view and progress bar are stacked in one frame, so the empty text and
        // the spinner show over the list area.
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(activity);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.threads_no_topics);
        // Hidden at first; it is shown only once a load ends with no items.
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(activity);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return refreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        forumStatus = findForumStatus();
        cardCallback = new ImageCallback() {
            @Override
            public void onResult(Topic topic) {
                // the card's action may have taken the topic out of this list (read, unsubscribed)
                if ((topic.isHomeUnreadTab() && !topic.getNewPost()) || (topic.isHomeSubscribeTab() && !topic.isSubscribe())) {
                    items.remove(topic);
                }
                itemsAdapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                itemsAdapter.notifyDataSetChanged();
            }
        };
        // The binder gets the same items list the adapter reads.
        cardBinder = new TopicCardBinder(activity, items, forumStatus, cardCallback);
        itemsAdapter = new ItemsAdapter();
        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(items.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Loads early, when the last visible row is within two of the end. For example,
                // total 20, first 12 and visible 6 give 18 >= 18, so the next page starts. hasMore
                // and loading stop repeated or useless requests.
                if (total > 0 && first + visible >= total - 2 && hasMore() && !loading) {
                    loadNextPage();
                }
            }
        });
        // Loads the first page. It needs forumStatus from above, or loadNextPage returns without
        // loading.
        refresh();
    }

    /** The forum session of the screen holding this tab. */
    protected ForumStatus findForumStatus() {
        // Order: the sliding-menu screen's own session, then the forum activity's session, then
        // the cache entry for the forum argument's id; null when none applies.
        if (activity instanceof SlidingMenuActivity && ((SlidingMenuActivity) activity).forumStatus != null) {
            return ((SlidingMenuActivity) activity).forumStatus;
        }
        if (activity instanceof BaseForumActivity) {
            return ((BaseForumActivity) activity).getForumStatus();
        }
        TapatalkForum forum = getArguments() == null ? null : (TapatalkForum) getArguments().getSerializable("tapatalkforum");
        return forum == null || forum.getId() == null ? null : ForumStatusCache.getInstance().getStatus(forum.getId());
    }

    protected boolean hasMore() {
        // Example: after an empty or failed page, totalTopics equals loadedTopics, so this turns
        // false and scrolling stops loading.
        return totalTopics < 0 || loadedTopics < totalTopics;
    }

    /** Starts over from the first page. */
    public void refresh() {
        if (refreshLayout != null) {
            // Hides the pull spinner at once; the progress bar shows the load instead.
            refreshLayout.setRefreshing(false);
        }
        // In-flight answers captured the old value and are ignored when they come back.
        generation++;
        // Clears the flag an older request left set; otherwise the new first page would be
        // blocked.
        loading = false;
        items.clear();
        loadedTopics = 0;
        totalTopics = -1;
        if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
        }
        loadNextPage();
    }

    protected void loadNextPage() {
        if (forumStatus == null || loading) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // Example: with 20 loaded, the request is 20..39.
        final int asked = generation;
        requestTopics(loadedTopics, loadedTopics + PAGE_SIZE - 1, new ForumListManager.TopicsCallback() {
            @Override
            public void onTopicsLoaded(ArrayList<Topic> topics, int total) {
                // The check comes before clearing loading, so a stale answer cannot clear the flag
                // of the current request.
                if (asked != generation) {
                    return;
                }
                loading = false;
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                String method = listMethod();
                for (Topic topic : topics) {
                    // Tags each topic with the list it came from; the card callback uses the
                    // unread and subscribe tags to drop topics that no longer fit.
                    topic.setHomeUnreadTab("get_unread_topic".equals(method));
                    topic.setHomeSubscribeTab("get_subscribed_topic".equals(method));
                    topic.setSubForumCard("get_topic".equals(method));
                }
                // An empty page fixes the total at what is loaded, so hasMore ends; otherwise the
                // server's total is used.
                totalTopics = topics.isEmpty() ? loadedTopics : total;
                loadedTopics += topics.size();
                items.addAll(topics);
                itemsAdapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTopicsFailed(String message) {
                if (asked != generation) {
                    return;
                }
                loading = false;
                // A failed page ends paging for this list; a pull to refresh starts it again.
                totalTopics = loadedTopics;
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                // Only a non-empty message is shown; other failures just leave the list as it is.
                if (message != null && message.length() > 0) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The engine method of this list. */
    protected String listMethod() {
        return feedType == FeedItemType.TOPIC ? "get_participated_topic"
                : feedType == FeedItemType.POST ? "get_latest_topic" : "get_unread_topic";
    }

    /** Topics start..end of this list. */
    protected void requestTopics(int start, int end, ForumListManager.TopicsCallback callback) {
        new ForumListManager(forumStatus, activity).loadTopicList(listMethod(), start, end, callback);
    }

    protected void onItemClicked(Object item) {
        if (item instanceof Topic) {
            Topic topic = (Topic) item;
            TopicOpener.openTopic(activity, topic, forumStatus, "forum", "feed", TopicOpener.OPEN_UNREAD);
            // Clears the new-post flag locally, so the card redraws as read without a reload.
            if (topic.getNewPost()) {
                topic.setNewPost(false);
                itemsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (itemsAdapter != null) {
            // Redraws the rows so changes made to the shared topic objects while the fragment was
            // paused show.
            itemsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is added only for a signed-in session, and only while this tab is the one the
        // user sees.
        if (forumStatus != null && forumStatus.isLogin() && getUserVisibleHint()) {
            menu.add(0, R.id.threads_menu_mark_read, 90, R.string.threads_mark_forum_read);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same visibility check keeps a hidden tab from handling the item.
        if (item.getItemId() == R.id.threads_menu_mark_read && getUserVisibleHint()) {
            markRead(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** mark_all_as_read for a subforum, or for the whole forum when subforumId is null; then reloads. */
    protected void markRead(String subforumId) {
        new ForumListManager(forumStatus, activity).markForumRead(subforumId, new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (getActivity() == null) {
                    return;
                }
                if (engineResponse != null && engineResponse.isSuccess()) {
                    Toast.makeText(activity, R.string.threads_marked_read, Toast.LENGTH_SHORT).show();
                }
                // Reloads whether or not the request succeeded; only success shows the toast.
                refresh();
            }
        });
    }
}
