/*
 * Holds the views of one trending topic or blog card, and picks its colours and placeholder
 * drawables once from the dark-mode flag in the card state. loadPreview resets the preview area
 * and starts an image preload. TrendingImageListener applies the result later, reading this
 * holder's views, placeholders and state.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

final class TrendingCardViewHolder extends RecyclerView.ViewHolder {
    ImageView forumIcon;
    TextView forumName;
    ImageView previewImage;
    View blackHolder;
    ImageView forumIconInPreview;
    TextView titleView;
    TextView tagView;
    Context context;
    private int backgroundColor;
    ImageView trendingIcon;
    CardActionName actionName;
    /**
     * The adapter replaces this on each bind; TrendingImageListener reads its title and subtitle
     * when a preview cannot be shown.
     */
    TrendingCardState cardState;
    /**
     * Drawable resource ids chosen in the constructor: the first variant of each choice when the
     * flag is true, the dark variant otherwise.
     */
    int trendingIconRes;
    int defaultImage;
    int forumIconDefault;
    int avatarDefault;

    TrendingCardViewHolder(View itemView, TrendingCardState cardState, CardActionName actionName) {
        super(itemView);
        context = itemView.getContext();
        this.actionName = actionName;
        this.cardState = cardState;
        boolean nightMode = cardState.isDarkMode();
        backgroundColor = context.getResources().getColor(nightMode ? R.color.background_white_l : R.color.color_383b3e);
        defaultImage = nightMode ? R.drawable.trending_def_image : R.drawable.trending_def_image_dark;
        forumIconDefault = nightMode ? R.drawable.forum_defaulticon : R.drawable.forum_defaulticon_dark;
        // When the flag is false, the avatar placeholder is the same dark forum icon used for
        // forumIconDefault.
        avatarDefault = nightMode ? R.drawable.default_square_avatar : R.drawable.forum_defaulticon_dark;
        ((CardView) itemView).setCardBackgroundColor(backgroundColor);
        forumIcon = (ImageView) itemView.findViewById(R.id.forum_icon);
        forumName = (TextView) itemView.findViewById(R.id.forum_name);
        previewImage = (ImageView) itemView.findViewById(R.id.image);
        blackHolder = itemView.findViewById(R.id.blackholder);
        forumIconInPreview = (ImageView) itemView.findViewById(R.id.forum_icon_inpreview);
        titleView = (TextView) itemView.findViewById(R.id.title);
        tagView = (TextView) itemView.findViewById(R.id.tag);
        trendingIcon = (ImageView) itemView.findViewById(R.id.trending_icon);
        if (nightMode) {
            trendingIconRes = R.drawable.cardview_trendingicon;
            forumName.setTextColor(ContextCompat.getColor(context, R.color.text_black));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        } else {
            trendingIconRes = R.drawable.cardview_trendingicon_dark;
            forumName.setTextColor(ContextCompat.getColor(context, R.color.text_white));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.text_white));
        }
    }

    void loadPreview(String url) {
        // The fallback overlay and preview are reset first, because a recycled holder may still
        // show the previous card's image or fallback icon.
        forumIconInPreview.setVisibility(View.GONE);
        blackHolder.setVisibility(View.GONE);
        previewImage.setImageResource(defaultImage);
        // The listener holds this holder weakly, so a result that arrives after the holder is
        // collected is dropped.
        ImageUtil.preloadImage(url, new TrendingImageListener(this));
    }
}
