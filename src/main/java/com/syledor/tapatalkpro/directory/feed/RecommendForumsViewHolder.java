/*
 * Renders a card that lists recommended forums, each with a follow toggle. The constructor appends
 * one vertical container to the card's root view. setForums copies the list into the card, and
 * bind must follow it to rebuild every row from that copy. Follow state is read from ForumLoader
 * when a row is built and read again after each follow call emits, so the button shows the stored
 * state rather than assuming the tap's outcome.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ForumFollowHelper;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "recommended forums" card of a blog home that has no blogs yet: a title and one row per
 * forum with its name and a follow button (showing whether it is followed; a tap follows or, after
 * confirming, unfollows). Tapping a row's name opens the forum. The rows are built in code inside
 * the card's layout (layout_recommend_card_view).
 */
public class RecommendForumsViewHolder extends RecyclerView.ViewHolder {
    private final Activity activity;
    /**
     * Container for the title and forum rows; it is emptied and refilled on every bind.
     */
    private final LinearLayout rows;
    /**
     * A private copy, so later changes to the caller's list do not reach the rows until setForums
     * is called again.
     */
    private final List<TapatalkForum> forums = new ArrayList<>();

    public RecommendForumsViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(activity, 12.0F);
        rows.setPadding(padding, padding, padding, padding);
        // The container is attached only when the item view is a ViewGroup.
        if (itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).addView(rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A null list clears the forums, which bind then turns into a hidden card.
     */
    public final void setForums(List<TapatalkForum> list) {
        forums.clear();
        if (list != null) {
            forums.addAll(list);
        }
    }

    public final void bind() {
        // Removing the old views first keeps repeated binds from stacking duplicate rows.
        rows.removeAllViews();
        // An empty list hides the whole card, though the title below is still added.
        itemView.setVisibility(forums.isEmpty() ? View.GONE : View.VISIBLE);
        // The text colour follows the theme, black on light and white otherwise, and is shared by
        // the title and every forum name.
        int textColor = ThemeSettings.isLightTheme(activity) ? activity.getResources().getColor(R.color.text_black)
                : activity.getResources().getColor(R.color.text_white);
        TextView title = new TextView(activity);
        title.setText(R.string.uppercase_recommended_groups);
        title.setTextColor(textColor);
        rows.addView(title);
        // One loader answers the following question for all rows built in this pass.
        ForumLoader followed = new ForumLoader();
        for (final TapatalkForum forum : forums) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = new TextView(activity);
            name.setText(forum.getName());
            name.setTextColor(textColor);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the forum captured for this row, not the last one in the loop.
                    forum.openTapatalkForum(activity);
                }
            });
            // Width 0 with weight 1 lets the name take all the space the follow button leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            final FollowButton follow = new FollowButton(activity);
            // A forum with no id shows as not followed without asking the loader.
            follow.setFollow(forum.getId() != null && followed.isFollowing(activity, forum.getId()));
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Errors and completion leave the button as it was; only an emitted value
                    // refreshes it.
                    new ForumFollowHelper(activity).followForum(forum).subscribe(new rx.Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Boolean changed) {
                            // The emitted value itself is ignored: a new ForumLoader is asked for
                            // the current state, and a forum without an id again reads as not
                            // followed.
                            follow.setFollow(forum.getId() != null && new ForumLoader().isFollowing(activity, forum.getId()));
                        }
                    });
                }
            });
            row.addView(follow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rows.addView(row);
        }
    }
}
