/*
 * Binds one BlogListItem to a card view, taking the colours, default avatar and default picture
 * from the enclosing TrendingGroupViewHolder. The constructor sets the card's look once. bind only
 * fills in content and remembers the item, and the click handler opens that remembered item.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

/**
 * One card of the related-blogs carousel (layout layout_trending_card): the author and avatar,
 * the title, and the blog's picture (the row's default picture when it has none), coloured for the
 * row's theme. A tap opens the blog.
 */
final class TrendingCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TrendingGroupViewHolder group;
    private final ImageView avatarView;
    private final TextView authorView;
    private final ImageView imageView;
    private final TextView titleView;
    private BlogListItem item;

    TrendingCardHolder(TrendingGroupViewHolder group, View itemView) {
        super(itemView);
        this.group = group;
        avatarView = (ImageView) itemView.findViewById(R.id.forum_icon);
        authorView = (TextView) itemView.findViewById(R.id.forum_name);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        titleView = (TextView) itemView.findViewById(R.id.title);
        // The text colour is chosen once per card from the group's theme, black on a light theme
        // and white otherwise; a rebind does not change it.
        int textColor = itemView.getResources().getColor(group.isLightTheme ? R.color.text_black : R.color.text_white);
        if (itemView instanceof CardView) {
            ((CardView) itemView).setCardBackgroundColor(group.backgroundColor);
        }
        // These views of the card layout are not used by this card, so they are hidden; hide skips
        // any id the layout lacks.
        hide(R.id.blackholder);
        hide(R.id.forum_icon_inpreview);
        hide(R.id.tag);
        hide(R.id.trending_icon);
        if (authorView != null) {
            authorView.setTextColor(textColor);
        }
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
        itemView.setOnClickListener(this);
    }

    private void hide(int id) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    void bind(BlogListItem item) {
        this.item = item;
        if (authorView != null) {
            authorView.setText(item.getUserName());
        }
        if (avatarView != null) {
            ImageUtil.loadImageWithPlaceholder(itemView.getContext(), item.getAvatar(), avatarView, group.defaultIcon);
        }
        if (titleView != null) {
            titleView.setText(item.getBlogTitle());
        }
        if (imageView != null) {
            // An empty preview URL shows the group's trending image directly; otherwise that image
            // is the placeholder while the preview loads.
            if (StringUtils.isEmpty(item.getPreviewImage())) {
                imageView.setImageResource(group.trendingImage);
            } else {
                ImageUtil.loadImageWithPlaceholder(itemView.getContext(), item.getPreviewImage(), imageView, group.trendingImage);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Nothing opens before bind has set an item, or when the view's context is not an
        // Activity.
        if (item != null && itemView.getContext() instanceof Activity) {
            item.openBlog((Activity) itemView.getContext(), false);
        }
    }
}
