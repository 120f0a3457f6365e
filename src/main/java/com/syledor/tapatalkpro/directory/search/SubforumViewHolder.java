/*
 * Holds a subforum row's view and its name and description text views, looked up once when the
 * holder is built.
 */
package com.syledor.tapatalkpro.directory.search;

import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

final class SubforumViewHolder {

    public View itemView;
    public TextView nameView;
    public TextView descView;

    SubforumViewHolder(View view) {
        this.itemView = view;
        this.nameView = (TextView) itemView.findViewById(R.id.subforum_name);
        this.descView = (TextView) itemView.findViewById(R.id.description);
    }
}
