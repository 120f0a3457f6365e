/*
 * Holds the views of one card that MixedItemAdapter shows for either a topic or a blog entry,
 * found once by id in the card layout. The adapter fills the package-visible views and sets the
 * tap handlers on cardView and forumInfoLayout. The reply count and view count views are private
 * to this class.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.view.ShortContentView;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.roundedimageview.RoundedImageView;

public final class PostViewHolder extends RecyclerView.ViewHolder {

    final MixedItemAdapter adapter;

    /**
     * Header with the icon and a name; a tap opens the forum for a topic, or the author for a blog
     * entry.
     */
    RelativeLayout forumInfoLayout;
    /**
     * Shows a forum logo or a user avatar; the adapter sets the corner radius for each row type.
     */
    RoundedImageView iconView;
    TtfTypeTextView forumNameView;
    TtfTypeTextView titleView;
    ShortContentView contentView;
    TtfTypeTextView timeView;
    private TtfTypeTextView replyNumberView;
    private TtfTypeTextView viewNumberView;
    private ImageView replyPointView;
    private ImageView viewPointView;
    /**
     * The whole card; a tap opens the topic or the blog entry.
     */
    CardView cardView;
    View bottomDivider;

    public PostViewHolder(MixedItemAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        forumInfoLayout = (RelativeLayout) v.findViewById(R.id.forum_or_user_info_layout);
        iconView = (RoundedImageView) v.findViewById(R.id.forum_or_user_icon);
        forumNameView = (TtfTypeTextView) v.findViewById(R.id.forum_or_user_name);
        titleView = (TtfTypeTextView) v.findViewById(R.id.title);
        contentView = (ShortContentView) v.findViewById(R.id.content);
        timeView = (TtfTypeTextView) v.findViewById(R.id.time);
        replyNumberView = (TtfTypeTextView) v.findViewById(R.id.reply_number);
        viewNumberView = (TtfTypeTextView) v.findViewById(R.id.view_number);
        replyPointView = (ImageView) v.findViewById(R.id.reply_point);
        viewPointView = (ImageView) v.findViewById(R.id.view_point);
        cardView = (CardView) v.findViewById(R.id.cardview_layout);
        bottomDivider = v.findViewById(R.id.bootom_divider);
    }

}
