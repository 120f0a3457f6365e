/*
 * Runs a paged search in one forum and lists the results in views built in code. onCreate reads
 * the conditions and builds the list, then loadForum finds or opens a session. Once a ForumStatus
 * is known, search() asks for the current page and readResults appends the answer's items as
 * Topics. The scroll listener asks for the next page when the list's end shows. The fields page,
 * total and loading are shared by these steps: loading blocks a second request while one is out,
 * and total stops the paging.
 */
package com.syledor.tapatalkpro.activity.forum;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.AdvancesearchContrast;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import rx.Subscriber;

/**
 * The results of a search in one forum, page by page as the list is scrolled: topics, or posts
 * when the conditions ask for them. Extras: "contrast" (an AdvancesearchContrast: the words, the
 * thread to search in, posts or topics), "search_filters" (a HashMap of further conditions:
 * "searchuser" a user name, "forumid" a subforum, "titleonly" 1), "tapatalk_forum_id" and
 * "data_from". The forum is asked with its XML-RPC "search" method, one struct of conditions
 * (keywords, searchuser, forumid, threadid, titleonly, showposts, page, perpage), which answers
 * {total_topic_num, topics} or {total_post_num, posts}. A tap opens the topic (at the post).
 */
public class SearchActivity extends BaseActivity {
    /**
     * Sent as "perpage" with every request.
     */
    private static final int PER_PAGE = 20;

