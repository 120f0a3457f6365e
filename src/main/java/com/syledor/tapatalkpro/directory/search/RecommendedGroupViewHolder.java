package com.syledor.tapatalkpro.directory.search;

import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.util.ForumViewHolder;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.List;

/**
 * A forum card of the explore page, the search results, a category page and the follow-the-forum
 * tips under threads and blogs: the forum row, its follow button showing whether the forum is
 * followed, and up to five of its subforums (those it recommends, or for the "following" rows the
 * ones followed). Taps on the card, the follow button and a subforum go to the listener with the
 * card's adapter position.
 */
public class RecommendedGroupViewHolder extends ForumViewHolder implements View.OnClickListener {

    public enum GroupChannel {
        TK_CATEGORY,
        TK_EXPLORE_GROUP,
        TK_EXPLORE_FOLLOWING,
        TK_SEARCH_FOLLOWING,
        TK_SEARCH_GROUP,
        THREAD_FOLLOW_FORUM_TIP,
        BLOG_FOLLOW_FORUM_TIP
    }

    private static final int[] SUBFORUM_IDS = {R.id.subforum1, R.id.subforum2, R.id.subforum3, R.id.subforum4, R.id.subforum5};

    private final ViewClickListener listener;
    private final GroupChannel channel;
    private final TextView[] subforumViews = new TextView[SUBFORUM_IDS.length];
    private TapatalkForum forum;

    public RecommendedGroupViewHolder(View itemView, ViewClickListener listener, GroupChannel channel) {
        super(itemView.getContext(), itemView);
        this.listener = listener;
        this.channel = channel;
        for (int i = 0; i < SUBFORUM_IDS.length; i++) {
            View view = itemView.findViewById(SUBFORUM_IDS[i]);
            subforumViews[i] = view instanceof TextView ? (TextView) view : null;
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /** A TapatalkForum is shown as a forum card; any other group (a chat room) hides the row. */
    public final void bind(Object group) {
        if (group instanceof TapatalkForum) {
            bindForum((TapatalkForum) group);
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public final void bindForum(TapatalkForum forum) {
        this.forum = forum;
        bind(forum);
        followButton.setFollow(forum.getId() != null && new ForumLoader().isFollowing(itemView.getContext(), forum.getId()));
        // following rows and search results show the subforums that matched (MixedSearchFragment
        // opens them from getSubSubfora); the others the ones the forum recommends
        List subforums = channel == GroupChannel.TK_EXPLORE_FOLLOWING || channel == GroupChannel.TK_SEARCH_FOLLOWING
                || channel == GroupChannel.TK_SEARCH_GROUP ? forum.getSubSubfora() : forum.getRecommendSubforums();
        for (int i = 0; i < subforumViews.length; i++) {
            if (subforumViews[i] == null) {
                continue;
            }
            if (subforums != null && i < subforums.size()) {
                subforumViews[i].setVisibility(View.VISIBLE);
                subforumViews[i].setText(((Subforum) subforums.get(i)).getName());
            } else {
                subforumViews[i].setVisibility(View.GONE);
            }
        }
        // The row's own listeners give way to the card listener, when there is one.
        if (listener != null) {
            followButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onViewClick(view, getAdapterPosition());
        } else if (view == itemView) {
            onItemClick();
        }
    }

    /** The follow button shows the stored state again. */
    @Override
    public void onFollowStateChanged() {
        if (forum != null && forum.getId() != null) {
            followButton.setFollow(new ForumLoader().isFollowing(itemView.getContext(), forum.getId()));
        }
    }

    /** Without a card listener a tap opens the forum. */
    @Override
    public void onItemClick() {
        if (forum != null && itemView.getContext() instanceof android.app.Activity) {
            forum.openTapatalkForum((android.app.Activity) itemView.getContext());
        }
    }
}
