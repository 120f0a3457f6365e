/*
 * Renders a mixed list in which each element's type picks the row kind: getItemViewType classifies
 * each item, onCreateViewHolder builds the matching view in code, and onBindViewHolder fills it.
 * Callers own the item list through getItems and must notify after changing it. showFollowButton
 * and the listener are read at bind time, so changes to them show after the next bind.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

/**
 * The rows of the subforum picker: String entries are section headers, Subforum entries are
 * subforums (name, and in "follow" mode a button showing whether it is followed). A tap on a
 * subforum row, or on its button, goes to the click listener.
 */
public class SubforumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_SUBFORUM = 1;

    private final Activity activity;
    /**
     * Holds headers and Subforum objects side by side; the adapter itself never changes it.
     */
    private final ArrayList<Object> items = new ArrayList<Object>();
    private TapatalkForum forum;
    private boolean showFollowButton;
    private SubforumClickListener listener;

    public SubforumAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setForum(TapatalkForum forum) {
        this.forum = forum;
    }

    public TapatalkForum getForum() {
        return forum;
    }

    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    /** The rows; callers change them and then notify. */
    public ArrayList<Object> getItems() {
        return items;
    }

    public void setOnSubforumClickListener(SubforumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Subforum, not only a String, becomes a header shown through
        // String.valueOf.
        return items.get(position) instanceof Subforum ? TYPE_SUBFORUM : TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 12 dp in pixels, truncated: a density of 1.5 gives 18 px, so a header gets 18 px on
        // three sides and 9 px below.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        if (viewType == TYPE_HEADER) {
            TextView header = new TextView(activity);
            header.setPadding(pad, pad, pad, pad / 2);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        LinearLayout row = new LinearLayout(activity);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the name take whatever width the button leaves.
        row.addView(new TextView(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(new Button(activity));
        // Empty subclasses, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (!(item instanceof Subforum)) {
            ((TextView) holder.itemView).setText(String.valueOf(item));
            return;
        }
        final Subforum subforum = (Subforum) item;
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.getChildAt(0)).setText(subforum.getName());
        Button follow = (Button) row.getChildAt(1);
        // Hidden with GONE outside follow mode, but the row itself stays clickable.
        follow.setVisibility(showFollowButton ? View.VISIBLE : View.GONE);
        follow.setText(subforum.isSubscribe() ? R.string.settings_subforum_following : R.string.settings_subforum_follow);
        // A new listener on every bind, because holders are recycled and must point at the
        // subforum now bound; the null check allows binding before a listener is set.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubforumClick(subforum);
                }
            }
        };
        row.setOnClickListener(click);
        follow.setOnClickListener(click);
    }
}
