/*
 * Shows one interest tag as a plain text row in a list. The constructor reuses a search-list
 * layout: it hides the icon and arrow, pads the title by 14dp on each side and forces the divider
 * visible. bindTag only sets the title text.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class InterestTagViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private ImageView iconView;
    private ImageView arrowView;
    private View dividerView;

    InterestTagViewHolder(View itemView, final ViewClickListener listener) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.searchlist_search_name);
        iconView = (ImageView) itemView.findViewById(R.id.searchlist_search_icon);
        arrowView = (ImageView) itemView.findViewById(R.id.searchlist_search_arrowicon);
        dividerView = itemView.findViewById(R.id.divider);

        dividerView.setVisibility(View.VISIBLE);

        titleView.setPadding(DensityUtils.dpToPx(TapatalkApp.getInstance().getApplicationContext(),14), 0, DensityUtils.dpToPx(TapatalkApp.getInstance().getApplicationContext(),14), 0);
        iconView.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);

        // In a non-light theme the row gets a fixed dark background. In the light theme the
        // layout's own background stays.
        if(!ThemeSettings.isLightTheme(TapatalkApp.getInstance().getApplicationContext())) {
            itemView.setBackgroundColor(TapatalkApp.getInstance().getApplicationContext().getResources().getColor(R.color.black_2c2e));
        }

        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the raw adapter position with no NO_POSITION filtering, so
                    // any such check is left to the listener.
                    listener.onViewClick(v, getAdapterPosition());
                }
            });
        }
    }

    final void bindTag(InterestTag tag) {
        titleView.setText(tag.getTagDisplay());
    }
}
