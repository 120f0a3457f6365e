package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListManager;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

/**
 * The forum home's "Home" tab (2002): the forum's latest topics (engine get_latest_topic), 20 a
 * page, the next page loaded when the list is scrolled to its end; pull down to reload. A tap opens
 * the topic.
 */
public class ForumTopicTabFactory extends ForumTab {

    static final int PAGE = 20;

    private final ArrayList<Topic> topics = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private TopicAdapter adapter;
    private ListView listView;
    private int total = -1;
    private boolean loading;

    public static ForumTopicTabFactory newInstance(int forumId) {
        ForumTopicTabFactory tab = new ForumTopicTabFactory();
        Bundle args = new Bundle();
        args.putInt("forumid", forumId);
        tab.setArguments(args);
        return tab;
    }

    /** The engine method of the list (start, end). */
    protected String listMethod() {
        return "get_latest_topic";
    }

    /** The forum the hosting forum home shows, else the open forum of the id given. */
    protected ForumStatus forumStatus() {
        if (getActivity() instanceof SlidingMenuActivity) {
            return ((SlidingMenuActivity) getActivity()).forumStatus;
        }
        int forumId = getArguments() == null ? 0 : getArguments().getInt("forumid", 0);
        return forumId == 0 ? null : ForumStatusCache.getInstance().getStatus(forumId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout = new SwipeRefreshLayout(inflater.getContext());
        android.widget.FrameLayout frame = new android.widget.FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        emptyView.setPadding(pad, pad, pad, pad);
        frame.addView(listView);
        frame.addView(emptyView);
        listView.setEmptyView(emptyView);
        refreshLayout.addView(frame);
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopic(topics.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int count) {
                if (count > 0 && first + visible >= count && topics.size() < total) {
                    load(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }
        });
        return refreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load(true);
    }

    @Override
    public void onReselected() {
        super.onReselected();
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    final void load(final boolean fresh) {
        ForumStatus forumStatus = forumStatus();
        if (loading || forumStatus == null || getActivity() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        final int start = fresh ? 0 : topics.size();
        new ForumListManager(forumStatus, getActivity()).loadTopicList(listMethod(), start, start + PAGE - 1, new ForumListManager.TopicsCallback() {
            @Override
            public void onTopicsLoaded(ArrayList<Topic> page, int count) {
                loading = false;
                if (refreshLayout == null || isReleased()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (fresh) {
                    topics.clear();
                }
                topics.addAll(page);
                total = page.isEmpty() ? topics.size() : count;
                emptyView.setText(com.syledor.tapatalksdnmcharge.activity.R.string.home_tab_empty);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTopicsFailed(String message) {
                loading = false;
                if (refreshLayout == null || isReleased()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                total = topics.size();
                emptyView.setText(StringUtils.isEmpty(message) ? getString(com.syledor.tapatalksdnmcharge.activity.R.string.network_error) : message);
            }
        });
    }

    private void openTopic(Topic topic) {
        ForumStatus forumStatus = forumStatus();
        if (forumStatus == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ThreadActivity.class);
        intent.putExtra("tapatalk_forum_id", forumStatus.getId());
        intent.putExtra("topic_id", topic.getId());
        startActivity(intent);
    }

    private final class TopicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Topic topic = topics.get(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(topic.getTitle());
            String author = topic.getAuthorName() == null ? "" : topic.getAuthorName();
            String content = topic.getShortContent() == null ? "" : topic.getShortContent();
            ((TextView) row.findViewById(android.R.id.text2)).setText(author + (content.length() > 0 ? " · " + content : ""));
            return row;
        }
    }
}
