/*
 * Sets up and handles one forum row in a thread list. The constructor finds the row's views,
 * restyles the description, hides the image area, sets margins and picks a default icon for the
 * theme. Clicks are wired only when the callback passed in also implements PageSelectListener.
 * onClick then sends that listener a code with the row's adapter position.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.roundedimageview.RoundedImageView;

public final class ForumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ThreadCallback listener = null;
    private RoundedImageView forumIcon;
    private TextView forumName;
    private FollowButton followButton;
    private TextView descriptionView;
    private TextView urlView;

    private boolean lightTheme;
    private int defaultIcon;

    public ForumViewHolder(View itemView, ThreadCallback activity) {
        super(itemView);
        forumIcon = (RoundedImageView) itemView.findViewById(R.id.forum_icon);
        forumName = (TextView) itemView.findViewById(R.id.forum_name);
        followButton = (FollowButton) itemView.findViewById(R.id.follow_icon);
        descriptionView = (TextView) itemView.findViewById(R.id.forum_description);
        // The size is given in raw pixels because getDimension already returns pixels for the
        // current density, so passing it as sp would scale it a second time.
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.text_size_14));
        descriptionView.setTextColor(itemView.getContext().getResources().getColor(R.color.text_gray_99));
        urlView = (TextView) itemView.findViewById(R.id.forum_url);
        itemView.findViewById(R.id.image_area).setVisibility(View.GONE);
        //display theme
        lightTheme = ThemeSettings.isLightTheme(itemView.getContext());
        defaultIcon = lightTheme ? R.drawable.forum_defaulticon : R.drawable.forum_defaulticon_dark;
        //set item margin
        if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin = DensityUtils.dpToPx(itemView.getContext(), 10.0F);
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(itemView.getContext(), 10.0F);
        }
        if (followButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) followButton.getLayoutParams()).topMargin = DensityUtils.dpToPx(itemView.getContext(), 12.0F);
        }
        // When the callback is not a PageSelectListener, listener stays null and no click listener
        // is set, so neither the row nor the follow button reacts to taps.
        if (activity instanceof PageSelectListener) {
            listener = activity;
            followButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View v) {
        // Checked again here so a holder built without a PageSelectListener ignores any click that
        // still arrives.
        if (!(listener instanceof PageSelectListener))
            return;
        if (v.getId() == R.id.follow_icon) {
            // The button switches to its followed state right away, before the callback gets code
            // 9. A tap anywhere else on the row sends code 8. getAdapterPosition can be
            // RecyclerView.NO_POSITION while adapter updates are pending, and it is passed on
            // unchanged.
            followButton.setFollow(true);
            ((PageSelectListener) listener).onPageRangeChange(9, getAdapterPosition());
        } else {
            ((PageSelectListener) listener).onPageRangeChange(8, getAdapterPosition());
        }
    }
}
