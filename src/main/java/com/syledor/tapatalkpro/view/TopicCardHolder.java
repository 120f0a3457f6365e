package com.syledor.tapatalkpro.view;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tools.roundedimageview.RoundedImageView;

/**
 * The views of one discussion card (layout discussioncard_layout), looked up once by
 * TopicCardBinder's finders. Built with a binder, the card's action views (more actions, mark
 * read, author or forum, reply block) report clicks to it with the card's adapter position.
 */
public class TopicCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** The clickable body of the card: the CardView, or the whole row when the layout has none. */
    public View contentView;

    public CardView cardView;
    public RelativeLayout forumOrUserInfoLayout;
    public RoundedImageView forumOrUserIcon;
    public TextView forumOrUserName;
    public ImageView photo;
    public NewTitleTextView title;
    public ShortContentView content;
    public RelativeLayout cardStatusLayout;
    public TextView time;
    public ImageView subforumPoint;
    public TextView subforumName;
    public ImageView replyPoint;
    public TextView replyNumber;
    public ImageView viewPoint;
    public TextView viewNumber;
    public RelativeLayout statusIconLayout;
    public ImageView statusPoint;
    public ImageView subscribeIcon;
    public ImageView moreActionIcon;
    public ImageView markReadIcon;
    public ImageView cardTagIcon;
    public TextView cardTagName;
    public RelativeLayout recommendTagHeadLayout;
    public ImageView recommendTagMoreActionIcon;

    public ImageView redirectIcon;
    public ImageView lockIcon;
    public ImageView waitIcon;
    public ImageView stickIcon;
    public ImageView annIcon;
    public View unreadTag;
    public View bottomDivider;

    public ImageView feedCardTypePoint;
    public ImageView feedCardTypeIcon;
    public RelativeLayout replyLayout;
    public RoundedImageView replyAuthorIcon;
    public TextView replyAuthorName;
    public ImageView replyAuthorPoint;
    public ImageView replyAuthorFollow;
    public TextView replyContent;

    private final TopicCardBinder binder;

    /** A holder for a list row bound by the binder itself; its clicks are not routed. */
    public TopicCardHolder(View itemView) {
        this(itemView, null);
    }

    public TopicCardHolder(View itemView, TopicCardBinder binder) {
        super(itemView);
        this.binder = binder;
        TopicCardBinder.findCardViews(itemView, this);
        TopicCardBinder.findStatusIconViews(itemView, this);
        TopicCardBinder.findFeedViews(itemView, this);
        contentView = cardView != null ? cardView : itemView;
        if (binder != null) {
            View[] actionViews = {moreActionIcon, recommendTagMoreActionIcon, markReadIcon,
                    forumOrUserInfoLayout, forumOrUserIcon, forumOrUserName, replyLayout,
                    replyAuthorIcon, replyAuthorName};
            for (View view : actionViews) {
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        binder.onClick(view, getAdapterPosition());
    }
}
