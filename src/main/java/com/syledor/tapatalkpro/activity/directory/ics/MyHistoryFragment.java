/*
 * Shows the current user's history of topics and blog posts as a list grouped under date headers,
 * loaded one page at a time. loadHistory passes the lastDateLine cursor to HistoryLoader. Its
 * callback updates hasMore and the cursor, then hands the page to populateHistory, which inserts
 * Long header entries into historyItems and gives that list to the adapter. On start, any cached
 * first page is painted, then a fresh first page replaces it and the cache. Scrolling near the end
 * adds a loading row and fetches the next page, and loadingInProgress keeps loads from
 * overlapping.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.ClearCallback;
import com.syledor.tapatalkpro.action.ForumCallback;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.HistoryCleaner;
import com.syledor.tapatalkpro.action.HistoryLoadCallback;
import com.syledor.tapatalkpro.action.HistoryLoader;
import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.forum.home.blog.BlogActivity;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class MyHistoryFragment extends BaseFragment2 implements
		ItemClickListener {

	/**
	 * Rows for the adapter: Long entries are header datelines in seconds, and the others are Topic
	 * or BlogListItem objects.
	 */
	List<Object> historyItems = new ArrayList<Object>();
	/**
	 * Scratch list holding the latest page before it is grouped; it is cleared for each non-empty
	 * page.
	 */
	List<Object> newItems = new ArrayList<Object>();
	RecyclerView recyclerView;
	TapaTalkLoading loadingView;
	MultiSwipeRefreshLayout swipeRefreshLayout;
	MyActiveActivity activity;
	/**
	 * Set while a fetch runs; the scroll listener and swipe refresh start no new load while it is
	 * true.
	 */
	boolean loadingInProgress = false;
	LinearLayoutManager layoutManager;
	MixedItemAdapter adapter;
	/**
	 * True after a non-empty page; an empty page or a failed append sets it false, which stops
	 * scroll-triggered paging.
	 */
	boolean hasMore = false;
	/**
	 * Paging cursor: the dateline of the last item of the previous page, or 0 to fetch from the
	 * start.
	 */
	long lastDateLine = 0;
	private CacheManager cache;
	/**
	 * Built from the user id in onActivityCreated, so each account keeps its own cached first
	 * page.
	 */
	private String cacheKey = "";

	public static MyHistoryFragment newInstance() {
		return new MyHistoryFragment();
	}

	/**
	 * Does nothing until onActivityCreated has set cache; callers store only a refreshed first
	 * page, without headers, or an empty list.
	 */
	private void saveCache(List<Object> result) {
		if (cache != null) {
			cache.put(cacheKey, (Serializable) result, -1);
		}
	}

	// Adds the dateline (seconds) as a header before each item that lies
	// on an earlier year, month or day than the last header.
	final void populateHistory(List<Object> result, boolean refresh) {
		if (refresh) {
			historyItems.clear();
		}
		// Starts from the last header already in the list, so an appended page continues the
		// grouping of the rows above it.
		long before = 0;
		for (int j = historyItems.size() - 1; j >= 0; j--) {
			if (historyItems.get(j) instanceof Long) {
				before = (Long) historyItems.get(j);
				break;
			}
		}
		for (int i = 0; i < result.size(); i++) {
			Object object = result.get(i);
			if (object instanceof Topic) {
				Topic topic = (Topic) object;
				// The first item seeds a header only when the list has no header yet; on an
				// appended page it is compared like the rest.
				if (i == 0 && before == 0) {
					before = topic.getDateLine();
					historyItems.add(before);
					historyItems.add(topic);
				} else {
					// Both datelines are read as seconds in GMT, so groups follow UTC dates, not
					// the device zone. Example: the last header is 10 March and a topic is dated 9
					// March; the month is equal and day 9 is less than 10, so a header is added
					// and becomes the reference. A later topic on 9 March passes none of the three
					// tests and joins that group.
					Calendar c = Calendar.getInstance();
					c.setTimeZone(TimeZone.getTimeZone("gmt"));
					c.setTime(new Date(before * 1000L));
					long now = topic.getDateLine();
					Calendar d = Calendar.getInstance();
					d.setTimeZone(TimeZone.getTimeZone("gmt"));
					d.setTime(new Date(now * 1000L));
					if ((d.get(Calendar.MONTH) < c.get(Calendar.MONTH))) {
						historyItems.add(now);
						historyItems.add(topic);
						before = now;
					} else if ((d.get(Calendar.DAY_OF_MONTH)) < c
							.get(Calendar.DAY_OF_MONTH)) {
						historyItems.add(now);
						historyItems.add(topic);
						before = now;
					} else if ((d.get(Calendar.YEAR)) < c.get(Calendar.YEAR)) {
						historyItems.add(now);
						historyItems.add(topic);
						before = now;
					} else {
						historyItems.add(topic);
					}
				}
			} else if (object instanceof BlogListItem) {
				BlogListItem topic = (BlogListItem) object;
				if (i == 0 && before == 0) {
					before = topic.getDateline();
					historyItems.add(before);
					historyItems.add(topic);
				} else {
					Calendar c = Calendar.getInstance();
					c.setTimeZone(TimeZone.getTimeZone("gmt"));
					c.setTime(new Date(before * 1000L));
					long now = topic.getDateline();
					Calendar d = Calendar.getInstance();
					d.setTimeZone(TimeZone.getTimeZone("gmt"));
					d.setTime(new Date(now * 1000L));
					if ((d.get(Calendar.MONTH) < c.get(Calendar.MONTH))) {
						historyItems.add(now);
						historyItems.add(topic);
						before = now;
					} else if ((d.get(Calendar.DAY_OF_MONTH)) < c
							.get(Calendar.DAY_OF_MONTH)) {
						historyItems.add(now);
						historyItems.add(topic);
						before = now;
					} else if ((d.get(Calendar.YEAR)) < c.get(Calendar.YEAR)) {
						historyItems.add(now);
						historyItems.add(topic);
						before = now;
					} else {
						historyItems.add(topic);
					}
				}
			}
		}

		// Every call rebinds the whole list, for both a refresh and an append.
		adapter.setMixedItems(historyItems);
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private void loadHistory(final boolean refresh) {
		loadingInProgress = true;
		HistoryLoader activeLoader = new HistoryLoader(activity);
		activeLoader.fetchHistory(lastDateLine, 30, new HistoryLoadCallback() {
			@Override
			public final void onLoaded(List<Object> result) {
				loadingInProgress = false;
				loadingView.setVisibility(View.GONE);
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}

				if (result.size() > 0) {
					hasMore = true;
					// An append removes the loading row the scroll listener added; a refresh has
					// none, and instead stores the raw page as the new cache.
					if (!refresh) {
						adapter.removeLoading();
					} else {
						saveCache(result);
					}
					newItems.clear();
					for (int i = 0; i < result.size(); i++) {
						Object object = result.get(i);
						// Only the last item moves the cursor, so the next request continues after
						// this page.
						if (result.size() - 1 == i) {
							if (object instanceof Topic) {
								lastDateLine = ((Topic) object)
										.getDateLine();
							} else if (object instanceof BlogListItem) {
								lastDateLine = (int) ((BlogListItem) object)
										.getDateline();
							}
						}
						newItems.add(result.get(i));
					}
					populateHistory(newItems, refresh);
				} else {
					// On refresh, an empty result means no history: the list, the cache and the
					// adapter all switch to the empty state.
					hasMore = false;
					if (refresh) {
						historyItems.clear();
						adapter.setMixedItems(historyItems);
						adapter.setNoData();
						saveCache(new ArrayList<Object>());
						adapter.notifyDataSetChanged();
					} else {
						adapter.removeLoading();
					}
				}
			}

			@Override
			public final void onError(String error) {
				loadingInProgress = false;
				if (!StringUtils.isEmpty(error)) {
					Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
				}

				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}

				if (refresh) {
					loadingView.setVisibility(View.GONE);
					historyItems.clear();
					saveCache(new ArrayList<Object>());
					adapter.setNoData();
				} else {
					hasMore = false;
					adapter.removeLoading();
				}
			}
		});
	}

	/**
	 * Sends the clear request with a callback that overrides nothing, then empties the list and
	 * the cache at once without waiting for it; adapter may still be null before
	 * onActivityCreated.
	 */
	private void clearHistory() {
		new HistoryCleaner(activity).clearHistory(new ClearCallback() {
		});
		historyItems.clear();
		if (adapter != null) {
			adapter.setNoData();
		}
		saveCache(new ArrayList<Object>());
	}

	@SuppressWarnings("unchecked")
	private boolean restoreCache() {
		Object cached = cache.get(cacheKey);
		List<Object> cacheList = new ArrayList<Object>();
		if (cached != null && cached instanceof List) {
			List<Object> cachedItems = (List<Object>) cached;
			for (int i = 0; i < cachedItems.size(); i++) {
				cacheList.add(cachedItems.get(i));
			}
		}
		if (cacheList.size() > 0) {
			populateHistory(cacheList, true);
			return true;
		}
		return false;
	}

	@Override
	public final void onUserClick(final BlogListItem item) {
		ForumFetcher forumFetcher = new ForumFetcher(activity);
		forumFetcher.fetchForum(
				item.getTapatalkForumId(), new ForumCallback() {
					@Override
					public final void onForumLoaded(TapatalkForum tapatalkForum) {
						if (tapatalkForum != null) {
							OpenForumProfileBuilder authorBuilder = new OpenForumProfileBuilder(
									activity, tapatalkForum.getId());
							authorBuilder.setUserId(item.getUserId())
									.setUserName(item.getUserName())
									.setAvatarUrl(item.getAvatar())
									.setFromBlog(true).setForum(tapatalkForum);
							authorBuilder.open();
						}
					}
				});
	}

	@Override
	public final void onForumClick(Topic topic) {
		ForumFetcher forumFetcher = new ForumFetcher(activity);
		forumFetcher.fetchForum(topic.getTapatalkForumId(),
				new ForumCallback() {
					@Override
					public final void onForumLoaded(TapatalkForum tapatalkForum) {
						// A null forum leaves the user on this screen.
						if (tapatalkForum != null) {
							tapatalkForum.openTapatalkForum(activity);
						}
					}
				});
	}

	/**
	 * Unlike the swipe handler, this starts a load even when one is already running.
	 */
	public final void refresh() {
		lastDateLine = 0;
		loadHistory(true);
	}

	@Override
	public final void onBlogClick(final BlogListItem item) {
		ForumFetcher forumFetcher = new ForumFetcher(activity);
		forumFetcher.fetchForum(
				item.getTapatalkForumId(), new ForumCallback() {
					@Override
					public final void onForumLoaded(TapatalkForum tapatalkForum) {
						if (tapatalkForum != null) {
							Intent i = new Intent();
							i.setClass(activity, BlogActivity.class);
							i.putExtra("blogId", item.getBlogId());
							i.putExtra("origin",
									StringUtils.buildOrigin(true, "MyHistory"));
							i.putExtra("blogTitle", item.getBlogTitle());
							i.putExtra("blogAvatar", item.getAvatar());
							i.putExtra("tapatalkforum", tapatalkForum);
							i.putExtra("need_get_config", true);
							i.putExtra("fid", String.valueOf(tapatalkForum.getId()));
							activity.startActivity(i);
							StringUtils.applyOpenTransition(activity);
						}
					}
				});
	}

	@Override
	public final void onTopicClick(Topic topic) {
		TopicOpener.openTopic(activity, topic, "account", "feed", 1);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MyActiveActivity. The views used below were found in onCreateView,
		// which runs first.
		activity = (MyActiveActivity) getActivity();
		cacheKey = "CacheHistorykey" + UserSession.getInstance().getUserId();
		cache = CacheManager.getInstance(activity);
		// The adapter must exist before restoreCache, because populateHistory binds through it.
		adapter = new MixedItemAdapter(activity, this);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		adapter.setMixedItems(historyItems);
		loadingView.setVisibility(View.VISIBLE);
		swipeRefreshLayout.setColorSchemeResources(ThemeUtils
				.getHoloColors());
		swipeRefreshLayout
				.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public final void onRefresh() {
						// The cursor is reset even when a load is running and this refresh is
						// skipped.
						lastDateLine = 0;
						if (!loadingInProgress) {
							loadHistory(true);
						}
					}
				});
		swipeRefreshLayout.setCanChildScrollUp(new com.syledor.tapatalkpro.ui.HideableToolbar.CanChildScrollUpCallback() {

			@Override
			public final boolean canScrollUp() {
				// Returns false only when item 0 is the first visible item and its top is at or
				// below the list's top, so a pull starts a refresh only there; with no children
				// the top counts as 0.
				int topRowVerticalPosition = (recyclerView == null
						|| recyclerView.getChildCount() == 0) ? 0
						: recyclerView.getChildAt(0).getTop();
				return !(layoutManager.findFirstVisibleItemPosition() == 0 && topRowVerticalPosition >= 0);
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

					@Override
					public final void onScrolled(
							RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						if (!loadingInProgress) {
							int visibleItemCount = layoutManager.getChildCount();
							int totalItemCount = layoutManager.getItemCount();
							int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
							// Example: first visible row 0 and 8 visible rows with 12 items in
							// total start a load; with 13 they do not. No visible rows never
							// starts one.
							int thresholdOffset = 4;
							boolean mLoadMore = visibleItemCount > 0
									&& firstVisibleItem + visibleItemCount + thresholdOffset >= totalItemCount;
							if (mLoadMore && hasMore) {
								// The flag and the loading row are set at once so that later
								// scroll events do not add a second row; the fetch itself is
								// posted to run after this callback.
								loadingInProgress = true;
								adapter.addLoading();
								new Handler().post(new Runnable() {
									public final void run() {
										loadHistory(false);
									}
								});
							}
						}
					}
				});
		if (activity != null) {
			ActionBar ab = activity.getSupportActionBar();
			if (ab != null) {
				ab.setTitle(R.string.my_history);
				ab.setHomeButtonEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);
			}
		}

		// Cached rows show with the swipe spinner on, posted to the layout's queue; with no cache
		// the full-screen loading view shows. In both cases a fresh first page is requested.
		if (restoreCache()) {
			loadingView.setVisibility(View.GONE);
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public final void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			});
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
		loadHistory(true);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (recyclerView != null) {
			// Only horizontal padding is applied; the vertical padding is set to 0.
			int dis = (int) getResources().getDimension(
					R.dimen.activity_lone_horizontal_margin);
			recyclerView.setPadding(dis, 0, dis, 0);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public final View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.my_activity_layout, container,
				false);
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.my_active_recycler);
		loadingView = (TapaTalkLoading) rootView.findViewById(R.id.progress);
		swipeRefreshLayout = (MultiSwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_layout);
		return rootView;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// 7009 is the id given to the Clear item in onPrepareOptionsMenu, and history is cleared
		// only after the user confirms. The method returns true for every item.
		if (item.getItemId() == 7009) {
			AlertDialog algdlg = new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.clear_all_history))
					.setPositiveButton(activity.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									clearHistory();
								}
							})
					.setNegativeButton(activity.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).create();
			algdlg.show();
		}
		return true;
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		// Removing group 0 first stops repeated preparation from adding a second Clear item; it
		// also drops any other group-0 items.
		menu.removeGroup(0);
		MenuItem shareItem = menu.add(0, 7009, 0,
				getString(R.string.clear));
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onPrepareOptionsMenu(menu);
	}

}
