/*
 * Shows one topic as a ViewPager with one ThreadPageFragment per page of posts, with a quick-reply
 * bar beneath it. onActivityCreated reads the intent through loadData. Once a forum status is
 * known, ThreadStatusSubscriber leads to loadPage, which asks the forum for the landing topic;
 * handleTopicAction then sets the counts in the shared TopicController and opens the pager on the
 * computed page. Pages, listeners and callbacks share public state here: the threadCache map of
 * rows per page, the selectedPosts list behind the post action bar, and the progress dialog.
 * Replies from the bar or the composer go through onPostAdded to the last page.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.settings.DisplaySettings;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.action.subscription.TopicSubscriber;
import com.syledor.tapatalkpro.action.topic.PostActionEngine;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumOpener;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicController;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.moderator.ModerateActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.forum.EngineListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hosts one thread: loads the forum status, finds the page to land on (a given post or the first
 * unread), then runs a pager of ThreadPageFragment pages with the page cache they share. Also the
 * quick-reply bar, multi-quote, the post action bar (ThreadActionModeCallback), the breadcrumb and
 * the progress dialog.
 *
 * Intent extras read: tapatalk_forum_id (Integer), topic (Topic) or topic_id, post_id (land on this
 * post), intent_backto, isPublicView.
 */
public class ThreadFragment2 extends Fragment {
    /** Request code of the composer started from this thread (reply, quote, edit). */
    public static final int REQUEST_COMPOSE = CreateTopicActivity.REQUEST_REPLY;

    public BaseForumActivity activity;
    public ForumStatus forumStatus;
    public TapatalkForum tapatalkForum;
    public Topic topic;
    public ArrayList<PostData> posts = new ArrayList<PostData>();
    /** Breadcrumb names; "breadcrumbs" is the same list. */
    public ArrayList<String> breadcrumbNames = new ArrayList<String>();
    /**
     * An alias, not a copy: both names refer to one list, so an add through either is seen through
     * the other. Reassigning either field would break that link.
     */
    public ArrayList<String> breadcrumbs = breadcrumbNames;
    public ArrayList<Subforum> breadcrumbSubforums = new ArrayList<Subforum>();
    /**
     * The same aliasing applies here; openSubforum searches breadcrumbSubforums, so entries added
     * through subforums are found too.
     */
    public ArrayList<Subforum> subforums = breadcrumbSubforums;
    public int breadcrumbIndex;
    public boolean hideBreadcrumb;
    public boolean hideShare;
    public boolean hideExternalActions;
    public boolean isPublicView;
    public boolean quoteDone;
    public boolean scrollToEnd;
    public boolean editorOpened;
    public boolean hideVBQuote;
    public boolean quoteEnabled = true;
    public boolean useTapatalkProfiles;
    /** Shared page cache: "data" = page index → rows, "total_post_num", "last_page". "cache" is the same map. */
    public HashMap threadCache = new HashMap();
    /**
     * cache is the same map as threadCache. loadData puts the "data" map into it before any page
     * is created, and reloadThread relies on that entry being present.
     */
    public HashMap cache = threadCache;
    /** The pager adapter, known under three names. */
    public PagesAdapter pagerAdapter;
    /**
     * Both are assigned together with pagerAdapter in setupPager, and all three stay null until
     * the first topic arrives.
     */
    public PagesAdapter pageAdapter;
    public PagesAdapter fragmentAdapter;
    public ViewPager viewPager;
    /**
     * currentPageIndex and currentPageNum follow the pager's selection. currentPage, startPage and
     * lastPage keep the landing page set by setupPager.
     */
    public int currentPage;
    public int currentPageIndex;
    public int currentPageNum;
    public int lastPage;
    public int startPage;
    public int endPage;
    public String jumpPostId;
    public int intentBackTo;
    public EditText replyEditText;
    public ProgressDialog progressDialog;
    public View contentView;
    /** Posts picked in the action bar; multiSelect and multiSelection are the same selection. */
    public ArrayList<PostData> selectedPosts = new ArrayList<PostData>();
    public MultiSelect multiSelect = new MultiSelect();
    public MultiSelect multiSelection = multiSelect;
    public QuickActionHost quickActionHost = new QuickActionHost();
    public ThreadPageAdapter adapter;

