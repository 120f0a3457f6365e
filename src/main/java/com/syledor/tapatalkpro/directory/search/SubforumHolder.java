/*
 * Holds the views of one subforum row in the recommendation dialog, plus the owning adapter so
 * click handlers can reach its activity and dialog. The bottom divider is made visible when the
 * holder is built.
 */
package com.syledor.tapatalkpro.directory.search;

import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalksdnmcharge.activity.R;

final class SubforumHolder {
    final RecommendDialogAdapter outer;
    TextView subforumName;
    TextView description;
    FollowButton followButton;
    View bottomDivider;

    SubforumHolder(RecommendDialogAdapter outer, View convertView) {
        this.outer = outer;
        subforumName = (TextView) convertView.findViewById(R.id.subforum_name);
        description = (TextView) convertView.findViewById(R.id.description);
        followButton = (FollowButton) convertView.findViewById(R.id.follow_area);
        bottomDivider = convertView.findViewById(R.id.divider_bottom);
        bottomDivider.setVisibility(View.VISIBLE);
    }
}
