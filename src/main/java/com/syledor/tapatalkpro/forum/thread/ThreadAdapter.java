/*
 * Feeds a RecyclerView for one thread page from a mixed list: PostData posts, string marker rows
 * for navigation, footer, breadcrumb, tags, follow-forum tip and recommended topics, and other
 * items left to BaseFeedAdapter. getItemViewType maps each item to a type number,
 * onCreateViewHolder builds the matching holder and onBindViewHolder fills it from the
 * ThreadFragment2 passed in, which supplies pagination, topic, forum status, breadcrumbs and
 * loaded posts. It also keeps a per-author follow-state map that is created lazily, filled while
 * posts are bound, and read and updated by other classes. Follow entries are added only when the
 * forum status is logged in and the thread is not a public view.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.ads.AdItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.BaseFeedAdapter;
import com.syledor.tapatalkpro.directory.search.RecommendedGroupViewHolder;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreadAdapter extends BaseFeedAdapter {
    private static final String TAG = ThreadAdapter.class.getSimpleName();
    /**
     * Rows are copied into this adapter-owned list, so later changes to the caller's list show
     * only after setItems.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private LayoutInflater inflater;
    private int currentPage;
    private ThreadFragment2 threadData;
    ThreadCallback actionListener;
    private ArrayList<InterestTag> interestTags;
    private ArrayList<Topic> recommendTopics;

    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    /**
     * Keyed by author id; getFollowProfiles creates it on first use, so callers never get null.
     */
    private HashMap<String, ProfilesCheckFollowBean> followProfiles;

    public final HashMap<String, ProfilesCheckFollowBean> getFollowProfiles() {
        if(followProfiles == null) {
            followProfiles = new HashMap<>();
        }
        return followProfiles;
    }

    /**
     * Set once in the constructor; gates creation of new follow entries in onBindViewHolder.
     */
    private boolean followEnabled;

    /**
     * A null list is ignored and the current rows stay; a non-null list, even an empty one,
     * replaces every row and redraws.
     */
    public final void setItems(ArrayList<Object> contents) {
        if(contents != null ) {
            items.clear();
            items.addAll(contents);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // PostData maps to 0 and the string markers to 1, 2, 4, 5, 7, 6 and 8; any other item,
        // such as an ad, takes the base adapter's type.
        return items.get(position) instanceof PostData ? 0 : "THREAD_PAGE_NAVIGATION_VIEW_TAG".equals(items.get(position)) ? 1 : "THREAD_PAGE_BOTTOM_TAG".equals(items.get(position)) ? 2
                : "THREAD_BREADCRUMB_TAG".equals(items.get(position)) ? 4 : "THREAD_RECOMMEND_TAGS".equals(items.get(position)) ? 5
                        : "THREAD_FOLLOW_TAPATALKFORUM_TIP".equals(items.get(position)) ? 7 : "THREAD_PAGE_FOOT_NAVIGATION_VIEW_TAG".equals(items.get(position)) ? 6 : "THREAD_RECOMMEND_TOPICS".equals(items.get(position))? 8 : super.getItemViewType(position);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // offset counts the leading breadcrumb and navigation rows, so the ad check below looks
        // just past them.
        int offset = 0;
        int floor = 0;
        switch (getItemViewType(position)) {
            case 0:
                // The floor number counts posts only: leading tip, breadcrumb, navigation and ad rows are skipped
                int offsetFollow = "THREAD_FOLLOW_TAPATALKFORUM_TIP".equals(items.get(0)) ? 1 : 0;
                // The tip row shifts every post down one position, so it is taken off first.
                floor = position - offsetFollow;
                // The breadcrumb is checked only at index 0.
                if (items.get(0).equals("THREAD_BREADCRUMB_TAG")) {
                    floor -= 1;
                    offset += 1;
                }
                // items.get(1) throws when the list holds a single row; the catch treats that as
                // no navigation row.
                try {
                    if (items.get(0).equals("THREAD_PAGE_NAVIGATION_VIEW_TAG") || items.get(1).equals("THREAD_PAGE_NAVIGATION_VIEW_TAG")) {
                        floor -= 1;
                        offset += 1;
                    }
                } catch (Exception ignored) {
                }
                // An AdItem just after the leading rows takes a slot that is not a post, so one
                // more is subtracted.
                try {
                    if (items.get(offsetFollow + offset) instanceof AdItem) {
                        floor -= 1;
                    }
                } catch (Exception ignored) {
                }
                // Turns the page-local index into a one-based number across pages. Example: items
                // [breadcrumb, nav, post, ...], post at position 2, currentPage 2, 10 per page: 2
                // - 1 - 1 = 0, then 0 + 2 * 10 + 1 = 21.
                floor = floor + currentPage * threadData.getPagination().getCountPerPage() + 1;
                PostData postData = (PostData) items.get(position);
                postData.setFloor(floor);
                PostViewHolder holder1 = (PostViewHolder) holder;
                boolean isPostExist = false;


                ProfilesCheckFollowBean followBean = getFollowProfiles().get(postData.getAuthorId());
                // An author with no entry gets a new not-following entry, but only when follow is
                // enabled and the author is not the logged-in user; otherwise followBean may stay
                // null and is passed to bind as null.
                if(followBean == null && followEnabled && !String.valueOf(postData.getAuthorId()).equals(threadData.forumStatus.getUserId())) {
                    followBean = new ProfilesCheckFollowBean();
                    followBean.setIs_following(false);
                    followBean.setTid(false);
                    followBean.setForumProfileEnable(false);
                    // Falls back to the login name when the display name is empty.
                    if(!StringUtils.isEmpty(postData.authorDisplayName)) {
                        followBean.setDisplay_name(postData.authorDisplayName);
                    } else {
                        followBean.setDisplay_name(postData.authorName);
                    }
                    getFollowProfiles().put(postData.getAuthorId(), followBean);
                }
                Topic topic = threadData.topic;
                ForumStatus forumStatus = threadData.forumStatus;
                ThreadFragment2 dataFragment = threadData;
                if (postData != null) {
                    // A linear scan over the loaded posts on each bind marks whether this post id
                    // is among them.
                    for (PostData data1 : dataFragment.posts) {
                        if (data1.getPostId().equals(postData.getPostId())) {
                            isPostExist = true;
                            break;
                        }
                    }
                }
                holder1.bind(postData, position, floor, topic, forumStatus, followBean, isPostExist);
                // Post rows return here and do not reach super.onBindViewHolder.
                return;

            case 7:
                ((RecommendedGroupViewHolder) holder).bindForum(threadData.forumStatus.tapatalkForum);
                break;
            case 8:
                ((TrendingGroupViewHolder)holder).setTopics(recommendTopics);
                break;
            case 1:
                ((PageNavViewHolder) holder).updatePageState(currentPage, threadData.getPagination().getPageNum());

                break;

            case 6:
                ((PageNavViewHolder) holder).updatePageState(currentPage, threadData.getPagination().getPageNum());
                break;

            case 2:
                ((ThreadFooterViewHolder) holder).bind(threadData.getPagination(), currentPage);
                return;

            case 4:
                BreadcrumbViewHolder holder3 = (BreadcrumbViewHolder) holder;
                holder3.setBreadcrumbs(threadData.breadcrumbs);
                return;

            case 5:
                TagsViewHolder holder2 = (TagsViewHolder) holder;
                holder2.bindTags(interestTags);
                break;

            default:
                break;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Each type gets the holder that onBindViewHolder casts it to, so the two switches
                // must be kept in step.
                holder = new PostViewHolder(inflater.inflate(R.layout.threaditem, parent, false), actionListener);
                break;

            case 1:
                holder = new PageNavViewHolder(inflater.inflate(R.layout.threadfoot, parent, false), actionListener);

                break;

            case 6:
                holder = new PageNavViewHolder(inflater.inflate(R.layout.threadfoot, parent, false), actionListener);
                break;

            case 2:
                holder = new ThreadFooterViewHolder(inflater.inflate(R.layout.thread_pageview, parent, false));
                break;

            case 4:
                holder = new BreadcrumbViewHolder(inflater.inflate(R.layout.thread_breadcrumb, parent, false), actionListener);
                break;

            case 5:
                holder = new TagsViewHolder(inflater.inflate(R.layout.thread_recommend_tag_view, parent, false));
                break;

            case 7:
                // Clicks are reported only when actionListener is a PageSelectListener: a tap on
                // the follow icon marks the button as followed and reports 9 with the position,
                // and any other view reports 8.
                holder = new RecommendedGroupViewHolder(inflater.inflate(R.layout.layout_recommended_group, parent, false), new ViewClickListener() {
                    @Override
                    public void onViewClick(View view, int position) {
                        if (actionListener instanceof PageSelectListener) {
                            if (view.getId() == R.id.follow_icon) {
                                if (view instanceof FollowButton) {
                                    ((FollowButton) view).setFollow(true);
                                }
                                ((PageSelectListener) actionListener).onPageRangeChange(9,position);
                            } else
                                ((PageSelectListener) actionListener).onPageRangeChange(8,position);
                        }
                    }
                }, RecommendedGroupViewHolder.GroupChannel.THREAD_FOLLOW_FORUM_TIP);
                break;
            case 8:
                holder = new TrendingGroupViewHolder(inflater.inflate(R.layout.layout_google_trending_group, parent, false),threadData.forumStatus.getId(),actionListener);
                break;

            default:
                holder = super.onCreateViewHolder(parent, viewType);

        }
        return holder;
    }

    @Override
    public final ArrayList<Object> getItems() {
        return items;
    }

    ThreadAdapter(Context context, ArrayList<Object> threadItems, int currentPage, ArrayList<InterestTag> interestTags, ArrayList<Topic> topics, ThreadFragment2 threadFragment, ThreadCallback actionListener) {
        // The context is cast to Activity, so it must be one.
        super((Activity) context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.currentPage = currentPage;
        this.threadData = threadFragment;
        this.interestTags = interestTags;
        this.recommendTopics = topics;
        if (threadItems != null) {
            this.items.clear();
            items.addAll(threadItems);
        }
        this.actionListener = actionListener;
        // Fixed at construction; a null fragment or forum status turns following off.
        this.followEnabled = threadFragment != null && threadFragment.forumStatus != null && threadFragment.forumStatus.isLogin() && !threadFragment.isPublicView;
    }

}
