/*
 * Shows one page of a thread's posts in a RecyclerView and handles the actions on them. Shared
 * state (topic, forum status, breadcrumbs, page cache) lives in a parent ThreadFragment2 that
 * findThreadFragment locates. For the entry page, onActivityCreated restores the page's cached
 * rows or calls loadPostPage, which shows placeholder rows and requests the posts through
 * PostActionEngine with a ThreadTopicActionListener. onTopicLoaded turns a loaded topic into a
 * mixed list of string marker rows, ad items and PostData, caches it under threadCache "data"
 * keyed by currentPage, and passes it to updateAdapter. Row actions arrive as int flags in
 * onPageRangeChange, and page moves arrive in onPageNavigate.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syledor.feedback.FeedbackHelper;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.action.card.CardLoader;
import com.syledor.tapatalkpro.action.card.ConversationCardCallback;
import com.syledor.tapatalkpro.action.follow.FollowNotifier;
import com.syledor.tapatalkpro.action.follow.FollowUserTask;
import com.syledor.tapatalkpro.action.follow.UnfollowNotifier;
import com.syledor.tapatalkpro.action.follow.UnfollowUserTask;
import com.syledor.tapatalkpro.action.topic.PostActionEngine;
import com.syledor.tapatalkpro.action.topic.RecommendTopicsAction;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.ads.AdStatTracker;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UniversalCardInfo;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.parser.PostDataParser;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.chat.ChatSettings;
import com.syledor.tapatalkpro.chat.plugin.ExecutorManager;
import com.syledor.tapatalkpro.follow.FollowListActivity;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.ui.UniversalCardView;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.ForumFollowHelper;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.SubforumPathHelper;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.VisibleImageLoader;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.DataListener;
import com.syledor.tools.net.forum.EngineListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RunnableFuture;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ThreadPageFragment extends BaseFragment2 implements
        BreadcrumbClickListener, PageNavListener, PageSelectListener, ThreadActionListener {
    RecyclerView recyclerView;
    ThreadAdapter adapter;
    Handler handler;
    Activity activity;
    ThreadFragment2 threadFragment;
    /**
     * Scroll target applied once by onTopicLoaded and then reset to 0; only values above 0 cause a
     * scroll.
     */
    int scrollPosition;
    /**
     * Read from the "jump_pos" argument, default -1, and only used when an entry page shows cached
     * rows.
     */
    private int jumpPos = -1;
    /**
     * Zero-based page index and the key of this page in the "data" cache map. It also sets the
     * post range: with 20 posts per page, page 2 requests posts 40 to 59.
     */
    int currentPage;
    private AdManager adsHelper;
    /**
     * Set by refresh(goDown); makes updateAdapter scroll to the last row instead of the first.
     */
    private boolean scrollToBottom;
    /**
     * Guards the image preload that runs in the idle scroll callback.
     */
    boolean updating;
    /**
     * Read from "is_entry_page", default false; only an entry page loads or restores its rows in
     * onActivityCreated.
     */
    private boolean entryPage;
    /**
     * One bean per post author, in row order, duplicates kept. onTopicLoaded clears it first; the
     * cached-rows path in onActivityCreated only appends.
     */
    ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
    private ArrayList<InterestTag> interestTags = new ArrayList<InterestTag>();
    /**
     * Handed to the adapter by reference. While it is empty, the last page asks for related topics
     * again.
     */
    ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * Link cards keyed by link, merged from every fetchUniversalCards result and never cleared
     * here.
     */
    HashMap<String, UniversalCardInfo> universalCards = new HashMap<>();

    /**
     * Only "current_page" is set here, so a fragment built this way reads entryPage as false and
     * jumpPos as -1 unless the arguments are changed later.
     */
    public static ThreadPageFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("current_page", position);
        ThreadPageFragment threadPageFragment = new ThreadPageFragment();
        threadPageFragment.setArguments(args);
        return threadPageFragment;
    }

    @Override
    public void onBreadcrumbClick(int position) {
        // The names list is the subforum path plus the forum name appended last (see
        // ThreadPageSubscriber). The last index therefore opens the category list, and any other
        // index opens the subforum at the same index in breadcrumbSubforums.
        if (position == threadFragment.breadcrumbNames.size() - 1) {
            threadFragment.openSubforum("open_categories");
        } else {
            threadFragment.openSubforum(threadFragment.breadcrumbSubforums.get(position).getSubforumId());
        }
    }

    @Override
    public void onPageRangeChange(int flag, final int position) {
        // Valid positions are 0 to itemCount-1; anything else is ignored.
        if (position < 0 || position > adapter.getItemCount() - 1) {
            return;
        }
        Object object = adapter.getItem(position);
        switch (flag) {
            case 0:
                // In public view the profile opens by the author's Tapatalk account id from the
                // adapter's follow map. With no entry or no id, nothing opens.
                if (threadFragment.isPublicView) {
                    PostData postData = (PostData) object;
                    ProfilesCheckFollowBean profilesCheckFollowBean = adapter.getFollowProfiles().get(postData.getAuthorId());
                    if (profilesCheckFollowBean != null && profilesCheckFollowBean.getTarget_au_id() != null) {
                        PublicProfilesActivity.start(activity, profilesCheckFollowBean.getTarget_au_id(), null);
                    }
                } else {
                    PostData postData = (PostData) object;
                    // The display name is preferred, and the login name is used when it is empty.
                    String name = StringUtils.notEmpty(postData.authorDisplayName) ?
                            postData.authorDisplayName : postData.authorName;

                    new OpenForumProfileBuilder(activity, threadFragment.forumStatus.getId()).setUserName(name).setUserId(postData.getAuthorId()).
                            setForum(threadFragment.forumStatus.tapatalkForum).setAvatarUrl(postData.getIcon_url()).setFromCard(false).open();

                }
                break;
            case 1: {
                PostData postData = (PostData) object;
                boolean isLike;
                // Posts that support the Tapatalk like toggle through add or remove like user.
                // Other posts use the forum's own like, or fall back to a thank when liking is not
                // offered.
                if (postData.isSupportTapatalkLike()) {
                    if(postData.isLike()) {
                        postData.removeLikeuser(threadFragment.forumStatus, adapter);
                        isLike = false;
                    } else {
                        postData.addLikeUser(getActivity(),
                                adapter.getFollowProfiles().get(postData.getAuthorId()), adapter, threadFragment.forumStatus);
                        isLike = true;
                    }

                    postData.getTapatalkLikeParameter(isLike ? 1 : 0);
                    StringUtils.isDebug();
                } else {
                    // isThank ends true only when a forum like was just added. A thank from the
                    // else-if branch leaves it false, so auto-subscribe and auto-follow below do
                    // not run after a thank.
                    boolean isThank = false;
                    if (postData.isCanLike() || postData.isLike()) {
                        if (!postData.isLike()) {
                            isThank = true;
                            postData.discussionviewLikeAction(activity, threadFragment.forumStatus, adapter, threadFragment);
                        } else {
                            postData.unlikePost(activity, threadFragment.forumStatus, adapter);
                            isThank = false;
                        }
                    } else if (postData.isCanThank() && !postData.isThank()) {
                        postData.discussionviewThankAction(getActivity(), threadFragment.forumStatus, adapter);
                    }

                    isLike = isThank;
                }
                // After a like, the topic is auto-subscribed when that setting is on and the
                // subscription cache has the topic neither subscribed nor ignored. The options
                // menu is then invalidated so it is rebuilt.
                if (isLike && ChatSettings.isAutoSubscribeOnLike(activity) && SubforumCache2.getInstance().getSubscribedTopic(threadFragment.forumStatus.getForumId(),
                        threadFragment.topic.getId()) == null
                        && !SubforumCache2.getInstance().isTopicIgnored(threadFragment.forumStatus.getForumId(), threadFragment.topic.getId())) {

                    ForumSwitcher forumSwitcher = new ForumSwitcher(activity, threadFragment.forumStatus);
                    forumSwitcher.sendPost(threadFragment.topic.getId(), 0, "like");
                    activity.invalidateOptionsMenu();
                }
                // Auto-follows the author after a like unless AppPrefs records this user as
                // unfollowed before. In that case break leaves the switch and also skips the
                // notifyItemChanged below. An author who is already followed is left alone,
                // because toggleFollow would unfollow them.
                if (isLike && ChatSettings.isAutoFollowOnLike(activity)) {
                    ProfilesCheckFollowBean profilesCheckFollowBean = adapter.getFollowProfiles().get(postData.getAuthorId());
                    if (profilesCheckFollowBean != null &&
                            AppPrefs.isUnfollowedUser(activity, profilesCheckFollowBean.getTarget_au_id(),
                                    threadFragment.forumStatus.getForumId(), profilesCheckFollowBean.getUid())) {
                        break;
                    }
                    if (profilesCheckFollowBean != null && !profilesCheckFollowBean.isIs_following()) {
                        toggleFollow(postData);
                    }
                }
                // Redraws the row so its like or thank state matches the changed PostData.
                adapter.notifyItemChanged(position);

            }
            break;
            case 2: {
                TapatalkTracker.getInstance().trackEvent("Quote", TapatalkTracker.TrackerType.ALL);
                PostData postData = (PostData) object;
                postData.singleActionQuote(activity, threadFragment.forumStatus, adapter, threadFragment);
            }
            break;
            case 3: {
                PostData postData = (PostData) object;
                // An already-thanked post returns here, which also skips the row refresh.
                if (postData.isThank()) {
                    return;
                }
                postData.discussionviewThankAction(activity, threadFragment.forumStatus, adapter);
                adapter.notifyItemChanged(position);
            }
            break;
            case 4: {
                PostData postData = (PostData) object;
                toggleFollow(postData);
            }
            break;

            case 5: {
                PostData postData = (PostData) object;
                openLikeList(true, postData);
            }
            break;

            case 6: {
                PostData postData = (PostData) object;
                openLikeList(false, postData);
            }
            break;

            case 7:
                // Approval only runs for a logged-in session and passes false as the second
                // argument to approvePost.
                if (threadFragment.forumStatus.isLogin()) {
                    PostData pd = (PostData) object;
                    threadFragment.approvePost(pd, false);
                    adapter.notifyItemChanged(position);
                }
                break;

            case 8: {
                threadFragment.forumStatus.tapatalkForum.openTapatalkForum(activity, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            break;
            case 9:
                ForumFollowHelper forumFollowHelper = new ForumFollowHelper(activity);
                // A site type of 3 is tracked as "Blog"; every other value is tracked as "Forum".
                forumFollowHelper.setTrackerInfo("ForumHome",
                        threadFragment.forumStatus.tapatalkForum.getSiteType() == 3 ?
                                "Blog" : "Forum", null, 0);
                forumFollowHelper.toggleFollow(threadFragment.forumStatus.tapatalkForum);

                // The position is captured now, and the row at that index is removed 500 ms later
                // on the main looper, followed by a full redraw.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.getItems().remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
                break;
        }
    }

    /**
     * Flips whether the current user follows the post author, using the author's bean in the
     * adapter's follow map; an author without a bean is ignored. The bean's is_following flag is
     * set locally, so the notifyDataSetChanged at the end redraws rows with the new state.
     */
    private void toggleFollow(PostData postData) {
        ProfilesCheckFollowBean profilesCheckFollowBean = adapter.getFollowProfiles().get(postData.getAuthorId());
        if (profilesCheckFollowBean == null) return;
        if (profilesCheckFollowBean.isIs_following()) {
            profilesCheckFollowBean.setIs_following(false);
            new UnfollowUserTask(activity).unfollow(threadFragment.forumStatus.getForumId(),
                    postData.getAuthorId(), profilesCheckFollowBean.getTarget_au_id(), null);

            // For a Tapatalk-id profile the unfollow notice uses the target account id and display
            // name; otherwise it uses the forum author id and display name.
            if (profilesCheckFollowBean.isTid()) {
                UnfollowNotifier.notifyUnfollowed(activity,
                        StringUtils.toInt(profilesCheckFollowBean.getTarget_au_id()),
                        profilesCheckFollowBean.getDisplay_name());
            } else {
                UnfollowNotifier.notifyUnfollowed(activity, threadFragment.forumStatus,
                        StringUtils.toInt(postData.getAuthorId()), postData.authorDisplayName);
            }
        } else {
            // The follow request sends both the forum author id and the target account id, along
            // with the signed-in account id from UserSession.
            new FollowUserTask(activity).follow(threadFragment.forumStatus.getForumId(), postData.getAuthorId(),
                    profilesCheckFollowBean.getTarget_au_id(), postData.authorName, 0, UserSession.getInstance().getAuid(), false, null);
            profilesCheckFollowBean.setIs_following(true);
            // TapaTalk id
            if (!profilesCheckFollowBean.isTid()) {
                FollowNotifier.notifyFollowed(activity, threadFragment.forumStatus, postData.getAuthorId(), postData.authorName);
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Prefers the parent fragment. Otherwise it asks a DataListener activity for its current
     * fragment and casts it, which throws ClassCastException if that fragment is another type.
     * Returns null when neither source applies.
     */
    final ThreadFragment2 findThreadFragment() {
        if (getParentFragment() instanceof ThreadFragment2) {
            return (ThreadFragment2) getParentFragment();
        }
        if (getActivity() instanceof DataListener) {
            return (ThreadFragment2) ((DataListener) getActivity()).getCurrentFragment();
        }
        return null;
    }

    /**
     * Replaces the rows with a placeholder page (optional breadcrumb, navigation bar, loading row)
     * and requests the posts of currentPage. The reply goes to a ThreadTopicActionListener bound
     * to this fragment.
     */
    final void loadPostPage() {
        final ArrayList<Object> items = new ArrayList<Object>();
        if (StringUtils.notEmpty(threadFragment.getTargetPostId())) {
            threadFragment.topic.setPostId(threadFragment.getTargetPostId());
        }
        new ForumLoader();
        if (!threadFragment.isPublicView) {
            StringUtils.isTidLogin();
        }
        // The breadcrumb row needs at least two names, which means at least one subforum before
        // the forum name, and is never added in public view.
        if (threadFragment.breadcrumbNames.size() >= 2 && !threadFragment.isPublicView) {
            items.add("THREAD_BREADCRUMB_TAG");
        }
        items.add("THREAD_PAGE_NAVIGATION_VIEW_TAG");
        items.add("tapatalk_loading");
        updateAdapter(items);
        // The range is inclusive on both ends: with 20 per page, page 0 asks for 0 to 19 and page
        // 3 for 60 to 79.
        int start = currentPage * threadFragment.getThreadInfo().getCountPerPage();
        int end = (currentPage + 1) * threadFragment.getThreadInfo().getCountPerPage() - 1;
        // A negative page, such as the -1 that refresh accepts, gives a negative range. In that
        // case the request falls back to posts 0..countPerPage-1 and currentPage is set to 0.
        if (start < 0 || end < 0) {
            start = 0;
            end = threadFragment.getThreadInfo().getCountPerPage() - 1;
            currentPage = 0;
        }
        new PostActionEngine(threadFragment.forumStatus, activity).loadPosts(threadFragment.topic
                .getId(), start, end, new ThreadTopicActionListener(this));
    }

    /**
     * Records a "threadbanner" stat with the parent's banner position and the topic's reply count.
     */
    private void loadBanner() {
        new AdStatTracker(activity).
                trackBanner(threadFragment.forumStatus, "threadbanner",
                        threadFragment.getBannerPosition(), threadFragment.topic.getReplyCount());
    }

    /**
     * Requests related topics by forum id, title and topic id, but only when needsRecommend allows
     * it.
     */
    private void loadRecommendTopics() {
        if (needsRecommend()) {
            new RecommendTopicsAction(activity).loadRecommendTopics(threadFragment.forumStatus.getForumId(),
                    threadFragment.topic.getTitle(),
                    threadFragment.topic.getId(), new RecommendTopicsListener(this, this));
        }
    }

    /**
     * Builds the full row list for a loaded page: optional breadcrumb, top navigation, top ad, the
     * posts, bottom ad, bottom navigation, then recommendation markers from addRecommendTags. The
     * list is cached under "data" by currentPage and shown, and link cards are then fetched for
     * the posts.
     */
    void onTopicLoaded(Topic topic) {
        final ArrayList<Object> items = new ArrayList<Object>();
        if (threadFragment == null) {
            threadFragment = findThreadFragment();
        }
        // Stops when no parent can be found, the parent is detached, or the parent has no pager
        // adapter yet.
        if (threadFragment == null || threadFragment.getActivity() == null || threadFragment.pagerAdapter == null) {
            return;
        }
        if (threadFragment.pagerAdapter == null) {
            if (getActivity() == null) {
                return;
            }
            getActivity().finish();
        }
        // The total comes from the topic's reply count, and the pager is notified so its page
        // count can follow it.
        threadFragment.getThreadInfo().setTotal_post_num(topic.getReplyCount());
        threadFragment.pagerAdapter.notifyDataSetChanged();
        if (StringUtils.notEmpty(threadFragment.getTargetPostId())) {
            threadFragment.topic.setPostId(threadFragment.getTargetPostId());
        }
        new ForumLoader();
        if (!threadFragment.isPublicView) {
            StringUtils.isTidLogin();
        }
        if (threadFragment.breadcrumbNames.size() >= 2 && !threadFragment.isPublicView) {
            items.add("THREAD_BREADCRUMB_TAG");
        }
        // isFootNeeded controls both the top and the bottom navigation rows.
        if (threadFragment.getThreadInfo().isFootNeeded()) {
            items.add("THREAD_PAGE_NAVIGATION_VIEW_TAG");
        }
        // Ad rows come from the lazily built AdManager, keyed "top" and "bottom".
        items.add(getAdsHelper().getAdItem("top"));
        if (topic.getPostDatas() != null) {
            items.addAll(topic.getPostDatas());
        }
        userBeans.clear();
        for (int i = 0; i < topic.getPostDatas().size(); i++) {
            PostData postData = topic.getPostDatas().get(i);
            UserBean userBean = new UserBean();
            userBean.setForumUserDisplayName(postData.authorDisplayName);
            userBean.setForumUsername(postData.authorName);
            userBean.setForumAvatarUrl(postData.getIcon_url());
            userBeans.add(userBean);
        }
        items.add(getAdsHelper().getAdItem("bottom"));
        if (threadFragment.getThreadInfo().isFootNeeded()) {
            items.add("THREAD_PAGE_FOOT_NAVIGATION_VIEW_TAG");
        }
        if (topic.getJumpToposition() != 0) {
            threadFragment.getThreadInfo().getCountPerPage();
        }
        // The names are cleared here and refilled by ThreadPageSubscriber when the path arrives on
        // the main thread. Until then, the breadcrumb check in addRecommendTags sees an empty list
        // and adds no breadcrumb.
        threadFragment.breadcrumbNames.clear();
        if (threadFragment.isVisible()) {
            threadFragment.activity.getSupportActionBar().setTitle(threadFragment.topic.getTitle());
        }
        if (threadFragment.breadcrumbSubforums == null) {
            threadFragment.breadcrumbSubforums = new ArrayList<>();
        } else {
            threadFragment.breadcrumbSubforums.clear();
        }
        // The subforum path lookup runs on the io scheduler. Its subscriber rebuilds the
        // breadcrumbs and re-runs addRecommendTags on the adapter's rows.
        SubforumPathHelper.getSubforumPath(threadFragment.forumStatus.getId(), topic.getForumId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ThreadPageSubscriber(this, items));
        ((HashMap) threadFragment.threadCache.get("data")).put(currentPage, items);
        threadFragment.threadCache.put("total_post_num", threadFragment.getThreadInfo().getTotal_post_num());
        addRecommendTags(items);
        // Related topics are fetched only when the marker row is present and none have been loaded
        // yet.
        if (items.contains("THREAD_RECOMMEND_TOPICS") && topics.size() == 0) loadRecommendTopics();
        updateAdapter(items);
        // A pending scroll position is applied once and then cleared.
        if (scrollPosition > 0 && adapter != null) {
            recyclerView.scrollToPosition(scrollPosition);
            scrollPosition = 0;
        }
        topic.getPostDatas();
        StringUtils.isDebug();
        fetchUniversalCards(topic.getPostDatas());
    }

    /**
     * Non-Cloudflare errors show a toast. Cloudflare errors open a feedback message with the forum
     * id, the thread id when known, and the forum URL. An empty message skips both, but the
     * parent's error view is shown either way.
     */
    void onLoadError(boolean isCloudflareError, String message) {
        if (StringUtils.notEmpty(message)) {
            if (!isCloudflareError) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else {
                String info = "ForumId :" + threadFragment.forumStatus.tapatalkForum.getId();
                if (threadFragment.topic != null) {
                    info = info + "ThreadID:" + threadFragment.topic.getId();
                }
                info = info + "ForumUrl :" + threadFragment.forumStatus.tapatalkForum.getUrl();
                String body = info + "\n" + message;
                FeedbackHelper.sendFeedback(activity, "Tapatalk Feedback (Thread Error - Cloudflare)", body,
                        activity.getString(R.string.connect_us_message));
            }
        }
        threadFragment.showLoadError(message);
    }

    @Override
    public void onThreadAction(final int position) {
        if (position < 0 || position > adapter.getItemCount()) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.showless);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.getItems().remove(position);
                adapter.notifyItemRemoved(position);
                // The row is already gone before the preferences are written, so a failure here is
                // only logged.
                try {
                    AppPrefs.setLastDismissedRelatedThreadTime(activity, threadFragment.forumStatus.getForumId(), System.currentTimeMillis());
                    AppPrefs.setDismissRelatedThreadIds(activity, threadFragment.forumStatus.getForumId(), threadFragment.topic.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Returns false when this thread id is in the forum's dismissed list, or when any dismissal in
     * this forum happened less than seven days ago. Otherwise, and on any exception, it returns
     * true.
     */
    private boolean needsRecommend() {
        try {
            String ids = AppPrefs.getDismissRelatedThreadIds(activity, threadFragment.forumStatus.getForumId());
            String threadId = threadFragment.topic.getId();
            // Matcher.find searches the stored string for a substring match. A match means the
            // stored value contains this id after a '-', e.g. "-123" or "-5-123" for thread 123.
            if (Pattern.compile("(^-" + threadId +
                    "$)|(^-" + threadId + "-)|(-" + threadId + "-)|(-" + threadId + "$)").matcher(ids).find()) {
                return false;
            }


            long now = System.currentTimeMillis();
            long last = AppPrefs.getLastDismissedRelatedThreadTime(activity,
                    threadFragment.forumStatus.getForumId());
            // A stored time later than now skips the age check, so it does not suppress
            // recommendations.
            if (last > 0l && last <= now) {
                // The limit is 604,800,000 ms. A dismissal 3 days ago is 259,200,000 ms old, which
                // is below the limit, so the method returns false.
                if ((now - last) < (1000l * 60 * 60 * 24 * 7)) { // 1weeks
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public final void onPageNavigate(int actionFlag) {
        switch (actionFlag) {
            case 0:
                jumpToPage(0);
                break;
            case 1:
                jumpToPage(threadFragment.currentPageIndex - 1);
                break;
            case 2:
                jumpToPage(threadFragment.currentPageIndex + 1);
                break;
            case 3:
                threadFragment.jumpToLastPage();
                break;
            case 4:
                // The picker preselects the current page. Choosing an entry jumps to it, and the
                // dialog is dismissed only while the activity is not finishing.
                final AlertDialog pageListDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.ThreadActivity_jumpto))
                .setSingleChoiceItems(threadFragment.getThreadInfo().getPageView(), threadFragment.currentPageIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pageNum) {
                        jumpToPage(pageNum);
                        if (dialog != null && getActivity() != null && !getActivity().isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                }).create();
                if (pageListDialog != null)  {
                    pageListDialog.show();
                }

            default:
                break;
        }
    }

    private void jumpToPage(int page) {
        threadFragment.jumpToPage(page);
    }

    /**
     * Searches the adapter rows in order for a PostData with this id, smooth-scrolls to the first
     * match and returns true. It returns false for an empty list or when no row matches.
     */
    public boolean scrollToPost(String postId) {
        if (StringUtils.isEmpty(adapter.getItems())) return false;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            Object object = adapter.getItems().get(i);
            if (object instanceof PostData) {
                PostData postData = (PostData) object;
                if (postData.getPostId().equals(postId)) {
                    recyclerView.smoothScrollToPosition(i);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Creates one AdManager for "topic_detail" on first use, with the topic's subforum when it is
     * known. reload resets it instead of replacing it.
     */
    final AdManager getAdsHelper() {
        if (adsHelper == null) {
            Subforum subforum = null;
            if (threadFragment == null) {
                threadFragment = findThreadFragment();
            }
            if (threadFragment.topic != null
                    && threadFragment.topic.getSubforum() != null) {
                subforum = threadFragment.topic.getSubforum();
            }
            adsHelper = new AdManager(activity, threadFragment.forumStatus,
                    subforum, threadFragment.topic,"topic_detail");
        }
        return this.adsHelper;
    }

    /**
     * Sends a post action. If the reply is a map holding "result_text", that value is cast to
     * byte[], decoded with the platform default charset, and shown as a long toast.
     */
    public void sendAction(String action, String postId, int targetPostId) {
        new PostActionEngine(threadFragment.forumStatus, activity).sendAction(action, postId, targetPostId, new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (engineResponse.getResponse() instanceof HashMap &&
                        ((HashMap) engineResponse.getResponse()).get("result_text") != null) {
                    Toast.makeText(activity, new String((byte[]) ((HashMap) engineResponse.getResponse()).get("result_text")),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Adds the user's new reply to the current page. It parses the map into a PostData and stamps
     * it with the forum user id, the avatar (when non-empty) and the current user name. It then
     * inserts it after the last post row and caches a copy of the rows.
     */
    public void insertQuickReply(HashMap map) {
        if (adapter == null || adapter.getItemCount() == 0) return;
        PostData topicReplyEvent = new PostData(this.threadFragment, null, threadFragment.topic.getId());
        topicReplyEvent.canEdit = true;
        PostData postData = PostDataParser.parse(map, activity, threadFragment.forumStatus, new BBcodeUtil());
        if (threadFragment.forumStatus != null && threadFragment.forumStatus.tapatalkForum != null) {
            postData.setAuthorId(threadFragment.forumStatus.tapatalkForum.getUserId());
        }

        if (threadFragment.forumStatus != null && threadFragment.forumStatus.getAvatarUrl() != null
                && threadFragment.forumStatus.getAvatarUrl().length() > 0) {
            postData.setIcon_url(threadFragment.forumStatus.getAvatarUrl());
        }
        postData.authorDisplayName = threadFragment.forumStatus.getCurrentUserName();

        int position;
        // Scans back from the end for the last PostData, without checking index 0. Example: rows
        // [nav, ad, post, post, ad, foot] give the last post at 3, so the reply goes to index 4,
        // before the bottom ad. If the last row is itself a post, the reply goes at that index,
        // before it. With no post found, the default is itemCount-1, before the final row.
        if (adapter.getItemCount() > 1) {
            position = adapter.getItemCount() - 1;
            for (int i = adapter.getItemCount() - 1; i > 0; i--) {
                if (adapter.getItem(i) instanceof PostData) {
                    if (i == adapter.getItemCount() - 1) {
                        position = i;
                    } else {
                        position = i + 1;
                    }
                    break;
                }
            }
        } else {
            position = adapter.getItemCount() - 1;
        }

        adapter.getItems().add(position, postData);
        adapter.notifyDataSetChanged();
        // The pager is notified once when the thread info asks for it, and the flag is cleared.
        if (threadFragment.getThreadInfo().isNeedNotifyDataSetChanged()) {
            threadFragment.getThreadInfo().setNeedNotifyDataSetChanged(false);
            threadFragment.pagerAdapter.notifyDataSetChanged();
        }
        ((HashMap) threadFragment.threadCache.get("data")).put(currentPage,
                new ArrayList<Object>(adapter.getItems()));
    }

    /**
     * Fetches from the network when the cache has no entry for currentPage; otherwise it runs
     * ThreadPageLoadTask with 5 on the shared executor. It also asks for related topics when this
     * is the pager's last page and none are loaded.
     */
    public void refresh(boolean goDown) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (threadFragment == null) {
            threadFragment = findThreadFragment();
        }
        if (threadFragment == null) return;
        scrollToBottom = goDown;
        // Proceeds when a target page is set, the page is within the page count, or the page is
        // -1. loadPostPage turns -1 into page 0.
        if (threadFragment.getTargetPage() != -1 || currentPage <= threadFragment.getThreadInfo().getPageNum() || currentPage == -1 ) {
            if (!threadFragment.threadCache.containsKey("data") ||
                    !((HashMap) threadFragment.threadCache.get("data")).containsKey(currentPage)) {
                loadPostPage();
                loadBanner();
            } else {
                RunnableFuture task = ExecutorManager.getInstance().getExecutor().newTaskFor(new ThreadPageLoadTask(5, this), null);
                ExecutorManager.getInstance().execute(task);
            }
            if (threadFragment != null && threadFragment.pagerAdapter != null &&
                    currentPage == threadFragment.pagerAdapter.getCount() -1 && topics.size() == 0
                   ) {
                loadRecommendTopics();
            }
        }
    }

    /**
     * Drops the cached rows for currentPage, resets ads, shows the placeholder and fetches again.
     * Announcements use loadAnnouncement when forumStatus.isVB() is true; everything else uses
     * loadPostPage, which shows its own placeholder again.
     */
    public void reload() {
        if (threadFragment == null) {
            threadFragment = findThreadFragment();
        }
        if (threadFragment.threadCache != null && threadFragment.threadCache.get("data")
                instanceof HashMap) {
            ((HashMap) threadFragment.threadCache.get("data")).remove(currentPage);
        }
        getAdsHelper().reset();
        final ArrayList<Object> items = new ArrayList<Object>();
        if (StringUtils.notEmpty(threadFragment.getTargetPostId())) {
            threadFragment.topic.setPostId(threadFragment.getTargetPostId());
        }
        new ForumLoader();
        StringUtils.isTidLogin();
        if (threadFragment.breadcrumbNames.size() >= 2 && !threadFragment.isPublicView) {
            items.add("THREAD_BREADCRUMB_TAG");
        }
        items.add("THREAD_PAGE_NAVIGATION_VIEW_TAG");
        items.add("tapatalk_loading");
        updateAdapter(items);
        if (threadFragment.topic.isAnn() && threadFragment.forumStatus.isVB()) {
            new PostActionEngine(threadFragment.forumStatus, activity).loadAnnouncement(threadFragment.topic.getId(), new ThreadTopicActionListener(this));
        } else {
            loadPostPage();
        }
        loadBanner();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            entryPage = bundle.getBoolean("is_entry_page", false);
            jumpPos = bundle.getInt("jump_pos", -1);
            currentPage = bundle.getInt("current_page", 0);
        }
        threadFragment = findThreadFragment();
        if (threadFragment == null) return;
        if (entryPage) {

            ArrayList<Object> items = null;
            // Creates the page cache map on first use, so later puts in onTopicLoaded and
            // insertQuickReply find a HashMap.
            if (threadFragment.threadCache.get("data") instanceof
                    HashMap) {
                items = (ArrayList<Object>) ((HashMap) threadFragment.threadCache.get("data")).get(currentPage);
            } else {
                threadFragment.threadCache.put("data", new HashMap<Integer, ArrayList<Object>>());
            }
            // A missing or empty cache entry leads to a network load plus a banner stat.
            if (StringUtils.isEmpty((List<Object>) items)) {
                loadPostPage();
                loadBanner();
            } else {
                // Cached rows may predate breadcrumb or page-count changes, so the markers are
                // normalised again before display.
                addRecommendTags(items);
                updateAdapter(items);

                int pos = jumpPos;
                recyclerView.getLayoutManager().scrollToPosition(pos);
                // Rebuilds the author and post lists from the cached rows so link cards can be
                // fetched for them.
                ArrayList<PostData> postDatas = new ArrayList<>();
                for (int k = 0; k < adapter.getItemCount(); k++) {
                    Object object = adapter.getItem(k);
                    if (object instanceof PostData) {
                        PostData userPostData = (PostData) object;
                        UserBean userBean = new UserBean();
                        userBean.setForumUserDisplayName(userPostData.authorDisplayName);
                        userBean.setForumUsername(userPostData.authorName);
                        userBean.setForumAvatarUrl(userPostData.getIcon_url());
                        userBeans.add(userBean);
                        postDatas.add(userPostData);
                    }
                }

                if (threadFragment != null && threadFragment.pagerAdapter != null &&
                        currentPage == threadFragment.pagerAdapter.getCount() -1 && topics.size() == 0
                       ) {
                    loadRecommendTopics();
                }

                StringUtils.isDebug();

                fetchUniversalCards(postDatas);
            }
        }
        // Image loading pauses while the list is dragged or settling and resumes when it goes
        // idle, at which point visible images are preloaded.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (threadFragment != null && threadFragment.forumStatus != null) {
                            TapatalkApp.getInstance().getImageLoader(threadFragment.forumStatus.getId()).pause();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (threadFragment != null && threadFragment.forumStatus != null) {
                            TapatalkApp.getInstance().getImageLoader(threadFragment.forumStatus.getId()).resume();
                        }
                        if (!updating) {
                            updating = true;
                            VisibleImageLoader.preloadVisibleImages(activity, adapter.getItems());
                            updating = false;
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (threadFragment != null && threadFragment.forumStatus != null) {
                            TapatalkApp.getInstance().getImageLoader(threadFragment.forumStatus.getId()).pause();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        handler = new ThreadMessageHandler(this);
    }

    /**
     * Loads link cards for the given posts and merges the results into universalCards. Posts that
     * already have card views get each view bound, with null when its link has no card. Posts
     * without views get the matching cards put into their own map.
     */
    private void fetchUniversalCards(final ArrayList<PostData> postDatas) {
        new CardLoader(activity).loadCards(postDatas, new ConversationCardCallback() {
            @Override
            public void onCardsLoaded(HashMap<String, UniversalCardInfo> universalCardsMap) {
                if (universalCardsMap != null) {
                    universalCards.putAll(universalCardsMap);
                    for (Object item : adapter.getItems()) {
                        if (item instanceof PostData) {
                            if (!StringUtils.isEmpty(((PostData) item).getUniversalCardViews())) {
                                for (UniversalCardView universalCardView : ((PostData) item).getUniversalCardViews()) {
                                    universalCardView.bindCard(universalCards.get(universalCardView.getLink()));
                                }
                            } else if (!StringUtils.isEmpty(((PostData) item).getNeedParsingLinkList())) {
                                for (String str : ((PostData) item).getNeedParsingLinkList()) {
                                    if (universalCardsMap.containsKey(str)) {
                                        ((PostData) item).getUniversalCardsMap().put(str, universalCardsMap.get(str));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing in public view. Otherwise it opens the likers or thankers list with the forum
     * id and the current user id as an int.
     */
    private void openLikeList(boolean isLike, PostData postData) {
        if (threadFragment.isPublicView) return;
        ArrayList<HashMap> arrayList;
        if (isLike) {
            arrayList = postData.getLikeUsers();
        } else {
            arrayList = postData.getThanksUsers();
        }
        FollowListActivity.start(activity, threadFragment.forumStatus.getId(),
                StringUtils.toInt(threadFragment.forumStatus.getUserId()), arrayList);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (recyclerView != null) {
            int horizontalPadding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        return view;
    }

    public ThreadAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Creates the vertical layout manager and adapter on the first call and swaps the rows after
     * that. It then scrolls to the top, or to the last row when scrollToBottom is set. The image
     * preload is posted to the view's queue so it runs after the current pass.
     */
    void updateAdapter(final ArrayList<Object> items) {
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ThreadAdapter(activity, items, currentPage, interestTags, topics, threadFragment, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }

        if (scrollToBottom) {
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        } else {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                VisibleImageLoader.preloadVisibleImages(activity, adapter.getItems());
            }
        });
    }

    /**
     * Normalises the marker rows in place. It drops the follow-forum tip, keeps the breadcrumb at
     * 0 and top navigation right after it, and bottom navigation at the end. On the last pager
     * page it adds recommendation rows before the bottom navigation; on other pages it removes
     * them. Example: rows [nav, ad, posts, ad, foot] on the last page with recommendations allowed
     * become [nav, ad, posts, ad, TAGS, TOPICS, foot].
     */
    void addRecommendTags(ArrayList<Object> items) {
        if (items == null) return;
        new ForumLoader();
        if (!threadFragment.isPublicView) {
            StringUtils.isTidLogin();
        }
        // Markers are plain strings, so contains and remove match them by string equality.
        items.remove("THREAD_FOLLOW_TAPATALKFORUM_TIP");
        int index = 0;
        if (threadFragment.breadcrumbNames.size() >= 2 && !threadFragment.isPublicView) {
            if (!items.contains("THREAD_BREADCRUMB_TAG")) {
                items.add(0, "THREAD_BREADCRUMB_TAG");
            }
            index = 1;
        }
        if (threadFragment.getThreadInfo().isFootNeeded() && !items.contains("THREAD_PAGE_NAVIGATION_VIEW_TAG")) {
            items.add(index, "THREAD_PAGE_NAVIGATION_VIEW_TAG");
        }
        if (threadFragment.getThreadInfo().isFootNeeded() && !items.contains("THREAD_PAGE_FOOT_NAVIGATION_VIEW_TAG")) {
            items.add("THREAD_PAGE_FOOT_NAVIGATION_VIEW_TAG");
        }

        // Requires the parent's pager adapter to be set; the last page is the pager's count minus
        // one.
        if (currentPage == threadFragment.pagerAdapter.getCount() -1) {
            if (needsRecommend()) {
                if (!items.contains("THREAD_RECOMMEND_TOPICS")) {
                    if (!items.contains("THREAD_PAGE_FOOT_NAVIGATION_VIEW_TAG")) {
                        items.add("THREAD_RECOMMEND_TOPICS");
                    } else {
                        items.add(items.indexOf("THREAD_PAGE_FOOT_NAVIGATION_VIEW_TAG"),
                                "THREAD_RECOMMEND_TOPICS");
                    }
                }
                if (!items.contains("THREAD_RECOMMEND_TAGS")) {
                    items.add(items.indexOf("THREAD_RECOMMEND_TOPICS"),
                            "THREAD_RECOMMEND_TAGS");
                }
            } else {
                // With recommendations suppressed, only the tags row is kept. It goes before the
                // topics row if present, else before the bottom navigation, else at the end.
                if (!items.contains("THREAD_RECOMMEND_TAGS")) {
                    if (items.contains("THREAD_RECOMMEND_TOPICS")) {
                        items.add(items.indexOf("THREAD_RECOMMEND_TOPICS"),
                                "THREAD_RECOMMEND_TAGS");
                    } else if (items.contains("THREAD_PAGE_FOOT_NAVIGATION_VIEW_TAG")) {
                        items.add(items.indexOf("THREAD_PAGE_FOOT_NAVIGATION_VIEW_TAG"),
                                "THREAD_RECOMMEND_TAGS");
                    } else {
                        items.add("THREAD_RECOMMEND_TAGS");
                    }
                }
            }
        } else {
            items.remove("THREAD_RECOMMEND_TAGS");
            items.remove("THREAD_RECOMMEND_TOPICS");
        }
    }


    /**
     * Re-applies the marker rules to the adapter's own rows in place and redraws them; does
     * nothing for a missing or empty adapter.
     */
    public void refreshData() {
        if (adapter == null || adapter.getItemCount() == 0) return;
        addRecommendTags(adapter.getItems());
        adapter.notifyDataSetChanged();
    }


}
