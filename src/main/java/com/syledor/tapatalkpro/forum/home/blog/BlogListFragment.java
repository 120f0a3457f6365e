/*
 * Shows one forum blog post as a list, with pull-to-refresh, a bottom bar holding share, like and
 * liker-count controls, and an options menu for share, open in browser and refresh. Views are
 * bound in onCreateView. onActivityCreated then reads the intent extras, builds the adapter and
 * calls resolveForum. resolveForum gets a ForumStatus in one of three ways: by fetching the
 * config, by taking the host activity's copy, or by first looking the forum up by URL. initForum
 * then creates the BlogListLoader and starts the first loadBlogList, whose callback fills the
 * adapter, sets the footer, and starts the recommended-item and link-card loads that follow.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.ForumListCallback;
import com.syledor.tapatalkpro.action.BlogItemLoader;
import com.syledor.tapatalkpro.action.BlogItemsCallback;
import com.syledor.tapatalkpro.action.ForumConfigAction;
import com.syledor.tapatalkpro.action.ForumStatusCallback;
import com.syledor.tapatalkpro.action.LikeRequester;
import com.syledor.tapatalkpro.action.blog.BlogListCallback;
import com.syledor.tapatalkpro.action.blog.BlogListLoader;
import com.syledor.tapatalkpro.action.card.CardLoader;
import com.syledor.tapatalkpro.action.card.ConversationCardCallback;
import com.syledor.tapatalkpro.ads.AdStatTracker;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.UniversalCardInfo;
import com.syledor.tapatalkpro.bean.PostContentBean;
import com.syledor.tapatalkpro.follow.FollowListActivity;
import com.syledor.tapatalkpro.follow.FollowListType;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.slidingMenu.NavigationBackHelper;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ui.UniversalCardView;
import com.syledor.tapatalkpro.ui.HideableToolbar.CanChildScrollUpCallback;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.ActionNames;
import com.syledor.tapatalkpro.util.LinkOpener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.VisibleImageLoader;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tools.ActionBarSetter;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.analytics.ForumAnalytics;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for clicks on the bottom-bar buttons and for scroll-state changes, which preload images.
 * As ActionBarSetter it sets the title and up navigation.
 */
public final class BlogListFragment extends BaseFragment2 implements View.OnClickListener, AbsListView.OnScrollListener, ActionBarSetter {
    private ImageView likeButton;
    private View shareButton;
    private TextView likerCountView;
    /**
     * Created on the first like tap. After that it holds the like count and liked state that
     * onClick shows in likerCountView.
     */
    private LoginFragmentFactory likes;
    /**
     * Flipped on each like tap. It decides whether the like or the unlike endpoint is called.
     */
    private boolean liked = false;
    /**
     * Read from the intent extra "origin". A value starting with "FromTK-" makes initForum mark
     * the forum opened and apply its tracking id.
     */
    private String origin;
    View bottomBar;
    private String title;
    BlogListAdapter adapter;
    BaseActivity activity;
    /**
     * Passed to the adapter when it is built. The recommended-items callback replaces its contents
     * in place, so the adapter sees the new entries without being rebuilt.
     */
    ArrayList<BlogListItem> blogItems = new ArrayList<>();
    ForumStatus forumStatus;
    private boolean needGetConfig;
    TapatalkForum forum;
    String blogId;
    private String forumUrl;
    /**
     * True from the start of a refresh until the load callback runs. While it is set, refresh only
     * stops the spinner.
     */
    boolean loading;
    private boolean reloading = false;
    /**
     * Parsed from the post's subtitle on each load. Compared against the adapter's item count to
     * decide whether the loading footer stays.
     */
    int totalCount;
    /**
     * Reset to 1 by refresh. A value of 1 makes the load callback clear the adapter's old items
     * first, so the first load and every refresh replace the list rather than append to it.
     */
    int page= 1;
    /**
     * Sent as the perpage request parameter.
     */
    private int perPage = 20;
    private BlogListLoader blogLoader;
    MultiSwipeRefreshLayout swipeRefreshLayout;
    ActionBar actionBar;
    ListView listView;
    View loadingFooter;
    View bigLoading;
    /**
     * Gathers link cards across loads, keyed by link URL, so each card view can find its card by
     * its own link.
     */
    HashMap<String, UniversalCardInfo> linkCardMap = new HashMap<>();
    /**
     * Stops an idle-scroll preload from starting while another one is still running.
     */
    private boolean loadingImages = false;

