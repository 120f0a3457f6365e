/*
 * Builds a search row with a name, plus a search icon and an arrow that are always made visible
 * and picked to match the theme. Taps are reported to the given ViewClickListener with this
 * holder's adapter position. setName fills in the text at bind time.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;

final class SearchViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;

    SearchViewHolder(View itemView, final ViewClickListener listener) {
        super(itemView);
        this.nameView = (TextView) itemView.findViewById(R.id.searchlist_search_name);
        ImageView iconImage = (ImageView) itemView.findViewById(R.id.searchlist_search_icon);
        ImageView arrow = (ImageView) itemView.findViewById(R.id.searchlist_search_arrowicon);
        arrow.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.VISIBLE);
        // Icons are chosen from the application context when the holder is created, so a holder
        // made under one theme keeps those icons until it is recreated.
        Context context = TapatalkApp.getInstance().getApplicationContext();
        iconImage.setImageResource(ThemeUtils.selectByTheme(context, R.drawable.icon_ssearch, R.drawable.icon_ssearch_dark));
        arrow.setImageResource(ThemeUtils.selectByTheme(context, R.drawable.icon_arrow, R.drawable.icon_arrow_dark));

        // With no listener the row still shows but ignores taps.
        if (listener != null)
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The position is read at click time rather than at bind time, so it follows
                    // moved items; during a pending layout it can be NO_POSITION.
                    listener.onViewClick(v, SearchViewHolder.this.getAdapterPosition());
                }
            });
    }

    final void setName(String name) {
        nameView.setText(name);
    }
}
