/*
 * Caches the title text, its container layout and the action text of a section title row. They are
 * looked up once when the row is inflated, so binding can set them without searching the view tree
 * again.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class SectionTitleViewHolder extends RecyclerView.ViewHolder {
    final SearchUserAdapter adapter;
    TtfTypeTextView titleText;
    RelativeLayout titleLayout;
    TtfTypeTextView actionText;

    public SectionTitleViewHolder(SearchUserAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.titleText = ((TtfTypeTextView) view.findViewById(R.id.searchlist_stringtext));
        this.titleLayout = ((RelativeLayout) view.findViewById(R.id.titleitem_layout));
        this.actionText = ((TtfTypeTextView) view.findViewById(R.id.searchlist_stringaction));
    }
}
