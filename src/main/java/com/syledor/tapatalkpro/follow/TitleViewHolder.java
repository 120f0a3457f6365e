/*
 * Holds the views of one section title row for FollowAdapter to fill: the title text, a top
 * divider that only the first row shows, and a reference back to the adapter.
 */
package com.syledor.tapatalkpro.follow;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class TitleViewHolder  extends RecyclerView.ViewHolder {

    View rootView;
    View topDivider;
    TtfTypeTextView titleText;
    final FollowAdapter adapter;

    public TitleViewHolder(FollowAdapter adapter, View rootView) {
        super(rootView);
        this.adapter = adapter;
        this.rootView = rootView;
        titleText = (TtfTypeTextView) rootView.findViewById(R.id.title_name);
        topDivider = rootView.findViewById(R.id.v_top_divider);
    }
}