    /**
     * Set by the one-argument constructor; when true, loadPage never asks to land on the first
     * unread post.
     */
    private boolean forceViewThread;
    /**
     * Zero-based landing page computed in handleTopicAction; -1 until a topic has arrived.
     */
    private int targetPage = -1;
    private TopicController threadInfo;
    private View gotoPreviousView;
    private ThreadHandler handler;
    /**
     * While true, getItemPosition makes the pager drop and rebuild its pages; setupPager sets it
     * back to false after one rebuild.
     */
    private boolean recreatePages;

    public class MultiSelect {
        /**
         * Both lists are the fragment's selectedPosts, taken when this inner object is made. The
         * list is only cleared and edited in place, never reassigned, so all three names stay in
         * step.
         */
        public ArrayList<PostData> selectedPosts = ThreadFragment2.this.selectedPosts;
        public ArrayList<PostData> selectedItems = ThreadFragment2.this.selectedPosts;
        public ActionMode actionMode;
        /**
         * While disabled, approvePost ignores taps that would change the selection.
         */
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class QuickActionHost {
        public Context context;
    }

    /** One page of the pager as the listeners see it. */
    public class PageRef {
        final ThreadPageFragment page;

        PageRef(ThreadPageFragment page) {
            this.page = page;
        }

        /** Shows the "previous page" button while this page is shown after paging backward. */
        public void setShowGotoPrevious(boolean show) {
            // The button is built in onCreateView; before that, this call does nothing.
            if (gotoPreviousView != null) {
                gotoPreviousView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        public ThreadAdapter getListAdapter() {
            return page.getAdapter();
        }
    }

    /** Pager of ThreadPageFragment pages, one per page of posts. */
    public class PagesAdapter extends FragmentStatePagerAdapter {
        public final SparseArray<PageRef> pages = new SparseArray<PageRef>();

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ThreadPageFragment page = ThreadPageFragment.newInstance(position);
            page.getArguments().putBoolean("is_entry_page", true);
            page.getArguments().putInt("jump_pos", 0);
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each live page is recorded by position so getPage can reach it. destroyItem removes
            // the entry, so getPage returns null for pages the pager has released.
            Object o = super.instantiateItem(container, position);
            pages.put(position, new PageRef((ThreadPageFragment) o));
            return o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Zero pages until a topic exists and the TopicController has been created, so the
            // pager shows nothing before the first load.
            return topic == null || threadInfo == null ? 0 : getThreadInfo().getPageNum();
        }

        /** After reloadThread the pages are made anew; otherwise they stay. */
        @Override
        public int getItemPosition(Object object) {
            return recreatePages ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles count from 1, while positions count from 0.
            return String.valueOf(position + 1);
        }

        public ThreadPageFragment getPage(int position) {
            PageRef ref = pages.get(position);
            return ref == null ? null : ref.page;
        }

        public PageRef getFragmentAt(int position) {
            return pages.get(position);
        }
    }

    public ThreadFragment2() {
    }

