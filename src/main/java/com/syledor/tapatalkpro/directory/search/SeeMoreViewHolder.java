/*
 * Holds the views of the see-more card at the end of a trending row and colours it once, when it
 * is created, from the dark-mode flag in the card state. The feed listener is kept here so the
 * click listener attached during binding can reach it.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.directory.feed.CardActionListener;
import com.syledor.tapatalksdnmcharge.activity.R;

final class SeeMoreViewHolder extends RecyclerView.ViewHolder {
    ImageView cardImage;
    TextView seeMoreText;
    Context context;
    int backgroundColor;
    TrendingCardState cardState;
    CardActionListener feedListener;

    SeeMoreViewHolder(View itemView, TrendingCardState cardState, CardActionListener feedListener) {
        super(itemView);
        context = itemView.getContext();
        this.cardState = cardState;
        this.feedListener = feedListener;
        // Colours are read only here, so a recycled holder keeps them. When the flag is true the
        // card gets the light background with black text; otherwise it gets the dark background
        // with white text.
        boolean nightMode = cardState.isDarkMode();
        backgroundColor = context.getResources().getColor(nightMode? R.color.background_white_l : R.color.color_383b3e);
        ((CardView)itemView).setCardBackgroundColor(backgroundColor);
        cardImage = (ImageView)itemView.findViewById(R.id.forum_icon_inpreview);
        seeMoreText = (TextView)itemView.findViewById(R.id.seemoretip);
        if (nightMode){
            seeMoreText.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        }else {
            seeMoreText.setTextColor(ContextCompat.getColor(context, R.color.text_white));
        }
    }
}