    private final ArrayList<Topic> results = new ArrayList<>();
    private AdvancesearchContrast contrast;
    private HashMap<String, Object> filters;
    private ForumStatus forumStatus;
    private ResultAdapter adapter;
    private TextView messageView;
    private ProgressBar progress;
    /**
     * The 1-based page of the latest request; lowered again when that request fails.
     */
    private int page = 1;
    /**
     * Stays -1 until the first answer, so the scroll check results.size() < total fails and no
     * extra page is asked for before page 1 arrives.
     */
    private int total = -1;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty contrast, so the fields read later exist.
        contrast = (AdvancesearchContrast) getIntent().getSerializableExtra("contrast");
        if (contrast == null) {
            contrast = new AdvancesearchContrast();
        }
        Object extra = getIntent().getSerializableExtra("search_filters");
        // An extra of any other type is ignored and no further conditions are sent.
        filters = extra instanceof HashMap ? (HashMap<String, Object>) extra : new HashMap<String, Object>();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progress = new ProgressBar(this);
        root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(this, 16.0F);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        adapter = new ResultAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes results directly, because the adapter shows one row per
                // result with no header.
                Topic topic = results.get(position);
                TopicOpener.openTopic(SearchActivity.this, topic, forumStatus, "search", "search",
                        contrast.SHOWPOSTS ? TopicOpener.OPEN_POST : TopicOpener.OPEN_UNREAD);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int count) {
                // For example, with 20 results, total 45 and rows 15 to 19 visible: 15 + 5 >= 20,
                // nothing is loading and 20 < 45, so page becomes 2 before search() reads it.
                if (count > 0 && first + visible >= count && !loading && results.size() < total) {
                    page++;
                    search();
                }
            }
        });
        // Height 0 with weight 1 lets the list take the space left under the progress bar and
        // message.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity.withToolbar(this, root);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(contrast.KEYWORD == null ? "" : contrast.KEYWORD);
        }
        loadForum(getIntent().getSerializableExtra("tapatalk_forum_id"));
    }

    /** The forum's session: the one in use, else the stored forum is logged in first. */
    private void loadForum(Object forumId) {
        // The id may arrive as a Number or as text; anything else is converted through its string
        // form.
        int fid = forumId instanceof Number ? ((Number) forumId).intValue() : StringUtils.toInt(String.valueOf(forumId));
        ForumStatus status = ForumStatusCache.getInstance().getStatus(fid);
        // A session already in the cache is reused and the search starts at once.
        if (status != null) {
            forumStatus = status;
            search();
            return;
        }
        // Without a cached session, the forum comes from the intent, else from ForumLoader; with
        // neither, no search is made.
        TapatalkForum forum = (TapatalkForum) getIntent().getSerializableExtra("tapatalkforum");
        if (forum == null) {
            forum = new ForumLoader().getForumById(this, fid);
        }
        if (forum == null) {
            showMessage(getString(R.string.feedsearch_no_results));
            return;
        }
        ForumStatusCache.getInstance().loadStatus(this, forum).compose(this.<ForumStatus>bindToLifecycle())
                .subscribe(new Subscriber<ForumStatus>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // String.valueOf keeps a null message from failing; the screen then shows
                        // "null".
                        showMessage(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(ForumStatus status) {
                        forumStatus = status;
                        search();
                    }
                });
    }

    private void search() {
        loading = true;
        progress.setVisibility(View.VISIBLE);
        HashMap<String, Object> conditions = new HashMap<>();
        // The keywords, and the "searchuser" filter below, are sent as UTF-8 bytes rather than as
        // strings.
        conditions.put("keywords", bytes(contrast.KEYWORD));
        if (!StringUtils.isEmpty(contrast.THREADID)) {
            conditions.put("threadid", contrast.THREADID);
        }
        conditions.put("showposts", contrast.SHOWPOSTS ? 1 : 0);
        // Filters are put after keywords, threadid and showposts, so a filter with the same key
        // replaces them. "page" and "perpage" are put last, so filters cannot change those two.
        for (String key : filters.keySet()) {
            Object value = filters.get(key);
            conditions.put(key, value instanceof String && "searchuser".equals(key) ? bytes((String) value) : value);
        }
        conditions.put("page", page);
        conditions.put("perpage", PER_PAGE);
        ArrayList params = new ArrayList();
        params.add(conditions);
        // The page this request is for, kept for the rollback on failure.
        final int requested = page;
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // An answer that arrives after the screen began closing changes nothing.
                if (isFinishing()) {
                    return;
                }
                loading = false;
                progress.setVisibility(View.GONE);
                Object data = response == null ? null : response.getResponse();
                if (response == null || !response.isSuccess() || !(data instanceof HashMap)) {
                    // Example: page 3 fails, so page goes back to 2 and the next scroll asks for 3
                    // again; a failing page 1 stays 1. loading was already cleared, so that retry
                    // can start.
                    page = Math.max(1, requested - 1);
                    showMessage(response == null || StringUtils.isEmpty(response.getErrorMessage())
                            ? getString(R.string.feedsearch_no_results) : response.getErrorMessage());
                    return;
                }
                readResults((HashMap) data);
            }
        }, forumStatus, this).call("search", params);
    }

    private void readResults(HashMap answer) {
        ParamReader reader = new ParamReader(answer);
        // An answer without "result" counts as success; only an explicit false shows the forum's
        // result_text.
        if (reader.containsKey("result") && !reader.getBoolean("result", Boolean.TRUE)) {
            showMessage(reader.getString("result_text", getString(R.string.feedsearch_no_results)));
            return;
        }
        Object list = contrast.SHOWPOSTS ? answer.get("posts") : answer.get("topics");
        Integer count = reader.getInt(contrast.SHOWPOSTS ? "total_post_num" : "total_topic_num");
        // A missing count gives 0, which stops further paging.
        total = count == null ? 0 : count;
        // Each page's items are appended to the earlier ones; entries that are not maps are
        // skipped.
        if (list instanceof Object[]) {
            for (Object item : (Object[]) list) {
                if (item instanceof HashMap) {
                    results.add(toTopic((HashMap) item));
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The message shows only when no page so far had results; otherwise an earlier message is
        // hidden.
        if (results.isEmpty()) {
            showMessage(getString(R.string.feedsearch_no_results));
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private Topic toTopic(HashMap map) {
        ParamReader item = new ParamReader(map);
        Topic topic = new Topic();
        topic.setId(item.getString("topic_id", ""));
        topic.setTitle(item.getString("topic_title", ""));
        topic.setForumId(item.getString("forum_id", ""));
        topic.setForumName(item.getString("forum_name", ""));
        topic.setPostId(item.getString("post_id", ""));
        topic.setAuthorId(item.getString("post_author_id", ""));
        // The author key depends on the mode, falling back to post_author_name when that key is
        // absent.
        topic.setAuthorName(item.getString(contrast.SHOWPOSTS ? "post_author_name" : "topic_author_name",
                item.getString("post_author_name", "")));
        topic.setShortContent(item.getString("short_content", ""));
        topic.setIconUrl(item.getString("icon_url", ""));
        // Posts use post_time and topics use last_reply_time; when that is not a Date, post_time
        // is tried.
        Object time = map.get(contrast.SHOWPOSTS ? "post_time" : "last_reply_time");
        if (!(time instanceof Date)) {
            time = map.get("post_time");
        }
        // Milliseconds become whole seconds, so 90,500 ms gives 90; 0 means no time, and the
        // adapter then leaves the time out of the row.
        topic.setTimeStamp(time instanceof Date ? ((Date) time).getTime() / 1000L : 0L);
        // The forum is attached only once a session is known.
        if (forumStatus != null) {
            topic.setTapatalkForumId(forumStatus.getForumId());
            topic.setTapatalkForum(forumStatus.tapatalkForum);
        }
        return topic;
    }

    /**
     * Only the message and progress change; rows already listed stay visible.
     */
    private void showMessage(String message) {
        progress.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * A null text becomes an empty array; the catch branch cannot run, since every Java platform
     * supports UTF-8.
     */
    private static byte[] bytes(String text) {
        try {
            return (text == null ? "" : text).getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One TextView per row, built in code; rows reuse a recycled TextView when given one.
     */
    private final class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(SearchActivity.this);
            int padding = DensityUtils.dpToPx(SearchActivity.this, 12.0F);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(ThemeSettings.isLightTheme(SearchActivity.this) ? 0xFF222222 : 0xFFEEEEEE);
            Topic topic = results.get(position);
            String time = topic.getTimeStamp() > 0 ? StringUtils.formatTime(SearchActivity.this, topic.getTimeStamp()) : "";
            // The row holds the title, then "author · forum · time", then the short content when
            // present.
            row.setText(topic.getTitle() + "\n" + topic.getAuthorName() + " \u00b7 " + topic.getForumName()
                    + (time.length() > 0 ? " \u00b7 " + time : "")
                    + (StringUtils.isEmpty(topic.getShortContent()) ? "" : "\n" + topic.getShortContent()));
            return row;
        }
    }
}
