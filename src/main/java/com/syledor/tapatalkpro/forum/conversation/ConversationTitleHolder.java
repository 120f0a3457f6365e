/*
 * Finds the text view for a conversation's title row. It tries the conversation_title id first,
 * then the row itself if that is a TextView. Otherwise it builds a padded 18sp TextView and
 * appends it when the row is a ViewGroup. titleView is never null once the constructor returns.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The conversation's title row (layout conversation_title_layout, its text view
 * conversation_title; a plain text view is added when the layout has none).
 */
public final class ConversationTitleHolder extends RecyclerView.ViewHolder {

    TextView titleView;

    public ConversationTitleHolder(View view) {
        super(view);
        View found = view.findViewById(R.id.conversation_title);
        if (found instanceof TextView) {
            titleView = (TextView) found;
        } else if (view instanceof TextView) {
            titleView = (TextView) view;
        } else {
            titleView = new TextView(view.getContext());
            int padding = (int) (12 * view.getResources().getDisplayMetrics().density);
            // The bottom padding is half the others: at density 2.0 it is 24 px on three sides and
            // 12 px below.
            titleView.setPadding(padding, padding, padding, padding / 2);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(titleView);
            }
        }
    }
}
