/*
 * Shows a forum's blogs in a paged RecyclerView inside a swipe-refresh layout, and owns the state
 * that the helper classes in this package read and write directly. The first load runs once the
 * views exist and the page is visible, from onActivityCreated or setUserVisibleHint, with
 * initialLoaded guarding it. It draws cached blogs, then either fetches categories, whose
 * CategoryListCallback calls loadCategory(0), or loads page one at once. Each loadCategory builds
 * a URL from page and perPage and hands the answer to BlogListCallback. BlogScrollListener raises
 * page to load more, while refresh and category events reset it to 1, gated by pendingRefresh.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syledor.tapatalkpro.action.BlogClickAction;
import com.syledor.tapatalkpro.action.LikeRequester;
import com.syledor.tapatalkpro.action.blog.BlogListLoader;
import com.syledor.tapatalkpro.action.blog.CategoryListListener;
import com.syledor.tapatalkpro.activity.directory.ics.BaseListFragment;
import com.syledor.tapatalkpro.ads.AdStatTracker;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.ics.slidingMenu.MenuStateListener;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.FeedSettingsFragment;
import com.syledor.tapatalkpro.settings.PushSettingsFragment;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.analytics.ForumAnalytics;
import com.syledor.tools.net.ParamReader;

import java.util.ArrayList;
import java.util.HashMap;

public final class BlogListFragment2
		extends BaseListFragment
		implements OnItemActionListener, MenuStateListener {
	public static BlogListFragment2 newInstance() {
		return new BlogListFragment2();
	}

	MultiSwipeRefreshLayout swipeRefreshLayout;
	RecyclerView recyclerView;
	CustomizeLinearLayoutManager layoutManager;

	/**
	 * Set before each request and cleared by the result callbacks; BlogScrollListener,
	 * BlogRefreshListener and onMenuShow skip their work while it is true.
	 */
	boolean isLoading;
	private BlogListLoader loader;
	ForumStatus forumStatus = null;
	SlidingMenuActivity activity;
	private ActionBar actionBar;
	private String cmsUrl = null;
	private String categoryUrl;
	/**
	 * Page size written into the blogs URL; loadData sets it to 10 or 20 depending on the CMS URL.
	 */
	private int perPage = 10;
	ArrayList<BlogListItem> blogItems;
	private BlogListItem selectedCategoryItem;
	private int categoryId = 0;
	BlogListAdapter2 adapter = null;
	String blogListUrl;
	/**
	 * Cleared by BlogListCallback on an empty later page and set again on any non-empty page;
	 * BlogScrollListener only pages while it is true.
	 */
	boolean hasMore = true;
	private boolean initialLoaded;
	private boolean pushEnabled = true;
	com.syledor.tapatalkpro.data.ForumLoader forumHelper = new com.syledor.tapatalkpro.data.ForumLoader();
	private boolean showInFeed = true;
	/**
	 * True only after BlogListCallback has applied a non-fallback result; refresh() and onEvent
	 * clear it before reloading, so a second request can't start until the first one lands.
	 */
	boolean pendingRefresh;
	CategoryListListener categoryCallback = new CategoryListCallback(this);

	boolean hasCategories;
	/**
	 * One-based number of the page last requested; BlogScrollListener raises it before loading,
	 * and BlogListCallback lowers it again when that page comes back empty.
	 */
	int page = 1;

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater,
	                               @Nullable ViewGroup container,
	                               @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.blogs_twolistview, container, false);
		swipeRefreshLayout = (MultiSwipeRefreshLayout) v;
		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
		return v;
	}

	/**
	 * A CMS URL containing the feed-service host gets pages of 10 and no categories, so page one
	 * loads at once. Any other CMS gets pages of 20 and fetches categories first.
	 */
	private void loadData() {
		if (cmsUrl != null && cmsUrl.contains("rss.feedservice.example")) {
			perPage = 10;
			hasCategories = false;
			showCachedBlogs();
			loadCategory(0);
		} else {
			perPage = 20;
			blogItems = (ArrayList<BlogListItem>) CacheManager.getInstance(activity)
			                                                  .get(categoryUrl);
			// More than one cached category sets hasCategories before the network answer comes,
			// and blogItems starts as a fresh empty list.
			if (blogItems != null && blogItems.size() > 1) {
				hasCategories = true;
				blogItems = new ArrayList<BlogListItem>();
			}
			showCachedBlogs();
			loader.loadCategories(categoryUrl, categoryCallback);
		}
	}

	/**
	 * Draws the cached first page, if there is one, and starts the spinner while the network copy
	 * is fetched. With an empty or missing cache entry nothing changes.
	 */
	private void showCachedBlogs() {
		ArrayList<BlogListItem> blogs = (ArrayList<BlogListItem>) CacheManager.getInstance(
				activity).get(blogListUrl);
		if (!StringUtils.isEmpty(blogs)) {
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(true);
			}
			adapter.clearData();
			adapter.addData(blogs);
			if (forumStatus.tapatalkForum.getSiteType() == 3) {
				adapter.addExtraItems();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps a single slash between the CMS base and the path. For a base ending in "/" with page 2
	 * and perPage 20 the result is base + "index.php?tapatalk=blogs&page=2&perpage=20"; without
	 * the trailing slash, "/" is inserted first.
	 */
	private String buildBlogUrl() {
		String cmsUrl = forumStatus.getCmsUrl(activity);
		if (cmsUrl != null && cmsUrl.endsWith("/")) {
			return cmsUrl + "index.php?tapatalk=blogs" + "&page=" + page + "&perpage=" + perPage;
		} else {
			return cmsUrl + "/index.php?tapatalk=blogs" + "&page=" + page + "&perpage=" + perPage;
		}
	}

	/**
	 * Only action 0 on a blog row opens anything; category, header and other rows in the adapter's
	 * list are ignored. The click is reported before the blog opens.
	 */
	@Override
	public final void onItemClick(int position, int action) {
		if (adapter != null) {
			final Object object = adapter.getDataList().get(position);
			if (action == 0
					&& object instanceof BlogListItem) {
				final BlogListItem item = (BlogListItem) object;
				if (forumStatus.tapatalkForum.getSiteType() == 3) {
					TapatalkTracker tk = TapatalkTracker.getInstance();
					tk.trackEvent("Blog Home : Clicked Card", TapatalkTracker.TrackerType.ALL);
				}
				if (item != null) {
					new BlogClickAction(activity)
							.report(item, forumStatus.getForumId());
					item.openBlog(activity, forumStatus.tapatalkForum,false);
				}
			}
		}
	}

	/**
	 * Restarts at page 1 in the selected category, or in category 0 (all) when none is chosen. A
	 * non-numeric category id is caught, and then nothing loads.
	 */
	@Override
	public final void refresh() {
		if (pendingRefresh) {
			pendingRefresh = false;
			page = 1;
			try {
				if (selectedCategoryItem == null) {
					loadCategory(0);
				} else {
					loadCategory(
							Integer.parseInt(selectedCategoryItem.getCategoryId()));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Category 0 means no filter, so "&category=" is appended only for other ids. Each call also
	 * records an ad stat for the blog page.
	 */
	public final void loadCategory(int categoryId) {
		String url;
		if (categoryId == 0) {
			url = buildBlogUrl();
		} else {
			url = buildBlogUrl() + "&category=" + categoryId;
		}
		if (forumStatus != null && forumStatus.tapatalkForum != null) {
			final AdStatTracker tracker = new AdStatTracker(activity);
			tracker.track(forumStatus, "blog");
		}
		loader.loadBlogs(url, new BlogListCallback(this));
	}

	@Override
	public final void scrollToTop() {
		super.scrollToTop();
		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(0);
		}
	}

	@Override
	public final void stopRefreshing() {
		super.stopRefreshing();
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Turns pull-to-refresh back on unless a load is running. If onMenuHide disabled it, a
	 * synthetic ACTION_DOWN at (0,0) is fed to the layout, and the event is then recycled back to
	 * its pool.
	 */
	@Override
	public final void onMenuShow() {
		if (!isLoading) {
			swipeRefreshLayout.setEnabled(true);
		}
		if (swipeDisabled) {
			swipeDisabled = false;
			long uptimeMillis = SystemClock.uptimeMillis();
			MotionEvent motionEvent = MotionEvent.obtain(uptimeMillis,
					uptimeMillis,
					MotionEvent.ACTION_DOWN, 0, 0, 0);
			swipeRefreshLayout.onTouchEvent(motionEvent);
			motionEvent.recycle();
		}

	}

	/**
	 * Set by onMenuHide and consumed once by the next onMenuShow.
	 */
	boolean swipeDisabled;
	@Override
	public final void onMenuHide() {
		swipeRefreshLayout.setEnabled(false);
		swipeDisabled = true;
	}

	public final int getCategoryId() {
		return categoryId;
	}

	/**
	 * Wires the views, builds the category and cache URLs, and creates the loader and adapter
	 * before any load, because loadData and the callbacks dereference them.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (SlidingMenuActivity) getActivity();
		forumStatus = activity.forumStatus;
		if (activity != null) {
			actionBar = activity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowCustomEnabled(false);
				StringUtils.showHomeAsUp();
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		}
		forumStatus.tapatalkForum.getGa();
		StringUtils.showHomeAsUp();
		ForumAnalytics.trackForumEvent(forumStatus.tapatalkForum, "blog");

		if (forumStatus.tapatalkForum.getSiteType() == 3) {
			TapatalkTracker tk = TapatalkTracker.getInstance();
			tk.trackEvent("Viewed Blog Home", TapatalkTracker.TrackerType.ALL);
		}

		swipeRefreshLayout.setColorSchemeResources(ThemeUtils.getHoloColors());
		swipeRefreshLayout.setCanChildScrollUp(new BlogScrollChecker(this));
		swipeRefreshLayout.setOnRefreshListener(new BlogRefreshListener(this));
		recyclerView
				.addOnScrollListener(new BlogScrollListener(this));
		layoutManager = new CustomizeLinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		if (forumStatus.tapatalkForum != null) {
			cmsUrl = forumStatus.tapatalkForum.getCms_url();
		}

		// categoryUrl is also the cache key that loadData reads for categories, and blogListUrl is
		// the cache key for page one.
		categoryUrl = forumStatus.getCmsUrl(activity) + "/index.php?tapatalk=category";
		blogListUrl = forumStatus.getUrl() + "new_bloglist_data";

		loader = new BlogListLoader(activity, forumStatus);
		adapter = new BlogListAdapter2(activity, forumStatus, this);
		adapter.setCategoryUrl(categoryUrl);
		recyclerView.setAdapter(adapter);
		swipeRefreshLayout.setRefreshing(false);
		// The full-screen loading row stays until a result callback removes it, and while it is
		// present on page 1 BlogScrollListener won't page.
		adapter.addFullScreenLoading();
		// Loads only if the page is already visible; otherwise setUserVisibleHint starts the load
		// later, and initialLoaded keeps it to a single initial load.
		if (getUserVisibleHint() && !isLoading && !initialLoaded) {
			if (forumStatus != null) {
				loadData();
			}
			isLoading = true;
			initialLoaded = true;
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (recyclerView != null) {
			final int margin = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
			recyclerView.setPadding(margin, 0, margin, 0);
		}
	}

	@Override
	public final void onEvent(RequestParams params) {
		if ("com.syledor.tapatalksdnmcharge.activity|update_bloglist".equals(params.getBaseUrl())) {
			HashMap<String, Object> hashMap = params.getParams();
			ParamReader reader = new ParamReader(hashMap);
			selectedCategoryItem = (BlogListItem) hashMap.get("bloglistItem");
			int position = reader.getInt("position");
			// categoryId is kept so that later scroll paging through getCategoryId stays in the
			// chosen category.
			categoryId = StringUtils.toInt(selectedCategoryItem.getCategoryId());
			if (adapter != null) {
				adapter.setSelectedPosition(position);
				adapter.setSelectedCategory(selectedCategoryItem);
				adapter.notifyDataSetChanged();
				BlogListItem item = selectedCategoryItem;
				// The selection is shown at once, but the list reloads only if the previous load
				// has finished, as pendingRefresh records.
				if (pendingRefresh) {
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(true);
					}
					pendingRefresh = false;
					page = 1;
					if (item != null) {
						try {
							loadCategory(Integer.parseInt(item.getCategoryId()));
						} catch (Exception e) {
							// an unparsable category id leaves the list as it is
						}
					}
				}
			}
		} else if ("com.syledor.tapatalksdnmcharge.activity|forum_profile_follow_forum".equals(params.getBaseUrl())) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The blog home's own items (the host adds the forum's): refresh (1001, unless the host offers
	 * it), push notifications, show in feed as the feed setting stands, and unfollow while the forum
	 * is followed, which onOptionsItemSelected handles.
	 */
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		boolean followed = true;
		if (forumStatus != null && activity != null) {
			// Reread on every menu build, defaulting to true when no key is stored for this forum.
			showInFeed = com.syledor.tapatalkpro.util.AppPrefs.getDefaultPrefs(activity).getBoolean(FeedSettingsFragment.PREF_BLOG_PREFIX + forumStatus.getForumId(), true);
			followed = forumHelper.isFollowing(activity, forumStatus.getId());
		}
		if (menu.findItem(1001) == null) {
			menu.add(0, 1001, 0, R.string.feedsearch_menu_refresh);
		}
		menu.add(0, R.id.push_notifications, 0, R.string.feedsearch_menu_push).setCheckable(true).setChecked(pushEnabled);
		menu.add(0, R.id.show_in_feed, 0, R.string.feedsearch_menu_show_in_feed).setCheckable(true).setChecked(showInFeed);
		menu.add(0, R.id.unfollow, 0, R.string.feedsearch_menu_unfollow).setVisible(followed);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The spinner is started here because refresh() only reloads when pendingRefresh is
			// set.
			case 1001:
				if (adapter != null) {
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(true);
					}
					refresh();
				}
				break;

			case R.id.push_notifications: {
				// Turning push off sets notification mode 3 and turning it on subscribes with 3.
				// pushEnabled flips even when the call throws, for example on a non-numeric forum
				// id.
				if (pushEnabled) {
					try {
						PushSettingsFragment.setNotificationMode(
								activity,
								Integer.parseInt(forumStatus.getForumId()),
								forumStatus.getUserId(),
								3);
					} catch (Exception e) {
						e.printStackTrace();
					}
					pushEnabled = false;
				} else {
					try {
						PushSettingsFragment.subscribeForum(
								activity,
								Integer.parseInt(forumStatus.getForumId()),
								forumStatus.getUserId(),
								3);
					} catch (Exception e) {
						e.printStackTrace();
					}
					pushEnabled = true;
				}
				item.setChecked(pushEnabled);
			}

			break;

			case R.id.show_in_feed: {
				// The new value is saved locally, then sent to the server as 1 or 0, with the
				// other three arguments at -1.
				showInFeed = !showInFeed;
				FeedSettingsFragment.setForumFeedEnabled(activity,
						forumStatus.getForumId(), showInFeed);
				item.setChecked(showInFeed);

				final String url = ForumRequestBuilder.buildFeedUrl(
						activity,
						String.valueOf(forumStatus.tapatalkForum.getId()),
						showInFeed ? 1 : 0, -1, -1, -1);
				LikeRequester.request(activity, url, null);
			}

			break;

			case R.id.unfollow: {
				// Only asks for confirmation; UnfollowClickListener does the unfollow and
				// CancelClickListener just closes the dialog.
				AlertDialog.Builder confirm = new AlertDialog.Builder(activity);
				confirm.setMessage(getResources().getString(
						R.string.unfollow_confirmed_blog));
				confirm.setNegativeButton(
						getResources().getString(R.string.cancel),
						new CancelClickListener(this));
				confirm.setPositiveButton(
						getResources().getString(R.string.agree),
						new UnfollowClickListener(this));
				AlertDialog alert = confirm.create();
				alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alert.show();
			}
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This can arrive before onActivityCreated has set up the list; the recyclerView check leaves
	 * the first load to onActivityCreated in that case.
	 */
	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (recyclerView != null) {
			if (isVisibleToUser && !isLoading && !initialLoaded) {
				if (forumStatus != null) {
					loadData();
				}
				isLoading = true;
				initialLoaded = true;
			}
		}
	}
}
