package com.syledor.tapatalkpro.directory.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

//
// Here is an header of the recommend dialog, which display forum icon and name
//

final class ForumHeaderHolder {
    /**
     * Back-reference used to reach the adapter's activity and dialog from row code.
     */
    final RecommendDialogAdapter outer;
    ImageView icon;
    TextView name;
    View titleArea;

    /**
     * Looks up icon, name and the tappable title area in the inflated header layout.
     */
    ForumHeaderHolder(RecommendDialogAdapter outer, View convertView) {
        this.outer = outer;
        icon = (ImageView) convertView.findViewById(R.id.forum__icon);
        name = (TextView) convertView.findViewById(R.id.forum_name);
        titleArea = convertView.findViewById(R.id.title_area);
    }
}
