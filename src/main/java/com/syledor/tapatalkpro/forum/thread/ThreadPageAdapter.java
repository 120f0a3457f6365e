/*
 * Backs one page of a thread's post list. The constructor registers this adapter with the fragment
 * if it has none yet, then requests one page of posts through PostActionEngine. The success
 * callback updates the pagination's post total, replaces items with the returned posts, and calls
 * ThreadPageHandler directly. Rows are drawn by PostItemRenderer, which uses this adapter as its
 * follow-profile cache. The loading flag stops loadMore from starting overlapping requests, and
 * release stops late callbacks from refilling the list.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.topic.PostActionEngine;
import com.syledor.tapatalkpro.action.topic.TopicActionListener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.view.PostItemRenderer;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list adapter of one page in the older list form of the thread (ThreadFragment): loads its
 * page of posts, renders each with PostItemRenderer, keeps the authors' follow records.
 */
public class ThreadPageAdapter extends BaseAdapter {
    public ThreadFragment2 threadData;
    public ForumStatus forumStatus;
    public ForumStatus loginManager;
    public TapatalkEngine engine;
    public ArrayList<Object> items = new ArrayList<Object>();
    public int clickedPosition = -1;
    public int selectedPosition = -1;
    /**
     * Set when a page request starts and cleared by either callback or by the engine listener;
     * loadMore does nothing while it is true.
     */
    public boolean loading;
    /**
     * Added to each row position to give the post index passed to the renderer; it keeps its
     * default of 0 within this class.
     */
    public int offset;
    public PageInfo pageInfo = new PageInfo();
    /**
     * Both getFollowProfiles and getFollowBeans return this same map.
     */
    private final HashMap<String, ProfilesCheckFollowBean> followProfiles = new HashMap<String, ProfilesCheckFollowBean>();
    private final PostItemRenderer renderer;
    private final Topic topic;
    private final int endPage;
    /**
     * Once set by release, loadPage returns at once, and any callback still pending returns before
     * touching items.
     */
    private boolean released;

    public static class PageInfo {
        public int currentPage;
        public ListView listView;
    }

    /** What a tap on a row offers: the post's action bar. */
    public class MenuView {
        private final PostData post;

        MenuView(PostData post) {
            this.post = post;
        }

        public void showQuickAction(Context context, int position) {
            if (threadData != null) {
                threadData.approvePost(post, false);
            }
        }
    }

    public ThreadPageAdapter(ThreadFragment2 threadData, String url, int startPage, int endPage, Topic topic,
                             boolean pendingAdapterSet, ThreadFragment fragment) {
        this.threadData = threadData;
        this.forumStatus = threadData.forumStatus;
        // Both fields hold the fragment's single ForumStatus object.
        this.loginManager = threadData.forumStatus;
        this.topic = topic;
        this.endPage = endPage;
        this.pageInfo.currentPage = startPage;
        this.engine = new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                setLoading(false);
            }
        }, forumStatus, threadData.activity);
        this.renderer = new PostItemRenderer((BaseActivity) threadData.activity, forumStatus);
        this.renderer.setThreadData(threadData);
        this.renderer.setProfileFollowCache(this);
        // Only the first adapter built for a fragment registers itself; later ones leave the
        // existing one in place.
        if (threadData.adapter == null) {
            threadData.adapter = this;
        }
        // Building the adapter therefore starts a network request straight away.
        loadPage(startPage);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public HashMap<String, ProfilesCheckFollowBean> getFollowProfiles() {
        return followProfiles;
    }

    public HashMap<String, ProfilesCheckFollowBean> getFollowBeans() {
        return followProfiles;
    }

    /** Loads page "page" of the topic into the list (replacing what it showed). */
    public void loadPage(final int page) {
        if (released) {
            return;
        }
        loading = true;
        pageInfo.currentPage = page;
        int perPage = threadData.getPagination().getCountPerPage();
        // Page numbers are zero-based and the end index is inclusive: with 10 per page, page 0
        // asks for 0–9 and page 2 for 20–29.
        new PostActionEngine(forumStatus, threadData.activity).loadPosts(topic.getId(), page * perPage, (page + 1) * perPage - 1,
                new TopicActionListener() {
                    @Override
                    public void onQuotedTopic(Topic loaded, String method) {
                        // Cleared before the released check so the flag never stays set after a
                        // released adapter's request returns.
                        loading = false;
                        if (released) {
                            return;
                        }
                        threadData.getPagination().setTotal_post_num(loaded.getReplyCount());
                        // The new posts replace the list rather than extending it, so each load
                        // shows exactly one page.
                        items.clear();
                        if (loaded.getPostDatas() != null) {
                            for (PostData post : loaded.getPostDatas()) {
                                post.outFragment = threadData;
                                post.mAdapter = ThreadPageAdapter.this;
                                items.add(post);
                            }
                        }
                        // The handler runs synchronously on this thread with a message of what 1
                        // and no target, rather than being queued.
                        new ThreadPageHandler(ThreadPageAdapter.this, page).handleMessage(Message.obtain(null, 1));
                    }

                    @Override
                    public void onFollowChanged(boolean cloudflare, String message, String method) {
                        loading = false;
                        // On failure, items keep the previous page.
                        threadData.showLoadError(message);
                    }
                });
    }

    /** The next page, while there is one. */
    public void loadMore() {
        // The last page loaded is the smaller of endPage and the last zero-based page in the
        // pagination. For example, with endPage 5 and 4 pages in total, the limit is min(5, 3) =
        // 3, so nothing loads once currentPage is 3.
        if (!loading && pageInfo.currentPage < Math.min(endPage, threadData.getPagination().getPageNum() - 1)) {
            loadPage(pageInfo.currentPage + 1);
        }
    }

    public void release() {
        released = true;
        items.clear();
    }

    public MenuView getMenuView(int position) {
        Object item = getItem(position);
        // Returns null for non-post items and, through getItem, for out-of-range positions.
        return item instanceof PostData ? new MenuView((PostData) item) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null here, while getView indexes items directly.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof PostData) {
            // A recycled TextView comes from a non-post row, so it is not handed to the renderer
            // for reuse.
            return renderer.getView(convertView instanceof TextView ? null : convertView, parent, (PostData) item,
                    offset + position, position, topic);
        }
        // Non-post items are shown as their String.valueOf text in a new TextView each time.
        TextView text = new TextView(parent.getContext());
        text.setText(String.valueOf(item));
        return text;
    }
}
