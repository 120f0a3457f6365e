/*
 * Holds the see-more row of the recommendation dialog and opens the forum's fuller view when
 * tapped. Inside a SlidingMenuActivity it only switches the default tab; elsewhere it opens the
 * forum with channel "search". Both paths then close the dialog if it is still open.
 */
package com.syledor.tapatalkpro.directory.search;

import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

final class SeeMoreHolder {
    final RecommendDialogAdapter outer;
    private View view;
    private TextView seeMoreText;

    SeeMoreHolder(RecommendDialogAdapter outer, View convertView) {
        this.outer = outer;
        this.view = convertView;
        // Adds 5 dp of top padding, converted to pixels for this screen, and clears the text's
        // background.
        this.view.setPadding(0, StringUtils.dpToPx(outer.activity, 5.0F), 0, 0);
        seeMoreText = (TextView) view.findViewById(R.id.see_more);
        seeMoreText.setBackgroundResource(0);
    }

    final void bind(final TapatalkForum forum) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (outer.activity instanceof SlidingMenuActivity) {
                    ((SlidingMenuActivity) outer.activity).setDefaultTab(7003);
                } else {
                    forum.setChannel("search");
                    forum.openTapatalkForum( outer.activity, -1, 7003);
                }
                // The dialog is null once dismissed, so the check avoids dismissing twice.
                if (outer.dialog != null) {
                    outer.dialog.dismiss();
                }
            }
        });
    }
}