    public ThreadFragment2(boolean forceViewThread) {
        this.forceViewThread = forceViewThread;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // With no status or no topic id the menu stays as the host built it.
        if (forumStatus == null || topic == null || topic.getId() == null) {
            return;
        }
        if (!hideShare) {
            menu.add(0, R.id.threads_menu_share, 10, R.string.threads_share);
        }
        if (forumStatus.isLogin()) {
            // The label shows the opposite of the current subscription state; without a login, a
            // login item takes its place.
            menu.add(0, R.id.threads_menu_subscribe, 11, topic.isSubscribe() ? R.string.threads_unsubscribe : R.string.threads_subscribe);
        } else {
            menu.add(0, R.id.threads_menu_login, 12, R.string.threads_login);
        }
        if (topic.isCanMove()) {
            menu.add(0, R.id.threads_menu_move, 13, R.string.move);
        }
        if (topic.isCanMerge()) {
            menu.add(0, R.id.threads_menu_merge, 14, R.string.moderation_merge_topic);
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.threads_menu_share) {
            new ShareClickListener(this).onClick(null);
            return true;
        }
        if (item.getItemId() == R.id.threads_menu_subscribe) {
            // The subscriber is chosen from the topic's current flag, and the menu is rebuilt so
            // the label can follow.
            if (topic.isSubscribe()) {
                new TopicSubscriber(activity).unsubscribe(forumStatus, topic);
            } else {
                new TopicSubscriber(activity).subscribe(forumStatus, topic);
            }
            activity.invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.threads_menu_login) {
            new LoginClickListener(this).onClick(null);
            return true;
        }
        // Move and merge both open ModerateActivity: select_forum_action 2 for move, 4 for merge.
        // Request code 901 brings the result back to onActivityResult.
        if (item.getItemId() == R.id.threads_menu_move || item.getItemId() == R.id.threads_menu_merge) {
            Intent intent = new Intent(activity, ModerateActivity.class);
            intent.putExtra("tapatalk_forum_id", forumStatus.getId());
            intent.putExtra("select_forum_action", item.getItemId() == R.id.threads_menu_move ? 2 : 4);
            intent.putExtra("topic", topic);
            activity.startActivityForResult(intent, 901);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout pagerFrame = new FrameLayout(context);
        viewPager = new ViewPager(context);
        // The pager needs an id because the pager adapter attaches its page fragments to the
        // container by that id.
        viewPager.setId(View.generateViewId());
        pagerFrame.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button previous = new Button(context);
        previous.setText("\u2039");
        previous.setVisibility(View.GONE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes one page back; on the first page jumpToPage ignores the out-of-range index.
                jumpToPage(viewPager.getCurrentItem() - 1);
            }
        });
        gotoPreviousView = previous;
        pagerFrame.addView(previous, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        root.addView(pagerFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The quick-reply bar: a compose icon, a text field whose click runs
        // LoginRequiredClickListener, and a send button handled by ReplyClickListener.
        LinearLayout replyBar = new LinearLayout(context);
        replyBar.setOrientation(LinearLayout.HORIZONTAL);
        replyBar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView compose = new ImageView(context);
        compose.setImageResource(R.drawable.bubble_reply_dark);
        compose.setContentDescription(context.getString(R.string.QuickAction_Quote));
        compose.setOnClickListener(new SendOrUploadClickListener(this));
        replyBar.addView(compose);
        replyEditText = new EditText(context);
        replyEditText.setOnClickListener(new LoginRequiredClickListener(this));
        replyBar.addView(replyEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText(R.string.threads_send);
        send.setOnClickListener(new ReplyClickListener(this));
        replyBar.addView(send);
        replyBar.setTag("quick_reply_bar");
        root.addView(replyBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = root;
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData must run first: it sets activity, which the progress dialog and the status load
        // below need.
        loadData();
        handler = new ThreadHandler(this);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.connecting_to_server));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                currentPageNum = position;
                // The selected position is also stored in the shared cache as "last_page".
                threadCache.put("last_page", position);
            }
        });
        // A known status starts the load at once. Otherwise the status is loaded on the IO
        // scheduler and delivered on the main thread, and with no forum at all only an error is
        // shown.
        if (forumStatus != null) {
            new ThreadStatusSubscriber(this).onNext(forumStatus);
        } else if (tapatalkForum != null) {
            activity.loadForumStatus(tapatalkForum).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ThreadStatusSubscriber(this));
        } else {
            showLoadError(activity.getString(R.string.forum_error_msg));
        }
    }

    /** Reads the host activity and the intent: forum, topic, the post to land on. */
    public void loadData() {
        activity = (BaseForumActivity) getActivity();
        quickActionHost.context = activity;
        Intent intent = activity.getIntent();
        tapatalkForum = activity.getCurrentForum();
        forumStatus = activity.getForumStatus();
        // When the activity has no status, the cached status for the intent's forum id is used; an
        // extra without a value reads as 0.
        if (forumStatus == null && intent.hasExtra("tapatalk_forum_id")) {
            forumStatus = ForumStatusCache.getInstance().getStatus(intent.getIntExtra("tapatalk_forum_id", 0));
        }
        if (tapatalkForum == null && forumStatus != null) {
            tapatalkForum = forumStatus.tapatalkForum;
        }
        if (topic == null) {
            // A missing or wrongly typed topic extra gives an empty Topic, so later code can call
            // its getters; loadPage then checks for an id.
            topic = intent.getSerializableExtra("topic") instanceof Topic ? (Topic) intent.getSerializableExtra("topic") : new Topic();
        }
        if (topic.getId() == null && intent.getStringExtra("topic_id") != null) {
            topic.setId(intent.getStringExtra("topic_id"));
        }
        jumpPostId = intent.getStringExtra("post_id");
        // An explicit post_id extra wins over the topic's own post id; an empty post id counts as
        // none.
        if (jumpPostId == null && topic.getPostId() != null && topic.getPostId().length() > 0) {
            jumpPostId = topic.getPostId();
        }
        intentBackTo = intent.getIntExtra("intent_backto", 0);
        isPublicView = intent.getBooleanExtra("isPublicView", false);
        // The page rows map is created only once, so loadData running again keeps rows already
        // cached.
        if (!threadCache.containsKey("data")) {
            threadCache.put("data", new HashMap<Integer, ArrayList<Object>>());
        }
    }

    /** Posts per page from the settings (prefernece.postcount), 20 when unset. */
    private int postsPerPage() {
        try {
            // A value that is not numeric throws and falls back to 20, as does a value of zero or
            // less.
            String value = android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("prefernece.postcount", "20");
            int n = Integer.parseInt(value);
            return n > 0 ? n : 20;
        } catch (Exception e) {
            return 20;
        }
    }

    public TopicController getThreadInfo() {
        // Created once, on first use. If first asked before activity is set, it keeps 20 per page
        // for the rest of the fragment's life.
        if (threadInfo == null) {
            threadInfo = new TopicController(activity == null ? 20 : postsPerPage());
        }
        return threadInfo;
    }

    public TopicController getPagination() {
        return getThreadInfo();
    }

    /**
     * The forum status is known (ThreadStatusSubscriber): asks the forum for the topic around the
     * post to land on (or its first unread post), then starts the pager on that page.
     */
    public void loadPage() {
        if (activity == null || forumStatus == null) {
            return;
        }
        // The load needs at least a topic id or a post id to land on.
        if (topic == null || topic.getId() == null && jumpPostId == null) {
            showLoadError(activity.getString(R.string.forum_error_msg));
            return;
        }
        if (activity.getSupportActionBar() != null && topic.getTitle() != null) {
            activity.getSupportActionBar().setTitle(topic.getTitle());
        }
        progressDialog.show();
        // Landing on the first unread post is asked only when the topic has new posts, the
        // fragment was not forced to plain view, and the landing setting is LAND_UNREAD.
        new PostActionEngine(forumStatus, activity).loadTopic(topic.getId(), jumpPostId, getThreadInfo().getCountPerPage(),
                topic.getNewPost() && !forceViewThread && DisplaySettings.getLanding(activity) == DisplaySettings.LAND_UNREAD, new WeakThreadListener(this, (byte) 0));
    }

    /** The landing topic arrived: keep its rights and counts, then open the pager on its page. */
    public static void handleTopicAction(ThreadFragment2 f, Topic loaded, String postId) {
        f.dismissProgress();
        // The requested id is kept, so an answer without an id still carries it.
        String requestedId = f.topic.getId();
        f.topic = loaded;
        if (loaded.getId() == null) {
            loaded.setId(requestedId);
        }
        if (postId != null) {
            loaded.setPostId(postId);
        }
        com.syledor.tapatalkpro.action.HistoryLoader.recordTopic(f.activity, f.tapatalkForum, loaded);
        f.getThreadInfo().setTotal_post_num(loaded.getReplyCount());
        // With no target post and landing set to LAND_LAST, the reply count is the position;
        // otherwise the forum's jump position is used.
        int position = f.jumpPostId == null && DisplaySettings.getLanding(f.activity) == DisplaySettings.LAND_LAST ? loaded.getReplyCount() : loaded.getJumpToposition();
        // The position is 1-based: at 20 per page, position 45 gives (45 - 1) / 20 = 2, the third
        // page, and position 20 gives 0. A position of 0 or less lands on the first page.
        f.targetPage = position > 0 ? (position - 1) / f.getThreadInfo().getCountPerPage() : 0;
        f.threadCache.put("total_post_num", loaded.getReplyCount());
        // The loaded posts replace the list rather than adding to it.
        f.posts.clear();
        if (loaded.getPostDatas() != null) {
            f.posts.addAll(loaded.getPostDatas());
        }
        if (f.activity.getSupportActionBar() != null) {
            f.activity.getSupportActionBar().setTitle(loaded.getTitle());
        }
        f.activity.invalidateOptionsMenu();
        f.setupPager(f.targetPage);
    }

    public static void handleStateAction(ThreadFragment2 f, boolean cloudflare, String message, String method) {
        // The message is shown as a toast; an empty or null message only closes the progress
        // dialog.
        f.dismissProgress();
        f.showLoadError(message);
    }

    private void setupPager(int page) {
        if (pagerAdapter == null) {
            // The first topic creates the adapter. Later calls come from reloadThread, where
            // notifyDataSetChanged with recreatePages set rebuilds every page before the flag is
            // cleared.
            pagerAdapter = new PagesAdapter(getChildFragmentManager());
            pageAdapter = pagerAdapter;
            fragmentAdapter = pagerAdapter;
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
            recreatePages = false;
        }
        startPage = page;
        // endPage is the last page index from the new count, -1 when the count is 0.
        endPage = pagerAdapter.getCount() - 1;
        currentPage = page;
        currentPageIndex = page;
        currentPageNum = page;
        lastPage = page;
        // The jump is not animated, so the pager does not scroll through the pages in between.
        viewPager.setCurrentItem(page, false);
    }

    public String getTargetPostId() {
        return jumpPostId;
    }

    /** The page the thread landed on, -1 before it is known. */
    public int getTargetPage() {
        return targetPage;
    }

    /** The post id the thread was opened for (quotes of that post stay on this screen). */
    public String getPostFilter() {
        return jumpPostId;
    }

    public int getBannerPosition() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public int getScrollPosition() {
        return 0;
    }

    public ThreadPageFragment getCurrentPage() {
        return pagerAdapter == null ? null : pagerAdapter.getPage(viewPager.getCurrentItem());
    }

    /** The page shown now (DownloadProgressHandler refreshes its adapter). */
    public ThreadPageFragment getDataHolder() {
        return getCurrentPage();
    }

    public ThreadAdapter getCurrentAdapter() {
        ThreadPageFragment page = getCurrentPage();
        return page == null ? null : page.getAdapter();
    }

    /** The post the action bar acts on. */
    public PostData getSelectedPostHolder() {
        // With several posts selected, the first one picked is the one acted on.
        return selectedPosts.isEmpty() ? null : selectedPosts.get(0);
    }

    public void jumpToPage(int page) {
        // Indexes outside the current page count are ignored rather than passed to the pager.
        if (pagerAdapter == null || page < 0 || page >= pagerAdapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(page, true);
    }

    public void jumpToLastPage() {
        if (pagerAdapter != null) {
            jumpToPage(pagerAdapter.getCount() - 1);
        }
    }

    /** Drops the cache and loads the thread again from the forum. */
    public void reloadThread() {
        ((HashMap) threadCache.get("data")).clear();
        recreatePages = true;
        loadPage();
    }

    /** Opens a subforum of the breadcrumb, or the forum's category list for "open_categories". */
    public void openSubforum(String subforumId) {
        // "open_categories" opens the forum itself with CLEAR_TOP, returning to its existing
        // screen when that is in the back stack.
        if ("open_categories".equals(subforumId)) {
            if (forumStatus.tapatalkForum != null) {
                forumStatus.tapatalkForum.openTapatalkForum(activity, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            return;
        }
        // Ids are matched against the breadcrumb's subforums; an id with no match does nothing.
        for (Subforum subforum : breadcrumbSubforums) {
            if (subforum.getSubforumId() != null && subforum.getSubforumId().equals(subforumId)) {
                new SubforumOpener(activity, forumStatus).open(subforum);
                return;
            }
        }
    }

    public void showLoadError(String message) {
        dismissProgress();
        if (activity != null && message != null && message.length() > 0) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A tap on a post: approveNow approves it at once (its menu item); otherwise the post is
     * added to or removed from the selection of the post action bar.
     */
    public void approvePost(PostData postData, boolean approveNow) {
        if (approveNow) {
            // Direct approval shows the progress dialog and hands this fragment and the current
            // page's adapter to the post.
            showProgress();
            postData.approvePost(true, this, getCurrentAdapter());
            return;
        }
        if (!multiSelect.isEnabled()) {
            return;
        }
        // A tap on a selected post deselects it; removing the last one closes the action bar.
        if (selectedPosts.contains(postData)) {
            selectedPosts.remove(postData);
            if (selectedPosts.isEmpty() && multiSelect.actionMode != null) {
                multiSelect.actionMode.finish();
                multiSelect.actionMode = null;
            }
        } else {
            selectedPosts.add(postData);
            if (multiSelect.actionMode == null) {
                multiSelect.actionMode = activity.startActionMode(new ActionModeHost(new ThreadActionModeCallback(this, postData)));
                // If the system refuses to start the action mode, the new selection is undone, so
                // no posts stay selected without a bar.
                if (multiSelect.actionMode == null) {
                    selectedPosts.clear();
                }
            }
        }
        ThreadAdapter current = getCurrentAdapter();
        if (current != null) {
            current.notifyDataSetChanged();
        }
        if (multiSelect.actionMode != null && !selectedPosts.isEmpty()) {
            // The subtitle shows the count only with two or more posts, for example "3"; a single
            // post clears it.
            multiSelect.actionMode.setSubtitle(selectedPosts.size() > 1 ? String.valueOf(selectedPosts.size()) : null);
        }
    }

    /** The post action bar; when it closes, the selection ends. */
    private class ActionModeHost implements ActionMode.Callback {
        private final ActionMode.Callback callback;

        ActionModeHost(ActionMode.Callback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
            return callback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
            return callback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
            // Cleared only when it is still this mode, so a newer action mode is not lost.
            if (multiSelect.actionMode == mode) {
                multiSelect.actionMode = null;
            }
            // While quotePosts closes the bar, the selection is left alone; at other times closing
            // the bar ends the selection.
            if (!quoting) {
                selectedPosts.clear();
            }
            ThreadAdapter current = getCurrentAdapter();
            if (current != null) {
                current.notifyDataSetChanged();
            }
        }
    }

    private boolean quoting;

    /** Quotes the selected posts when this post is one of several selected, else only this post. */
    public void quotePosts(PostData postData) {
        // Without the right to reply, nothing is quoted and the selection stays.
        if (topic != null && !topic.isCanReply()) {
            Toast.makeText(activity, R.string.no_permission_to_reply, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<PostData> list = new ArrayList<PostData>();
        // All selected posts are quoted only when the tapped post is among several selected;
        // otherwise only the tapped post is.
        if (selectedPosts.size() > 1 && selectedPosts.contains(postData)) {
            list.addAll(selectedPosts);
        } else {
            list.add(postData);
        }
        selectedPosts.clear();
        // The posts to quote are already copied into list, and quoting is set while the bar closes
        // so onDestroyActionMode skips its own clearing.
        quoting = true;
        if (multiSelect.actionMode != null) {
            multiSelect.actionMode.finish();
            multiSelect.actionMode = null;
        }
        quoting = false;
        quoteDone = false;
        showProgress();
        QuoteBuilder builder = new QuoteBuilder(this, list);
        // QuoteBuilder gets the whole list and is started with the first post's id.
        builder.removePost(list.get(0).getPostId());
    }

    /** Quick reply: reply_post with the bar's text; the new post is added to the last page. */
    public void sendReply() {
        final String text = replyEditText.getText().toString();
        // Text that is empty or only whitespace is not sent.
        if (text.trim().length() == 0) {
            return;
        }
        showProgress();
        // The forum's signature (settings), as the full composer adds it.
        String signature = com.syledor.tapatalkpro.util.SignatureBuilder.getSignature(activity, forumStatus, true);
        // A non-empty signature is appended after a blank line.
        String body = signature == null || signature.length() == 0 ? text : text + "\n\n" + signature;
        new PostActionEngine(forumStatus, activity).replyPost(topic.getForumId(), topic.getId(), "", body, new Object[0], "", new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                hideProgress();
                Object data = response == null ? null : response.getResponse();
                // Failure covers a missing answer, an unsuccessful call, a body that is not a map,
                // and a "result" that is explicitly FALSE. A missing "result" counts as success.
                if (response == null || !response.isSuccess() || !(data instanceof HashMap)
                        || Boolean.FALSE.equals(((HashMap) data).get("result"))) {
                    // The forum's result_text is shown when it comes as bytes; otherwise the
                    // generic forum error is shown.
                    String msg = data instanceof HashMap && ((HashMap) data).get("result_text") instanceof byte[]
                            ? new String((byte[]) ((HashMap) data).get("result_text")) : activity.getString(R.string.forum_error_msg);
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    return;
                }
                replyEditText.setText("");
                try {
                    // Failures while hiding the keyboard are ignored so that the reply is still
                    // added.
                    KeyboardUtil.hideKeyboard(activity, replyEditText);
                } catch (Exception e) {
                }
                onPostAdded((HashMap) data);
            }
        });
    }

    /** A reply reached the forum: shown on the last page (the page is reloaded if not on screen). */
    void onPostAdded(HashMap reply) {
        // The total is raised first, so getPageNum below already counts the new post.
        getThreadInfo().setTotal_post_num(getThreadInfo().getTotal_post_num() + 1);
        int last = getThreadInfo().getPageNum() - 1;
        HashMap data = (HashMap) threadCache.get("data");
        // When the controller reports that the page count changed, the adapter is told so the
        // pager can show a new last page.
        if (pagerAdapter != null && getThreadInfo().isNeedNotifyDataSetChanged()) {
            getThreadInfo().setNeedNotifyDataSetChanged(false);
            pagerAdapter.notifyDataSetChanged();
        }
        ThreadPageFragment page = pagerAdapter == null ? null : pagerAdapter.getPage(last);
        // A live last page with an adapter takes the reply directly, but only if the answer has a
        // post_id.
        if (page != null && page.getAdapter() != null && reply.get("post_id") != null) {
            page.insertQuickReply(reply);
        } else if (data != null) {
            // Otherwise that page's cached rows are dropped, so it loads again from the forum, at
            // once if it is live or later when it is created.
            data.remove(last);
            if (page != null) {
                page.reload();
            }
        }
        // The pager then moves to the last page in either case.
        jumpToLastPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled composer changes nothing.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CreateTopicActivity.REQUEST_REPLY) {
            // When the composer returns the new post as a map, it is added like a quick reply;
            // otherwise the shown page is reloaded.
            if (data != null && data.getSerializableExtra("post") instanceof HashMap) {
                onPostAdded((HashMap) data.getSerializableExtra("post"));
            } else {
                reloadCurrentPage();
            }
        } else if (requestCode == 901 && data != null && data.getSerializableExtra("topic") instanceof Topic) {
            // Moderation returned a topic: that topic is opened and this screen closes.
            TopicOpener.openTopic(activity, (Topic) data.getSerializableExtra("topic"), forumStatus, "moderation", "thread", 0);
            activity.finish();
        } else if (requestCode == CreateTopicActivity.REQUEST_EDIT || requestCode == 901) {
            // An edit, or a moderation result without a topic, reloads only the page on screen.
            reloadCurrentPage();
        } else if (requestCode == 2005) {
            // Request 2005 reloads the whole thread.
            reloadThread();
        }
    }

    private void reloadCurrentPage() {
        ThreadPageFragment page = getCurrentPage();
        if (page != null) {
            page.reload();
        }
    }

    /** Back: closes the action bar and the keyboard. */
    public void handleBackPress() {
        // Closes the action bar, clears the selection even without a bar, closes the dialog, and
        // hides the keyboard; keyboard errors are ignored.
        if (multiSelect.actionMode != null) {
            multiSelect.actionMode.finish();
            multiSelect.actionMode = null;
        }
        selectedPosts.clear();
        dismissProgress();
        try {
            KeyboardUtil.hideKeyboard(activity, replyEditText);
        } catch (Exception e) {
        }
    }

    public void showProgress() {
        // The dialog is shown only on a live, non-finishing activity.
        if (progressDialog != null && activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        dismissProgress();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissQuickAction() {
        if (multiSelect.actionMode != null) {
            multiSelect.actionMode.finish();
            multiSelect.actionMode = null;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before the fragment goes away so it does not outlive its window.
        dismissProgress();
        super.onDestroy();
    }
}