    /**
     * Fields are set directly rather than through a Bundle. If the host intent carries
     * "tapatalkforum", onActivityCreated later replaces the forum given here.
     */
    public static BlogListFragment newInstance(TapatalkForum forum, String blogId, String title, String forumUrl){
        BlogListFragment blogListFragment = new BlogListFragment();
        blogListFragment.forum = forum;
        blogListFragment.blogId = blogId;
        blogListFragment.title = title;
        blogListFragment.forumUrl = forumUrl;
        return blogListFragment;
    }

    /**
     * Called from the swipe listener and from menu item 0. When a load is already in flight, only
     * the spinner is stopped and that load's callback still applies.
     */
    final void refresh() {
        // Don't refresh it when it's loading
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            reloading = false;
            loading = true;
            page = 1;
            loadBlogList();
        }
    }

    /**
     * Requires forumStatus to be non-null and the adapter and swipeRefreshLayout to exist, so it
     * must run after onActivityCreated has built them. The adapter gets the status before the
     * loader is created and the first load begins.
     */
    final void initForum(){
        if (!StringUtils.isEmpty(origin)) {
            if (origin.startsWith("FromTK-")) {
                StringUtils.markForumOpened(forumStatus.getId());
                if (!StringUtils.isEmpty(forumStatus.tapatalkForum.getPiwikId())) {
                    // The id must be a decimal integer string, because Integer.valueOf throws on
                    // anything else and nothing here catches it.
                    int piwikId = Integer.valueOf(forumStatus.tapatalkForum.getPiwikId());
                    TapatalkApp app = (TapatalkApp) activity.getApplication();
                    app.setPiwikId(piwikId);
                }
            }
        }
        adapter.setForumStatus(forumStatus);
        blogLoader = new BlogListLoader(activity, forumStatus);
        loadBlogList();
        StringUtils.isLikeEnabled();
        ForumAnalytics.trackForumEvent(forumStatus.tapatalkForum, ActionNames.blogAction);
        forumStatus.tapatalkForum.getGa();
        StringUtils.isLikeEnabled();

        // The refresh listener is registered only after blogLoader exists, so a pull cannot reach
        // loadBlogList before the loader has been created.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Three paths. With a forum, and either need_get_config or a host that is not a
     * SlidingMenuActivity, fetch a fresh config. Inside a
     * SlidingMenuActivity, reuse its ForumStatus. With no forum, look it up by URL, then re-enter
     * this method with forum set.
     */
    final void resolveForum(){
        // Example: a forum is set, need_get_config is false and the host is a SlidingMenuActivity.
        // The first branch is skipped and the host's ForumStatus is reused.
        if(forum != null && (needGetConfig || !(activity instanceof SlidingMenuActivity))){
            new ForumConfigAction(getActivity(), forum).getConfig(true, new ForumStatusCallback() {
                @Override
                public final void onForumStatusLoaded(ForumStatus status) {
                    // The status is handed to the cache before the null check. Only a non-null
                    // status goes on to initForum.
                    ForumStatusCache.getInstance().putStatus(status);
                    if (status != null) {
                        forumStatus = status;
                        initForum();
                    }
                }
                @Override
                public void onFailed(String errorMsg) {
                    if(!StringUtils.isEmpty(errorMsg)){
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    // Only a BlogActivity host is closed on failure. Any other host stays on the
                    // big loading view.
                    if (getActivity() instanceof BlogActivity) {
                        getActivity().finish();
                    }
                }
            });
        }else if (activity instanceof SlidingMenuActivity){
            // If the host has no ForumStatus yet, nothing is loaded and the big loading view stays
            // visible.
            forumStatus = ((SlidingMenuActivity) activity).forumStatus;;
            if (forumStatus != null) {
                initForum();
            }
        }else if(forum == null) {
            // Looks the forum up by forumUrl. An empty result does nothing, and only the first
            // match is used.
            new ForumFetcher(activity).fetchByUrl(forumUrl, new ForumListCallback() {
                @Override
                public void onForumsLoaded(ArrayList<TapatalkForum> forumList) {
                    if (forumList.size() > 0) {
                        forum = forumList.get(0);
                        // On re-entry the forum is set, so its config is fetched unless a
                        // SlidingMenuActivity supplies the ForumStatus.
                        resolveForum();
                    }
                }
            });
        }
    }

    /**
     * Builds the request from the forum's CMS URL. For example, a CMS URL "base/cms" with blogId
     * 12 becomes "base/cms/index.php?tapatalk=blog&blog_id=12&perpage=20".
     */
    private void loadBlogList() {
        if(swipeRefreshLayout != null){
            // Swiping is disabled while the request runs. The callback enables it again whether or
            // not content arrived.
            swipeRefreshLayout.setEnabled(false);
        }
        StringBuilder urlBuilder = new StringBuilder();
        String cms_url = forumStatus.getCmsUrl(activity);
        urlBuilder.append(cms_url);
        // A slash is added only when the CMS URL does not already end with one, so the path never
        // gets a double slash.
        if(cms_url != null && !cms_url.endsWith("/")){
            urlBuilder.append("/");
        }
        urlBuilder.append("index.php?tapatalk=blog&")
                .append("blog_id=").append(blogId)
                .append("&perpage=").append(perPage);
        String url = urlBuilder.toString().trim();
        blogLoader.load(url, new BlogListCallback() {
            @Override
            public void onBlogLoaded(final PostContentBean postContent) {
                if(swipeRefreshLayout != null){
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                }

                // Cleared before the null check, so a failed load still lets the next refresh run.
                loading = false;
                // A null result leaves the big loading view up and the list unchanged.
                if(postContent != null){
                    bigLoading.setVisibility(View.GONE);
                    // Clearing before setBlogItem and rebuildItems makes a page-1 load replace the
                    // list instead of appending to it.
                    if(page == 1 && adapter != null) {
                        adapter.getItems().clear();
                    }
                    adapter.setKeyword(postContent.getTitle());
                    adapter.setBlogItem(postContent);
                    // The image-URL value is used as the title only when the fragment is visible
                    // and the current title is non-null but empty.
                    if(isVisible() && actionBar.getTitle() != null && StringUtils.isEmpty(actionBar.getTitle().toString())){
                        actionBar.setTitle(postContent.getImageUrl());
                    }
                    try {
                        // A subtitle that is not a number leaves totalCount at its previous value,
                        // which is 0 before any successful parse.
                        totalCount = Integer.valueOf(postContent.getSubtitle());
                    } catch (NumberFormatException e) {

                    }

                    adapter.rebuildItems();

                    AdStatTracker adStatTracker = new AdStatTracker(activity);
                    adStatTracker.track(forumStatus, "blog_view", "blog", 1);

                    // Example: totalCount 5 with 6 items gives 5 >= 5, so the footer is removed.
                    // With 3 items, 2 >= 5 is false, so the footer is added. An empty list always
                    // removes it.
                    if(adapter.getItems().size() == 0 || adapter.getItems().size() - 1 >= totalCount){
                        // A short blog id keeps the list marked as loading
                        if(!StringUtils.isEmpty(blogId) && blogId.length() < 32){
                            // No more pages are asked (onScroll loads none), so the load is over and refresh() may reload.
                            loading = false;
                        }else{
                            loading = false;
                        }
                        try {
                            // removeFooterView and addFooterView exceptions are swallowed, so a
                            // footer that is absent or already present does not stop the callback.
                            listView.removeFooterView(loadingFooter);
                        } catch (Exception e) {
                        }
                    }
                    else {
                        loading = false;
                        try{
                            listView.addFooterView(loadingFooter);
                        }catch (Exception e){
                        }
                    }
                    // The bottom bar first appears after a successful load, with a background
                    // chosen for the light or dark theme.
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setBackgroundResource(ThemeUtils.selectByTheme(activity, R.drawable.thread_bottom_background, R.drawable.thread_bottom_background_dark));



                    if (StringUtils.shouldLoadImages(activity)){
                        // Posting to the list defers the preload until after the pending layout
                        // pass, so the visible rows reflect the rebuilt items.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                VisibleImageLoader.preloadVisibleImages(activity, adapter.getItems());
                            }
                        });
                    }

                    if (adapter.needsRecommendRefresh()) {
                        BlogItemLoader blogItemLoader = new BlogItemLoader(activity);
                        // The key combines the forum id and the post title, for example "42_My
                        // Post".
                        String id = forumStatus.getId() + "_" + postContent.getTitle();
                        blogItemLoader.load(postContent.getImageUrl(), id, new BlogItemsCallback() {
                            @Override
                            public void onItemsLoaded(List<BlogListItem> blogListItems) {
                                // An empty or null result keeps the current recommended items. A
                                // non-empty one replaces blogItems in place and redraws the list.
                                if (!StringUtils.isEmptyList(blogListItems)) {
                                    blogItems.clear();
                                    blogItems.addAll(blogListItems);
                                    adapter.resetTrendingFlag();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    CardLoader cardLoader = new CardLoader(activity);
                    ConversationCardCallback cardCallback = new ConversationCardCallback() {
                        @Override
                        public void onCardsLoaded(HashMap<String, UniversalCardInfo> map) {
                            if (map != null) {
                                linkCardMap.putAll(map);
                                // If the post already has card views, each one is bound to its
                                // link's card right away. Otherwise, cards for links still
                                // awaiting parsing are stored in the post's card map. Only links
                                // present in the returned map are stored.
                                if (!StringUtils.isEmptyList(postContent.getUniversalCardViews())) {
                                    for (UniversalCardView cardView : postContent.getUniversalCardViews()) {
                                        cardView.bindCard(linkCardMap.get(cardView.getLink()));
                                    }
                                } else if (!StringUtils.isEmptyList(postContent.getNeedParsingLinkList())) {
                                    for (String url : postContent.getNeedParsingLinkList()) {
                                        if (map.containsKey(url)) {
                                            postContent.getUniversalCardsMap().put(url, map.get(url));
                                        }
                                    }
                                }
                            }
                        }
                    };
                    if (postContent != null) {
                        List<PostContentBean> postContentList = new ArrayList<>();
                        postContentList.add(postContent);
                        cardLoader.loadCards(postContentList, cardCallback);
                    }
                }
            }
        });
    }
	
	/**
	 * Does nothing until a ForumStatus exists.
	 */
	private void shareBlog(){
        if (forumStatus != null) {
            Context context = activity;
            boolean isInt = StringUtils.useDirectShareLink();
            String blogUrl = "";
            // Prefers the link stored on the adapter's blog item. When the adapter has no items or
            // that value is empty, it falls back to the CMS URL with ?p=blogId, for example
            // "base/cms/?p=12".
            if (adapter.getItems() != null && adapter.getItems().size() > 0 && !StringUtils.isEmpty(adapter.getBlogItem().getForumId())) {
                blogUrl = adapter.getBlogItem().getForumId();
            } else {
                StringBuilder urlBuilder = new StringBuilder();
                String cms_url = forumStatus.getCmsUrl(context);
                urlBuilder.append(cms_url);
                if (cms_url.endsWith("/"))
                    urlBuilder.append("?p=");
                else
                    urlBuilder.append("/?p=");
                urlBuilder.append(blogId);;
                blogUrl = urlBuilder.toString().trim();
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // Wrap the link in the share redirect unless direct links are used
            if (isInt) {
                intent.putExtra(Intent.EXTRA_TEXT, blogUrl + "\r\n" + title);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, "https://share.example/shareLink?url=" + Uri.encode(blogUrl) + "\r\n" + title);
            }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
    }

    @Override
    public final void setupActionBar(BaseActivity activity) {
        if (activity != null) {
            actionBar = activity.getSupportActionBar();
            actionBar.setTitle(title);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    /**
     * Order matters here. Intent extras are read before resolveForum, and the adapter is built
     * before it because initForum calls adapter.setForumStatus. forumStatus is normally still null
     * when the adapter is constructed.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        if (activity instanceof SlidingMenuActivity){
            NavigationBackHelper.setBackNavigation(activity);
        }
        setupActionBar((BaseActivity) getActivity());

        // The hasExtra check keeps needGetConfig at false when the extra is absent.
        if(getActivity().getIntent().hasExtra("need_get_config")){
            needGetConfig = getActivity().getIntent().getBooleanExtra("need_get_config", false);
        }
        if(getActivity().getIntent().hasExtra("tapatalkforum")){
            forum = (TapatalkForum) getActivity().getIntent().getSerializableExtra("tapatalkforum");
        }

        origin = getActivity().getIntent().getStringExtra("origin");



        swipeRefreshLayout.setColorSchemeResources(ThemeUtils.getHoloColors());
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setOnScrollListener(this);

        // Loading footer for the list
        loadingFooter = new TapaTalkLoading(activity, 1);

        adapter = new BlogListAdapter(activity, forumStatus, blogItems);
		listView.setAdapter(adapter);
		
        if (swipeRefreshLayout != null) {
            int refreshAllOffset = activity.getResources().getDimensionPixelOffset(R.dimen.feed_swipe_height);
            swipeRefreshLayout.setProgressViewOffset(false, 0, refreshAllOffset);
            swipeRefreshLayout.setColorSchemeResources(ThemeUtils.getHoloColors());
            swipeRefreshLayout.setCanChildScrollUp(new CanChildScrollUpCallback() {
                @Override
                public boolean canScrollUp() {
                    // With an empty adapter the child reports that it cannot scroll up, so the
                    // pull-to-refresh gesture is always allowed on an empty list.
                    if (adapter.isEmpty()) {
                        return false;
                    }
                    return ViewCompat.canScrollVertically(listView, -1);
                }
            });
        }
		resolveForum();
        // The buttons were bound in onCreateView. Their listeners are attached only after the
        // forum lookup has been started.
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        likerCountView.setOnClickListener(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int p = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
        if (listView != null)
            listView.setPadding(p, 0, p, 0);
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blog_content_layout, container, false);
        bigLoading = view.findViewById(R.id.big_loading);
        bigLoading.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) view.findViewById(R.id.blog_listView);
        bottomBar = view.findViewById(R.id.bottom_bar);
        likeButton = (ImageView) view.findViewById(R.id.like);
        shareButton = view.findViewById(R.id.share);
        likerCountView = (TextView) view.findViewById(R.id.liker_count);

        StringUtils.isLikeEnabled();
        likerCountView.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // A visible big loading view means no load has succeeded yet, so refresh and open
                // are ignored until one has.
                if(bigLoading.getVisibility() != View.VISIBLE && forumStatus != null) {
                    // The spinner is shown first. If a load is already running, refresh turns it
                    // straight back off.
                    swipeRefreshLayout.setRefreshing(true);
                    refresh();
                }
                break;
            case 44:
                if(bigLoading.getVisibility() != View.VISIBLE && forumStatus != null) {
                    String blogUrl;
                    // Uses the same URL choice as shareBlog, then opens it outside the app.
                    if (adapter != null && adapter.getItems().size() > 0 && !StringUtils.isEmpty(adapter.getBlogItem().getForumId())) {
                        blogUrl = adapter.getBlogItem().getForumId();
                    } else {
                        StringBuilder urlBuilder = new StringBuilder();
                        String cms_url = forumStatus.getCmsUrl(activity);
                        urlBuilder.append(cms_url);
                        if (cms_url.endsWith("/"))
                            urlBuilder.append("?p=");
                        else
                            urlBuilder.append("/?p=");
                        urlBuilder.append(blogId);
                        blogUrl = urlBuilder.toString().trim();
                    }
                    LinkOpener.openExternal(activity, blogUrl);
                }
                break;
            case 46:
                shareBlog();
                break;
            default:
                break;
        }
        return true;
    };

    @Override
    public final void onPause() {
        super.onPause();
		// Stops the spinner and its animation so it is not left running while the fragment is
		// paused.
		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
		}
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if(activity != null) {
            super.onPrepareOptionsMenu(menu);
            menu.removeGroup(2);
            menu.removeGroup(4);
            menu.removeGroup(1);
            menu.removeGroup(0);
            menu.add(0,  46, 0, activity.getString(R.string.action_share));
            menu.add(0,  44, 0, activity.getString(R.string.open_in_broswer));
            menu.add(0,  0, 0, activity.getString(R.string.forumnavigateactivity_menu_refresh));
        }
    };

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (adapter != null) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The flag is set and cleared around a single synchronous preload, so it only
                    // matters if the preload re-enters this listener.
                    if (!loadingImages) {
                        loadingImages = true;
                        VisibleImageLoader.preloadVisibleImages(activity,adapter.getItems());
                        loadingImages = false;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()){
            case R.id.share:
                shareBlog();
                break;
            case R.id.like:
                // The like holder is created lazily. Its state persists across taps for the life
                // of this fragment.
                if (likes == null) {
                    likes = new LoginFragmentFactory();
                }
                String actionUrl;
                if (liked) {
                    liked = false;
                    actionUrl = ForumRequestBuilder.build(activity, "http://apis.example/api/firebase/unlike_blog")
                            + "&fid=" + forumStatus.getForumId() + "&blog_id=" + blogId + "&name=" + Uri.encode(title);
                } else {
                    liked = true;
                    actionUrl = ForumRequestBuilder.build(activity, "http://apis.example/api/firebase/like_blog")
                            + "&fid=" + forumStatus.getForumId() + "&blog_id=" + blogId + "&name=" + Uri.encode(title);
                    TapatalkTracker.getInstance().trackEvent("blog_like", TapatalkTracker.TrackerType.ALL);
                }
                // The count is moved only when the stored state differs from the new one. Example:
                // stored not-liked and now liked gives count + 1, while stored liked and now
                // unliked gives count - 1. setLiked then brings the stored state in line.
                if (likes.isLiked()) {
                    if (!liked) 
                        likes.setCount(likes.getCount() - 1);
                } else {
                    if (liked)
                        likes.setCount(likes.getCount() + 1);
                }
                // Example: a count of 1 shows "1 " plus the singular string, and 2 shows "2 " plus
                // the plural string. A count of 0 hides the view.
                if (likes.getCount() == 0) {
                    likerCountView.setVisibility(View.GONE);
                } else {
                    likerCountView.setVisibility(View.VISIBLE);
                    String likeText = likes.getCount() + " ";
                    likeText +=  (likes.getCount() == 1 )? activity.getString(R.string.like) : activity.getString(R.string.likes);
                    likerCountView.setText(likeText);
                }
                likes.setLiked(liked);
                likeButton.setImageResource((liked) ? R.drawable.blog_liked : R.drawable.blog_like);
                // The request is sent after the icon and count have already been updated, so the
                // screen reflects the tap before any reply arrives.
                LikeRequester.request(activity, actionUrl);
                break;
            case R.id.liker_count:
                // Opens the liker list for this forum and blog only when at least one like has
                // been counted.
                if (likes.getCount() > 0) {   
                    Intent availableForum = new Intent(activity, FollowListActivity.class);
                    availableForum.putExtra("follow_list_type", FollowListType.BLOG_LIKER_LIST);
                    availableForum.putExtra("follow_list_auid", UserSession.getInstance().getAuid());
                    availableForum.putExtra("follow_list_fid", forumStatus.tapatalkForum.getId());
                    availableForum.putExtra("tag_string_blogid", blogId);
                    activity.startActivity(availableForum);
                }
                break;
            default:
                break;
        }
    }
}
