/*
 * Holds the views of one attachment row, found once by id in the inflated row layout, so
 * AttachmentAdapter can fill them on each bind without searching again.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.roundedimageview.RoundedImageView;

public final class AttachmentViewHolder extends RecyclerView.ViewHolder {

    final AttachmentAdapter adapter;

    RoundedImageView iconView;
    TtfTypeTextView nameView;
    TtfTypeTextView urlView;
    /**
     * The whole row area; AttachmentAdapter sets its click listener so a tap reports the bound
     * bean.
     */
    RelativeLayout contentLayout;
    /**
     * AttachmentAdapter hides this arrow for every attachment row.
     */
    ImageView arrowView;

    public AttachmentViewHolder(AttachmentAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        iconView = (RoundedImageView) view.findViewById(R.id.rv_forumicon);
        nameView = (TtfTypeTextView) view.findViewById(R.id.ttv_forumname);
        urlView = (TtfTypeTextView) view.findViewById(R.id.ttv_forumurl);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
    }
}
