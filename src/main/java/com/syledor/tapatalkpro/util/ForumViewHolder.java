/*
 * Base row holder for a forum list. The constructor finds the row's views and applies fixed sizes,
 * colours and padding by theme; bind fills them from one forum and attaches new click listeners.
 * Subclasses decide through the two abstract methods what a row tap and a follow change do. bind
 * always resets the follow button to not followed, and the follow listener calls
 * onFollowStateChanged half a second after a follow click.
 */
package com.syledor.tapatalkpro.util;

import android.util.TypedValue;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.roundedimageview.RoundedImageView;

public abstract class ForumViewHolder extends RecyclerView.ViewHolder {
    /**
     * Cast to Activity by the follow listener, so it must be an activity context.
     */
    Context context;
    private RoundedImageView forumIcon;
    private TextView forumName;
    private TextView forumDescription;
    private TextView forumUrl;
    public FollowButton followButton;
    /**
     * Holds the light theme check result; true selects the first colour and icon of each pair
     * below.
     */
    private boolean isNightMode;
    private int defaultIconRes;

    public ForumViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.forumIcon = (RoundedImageView)itemView.findViewById(R.id.forum_icon);
        this.forumName = (TextView)itemView.findViewById(R.id.forum_name);
        this.followButton = (FollowButton)itemView.findViewById(R.id.follow_icon);
        this.forumDescription = (TextView)itemView.findViewById(R.id.forum_description);
        // Description size and colour are set here, replacing whatever the layout defines.
        this.forumDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14));
        this.forumDescription.setTextColor(context.getResources().getColor(R.color.text_gray_99));
        this.forumUrl = (TextView)itemView.findViewById(R.id.forum_url);
        View imageArea = itemView.findViewById(R.id.image_area);
        // The image area is hidden for every row this holder builds.
        imageArea.setVisibility(View.GONE);
        this.isNightMode = ThemeSettings.isLightTheme(context);
        this.defaultIconRes = this.isNightMode ? R.drawable.forum_defaulticon : R.drawable.forum_defaulticon_dark;
        View padding_top = itemView.findViewById(R.id.padding_top);
        View padding_bottom = itemView.findViewById(R.id.padding_bottom);
        padding_top.setVisibility(View.VISIBLE);
        padding_bottom.setVisibility(View.VISIBLE);
        // Each theme branch gives both padding strips the same background.
        if (this.isNightMode) {
            padding_top.setBackgroundResource(R.color.background_gray_l);
            padding_bottom.setBackgroundResource(R.color.background_gray_l);
        } else {
            padding_top.setBackgroundResource(R.color.dark_bg_color);
            padding_bottom.setBackgroundResource(R.color.dark_bg_color);
        }

        // The 12 dp top margin is applied only when the button's layout params support margins;
        // other params are left alone.
        if (this.followButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)this.followButton.getLayoutParams()).topMargin = DensityUtils.dpToPx(itemView.getContext(), 12.0F);
        }

    }

    /**
     * Called on the main thread 500 ms after the follow button is clicked.
     */
    public abstract void onFollowStateChanged();

    /**
     * forum must be non-null, because its id and fields are read without checks.
     */
    public final void bind(TapatalkForum forum) {
        ImageUtil.loadAvatarWithPlaceholder(forum.getId().intValue(), forum.getIconUrl(), this.forumIcon, this.defaultIconRes);
        // Deleted or unpublished forums get a grey name; the rest use the theme's text colour.
        if (!forum.isDeleted() && !forum.isUnpublished()) {
            if (this.isNightMode) {
                this.forumName.setTextColor(this.context.getResources().getColor(R.color.text_black));
            } else {
                this.forumName.setTextColor(this.context.getResources().getColor(R.color.text_white));
            }
        } else {
            this.forumName.setTextColor(this.context.getResources().getColor(R.color.text_gray_a0));
        }

        this.forumName.setText(forum.getName());
        this.forumDescription.setText(forum.getDescription());
        String shortUrl = forum.getShortUrl();
        this.forumUrl.setText(shortUrl);
        // Resets the follow state because a recycled holder may still show the previous forum's
        // state.
        this.followButton.setFollow(false);
        // New listeners are created on each bind so they refer to the forum bound now.
        this.followButton.setOnClickListener(new ForumItemFollowListener(this, forum));
        this.itemView.setOnClickListener(new ForumItemClickListener(this));
    }

    public abstract void onItemClick();
}
