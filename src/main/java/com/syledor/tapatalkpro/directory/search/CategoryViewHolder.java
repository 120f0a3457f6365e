/*
 * Binds one interest-category card in a RecyclerView. bindTag shows the tag in a CategoryTagView
 * and loads a background drawable picked by the tag's id. The constructor wires one item click to
 * whichever of the two listener kinds was passed. Clicks report the holder's current adapter
 * position, and the receiving listener decides what that position means.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.directory.feed.CardActionListener;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.ui.CategoryTagView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {

    private CategoryTagView tagView;
    private ImageView backgroundView;

    public CategoryViewHolder(View itemView, CardActionListener listener) {
        this(itemView, listener, null);
    }

    public CategoryViewHolder(View itemView, ViewClickListener listener) {
        this(itemView, null, listener);
    }

    /**
     * Both public constructors come here with the other listener set to null. When both listeners
     * are null, no click handler is attached and the item does not respond to taps.
     */
    private CategoryViewHolder(View itemView, final CardActionListener actionListener, final ViewClickListener listener) {
        super(itemView);
        backgroundView = (ImageView) itemView.findViewById(R.id.ob_category_background);
        tagView = (CategoryTagView) itemView.findViewById(R.id.ob_category_tagview);

        if (actionListener != null || listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the holder is detached or its
                    // item is being removed. Skipping that case keeps a -1 index from reaching
                    // either listener.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (actionListener != null) {
                            actionListener.onCardAction(CardActionName.FeedRecommendCategoryCard_ItemClickAction, getAdapterPosition());
                        }
                        if (listener != null) {
                            listener.onViewClick(v, getAdapterPosition());
                            // The tracking event is sent only on the ViewClickListener path.
                            // Card-action clicks are not tracked here.
                            TapatalkTracker.getInstance().trackEvent("empty_category_card");
                        }
                    }
                }
            });
        }
    }

    public final void bindTag(InterestTag tag) {
        tagView.setInterestTag(tag);
        // Looks up a drawable named after the id, so id 12 gives ob_category_bg_12. A result of 0
        // means there is no such drawable, and the background is cleared.
        int res = StringUtils.getDrawableId(TapatalkApp.getInstance().getApplicationContext(), "ob_category_bg_" + tag.getId());
        if (res != 0) {
            ImageUtil.loadImage(TapatalkApp.getInstance().getApplicationContext(), "drawable://" + res, backgroundView);
        } else {
            ImageUtil.loadImage(TapatalkApp.getInstance().getApplicationContext(), null, backgroundView);
        }
    }
}
