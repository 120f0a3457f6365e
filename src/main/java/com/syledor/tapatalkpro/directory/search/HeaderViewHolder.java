/*
 * Holds a group header row with a title and a top view. The constructor's type string hides the
 * title for "tk_search". bindSection and bindTitle then set the title text and toggle the top
 * view.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private View topView;

    public HeaderViewHolder(View itemView, String type) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        topView = itemView.findViewById(R.id.top);

        switch (type) {
            case "tk_search":
                titleView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The top view is hidden only at position 0 and shown otherwise. A recycled holder rebound at
     * a later position therefore gets it back.
     */
    public final void bindSection(int position, Section section) {
        if (position == 0) {
            topView.setVisibility(View.GONE);
        } else
            topView.setVisibility(View.VISIBLE);
        titleView.setText(section.getTitle());
    }

    /**
     * Same visibility rule as bindSection, but takes the title text directly instead of from a
     * Section.
     */
    public final void bindTitle(int position, String title) {
        if (position == 0) {
            topView.setVisibility(View.GONE);
        } else
            topView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }
}
