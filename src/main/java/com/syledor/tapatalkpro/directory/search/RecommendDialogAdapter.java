/*
 * Builds a dialog that lists recommended subforums for one forum and acts as that dialog's list
 * adapter. The constructor reads the forum's cached config, builds the item list and the dialog,
 * and wires itself in as the ListView adapter and the dismiss listener. getView picks a row type
 * by the item's runtime class: the forum header, a subforum row with a follow toggle, or a
 * see-more row. The dialog only appears after show(), and onDismiss drops the items and the
 * dialog, so each adapter serves one showing.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syledor.tapatalkpro.action.subscription.SubscribeAction;
import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.ForumCacheUtil;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout top: header items
 * Layout below: recommend subforums
 */

public class RecommendDialogAdapter extends BaseAdapter
        implements DialogInterface.OnDismissListener {
    /**
     * Stays null when guest access is off, and becomes null again after dismissal; show() and the
     * see-more row check for that.
     */
    AlertDialog dialog;
    Activity activity;
    private LayoutInflater inflater;
    private static final String TAG = RecommendDialogAdapter.class.getSimpleName();
    /**
     * The forum header sits at index 0, then the recommended subforums, then one see-more string;
     * getView reads index 0 as the forum.
     */
    private List<Object> items;
    public RecommendDialogAdapter(final Activity activity, TapatalkForum tapatalkForum) {
        this.activity = activity;

        ForumConfig forumConfig = ForumCacheUtil.getForumConfig(activity, tapatalkForum.getId());
        // A missing cached config still builds the dialog; only a config that exists and refuses
        // guests leaves items, inflater and dialog null.
        if (forumConfig != null && !forumConfig.isGuestOkay()) {
            return;  // guest access disabled: no dialog
        }

        // guest ok
        items = new ArrayList<>();
        items.add(tapatalkForum); // header
        items.addAll(tapatalkForum.getRecommendSubforums());
        // The string's value is never checked; any item that is neither a forum nor a subforum is
        // drawn as the see-more row.
        items.add("see more");

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        dialog = new AlertDialog.Builder(activity).create();
        ListView listView = new ListView(activity);
        // The divider drawable comes from a color resource picked by theme: gray on light,
        // near-black on dark.
        if (ThemeSettings.isLightTheme(this.activity)) {
            listView.setDivider(ActivityCompat.getDrawable(this.activity, R.color.text_gray_b4));
        } else {
            listView.setDivider(ActivityCompat.getDrawable(this.activity, R.color.background_black_3e));
        }
        listView.setAdapter(this);
        // Zero spacing on every side lets the list fill the dialog.
        dialog.setView(listView, 0, 0, 0, 0);
        // The adapter listens for its own dialog's dismissal so it can release its items.
        dialog.setOnDismissListener(this);
    }

    /**
     * Does nothing when the constructor returned early or the dialog was already dismissed.
     */
    public final void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, as the list never changes while the dialog is open.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubforumHolder subforumHolder;
        // The order of these type checks decides the row kind; anything else falls through to the
        // see-more branch.
        if (getItem(position) instanceof TapatalkForum) {
            ForumHeaderHolder forumHeaderHolder;
            if (convertView != null && convertView.getTag() instanceof ForumHeaderHolder) {
                forumHeaderHolder = (ForumHeaderHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.layout_recommend_subforums_header, parent, false);
                forumHeaderHolder = new ForumHeaderHolder(this, convertView);
            }

            final TapatalkForum item = (TapatalkForum) getItem(position);
            final ForumHeaderHolder headerHolder = forumHeaderHolder;
            // The placeholder icon is chosen by theme, like the divider.
            ImageUtil.loadImageWithPlaceholder(forumHeaderHolder.outer.activity, item.getIconUrl(),
                    forumHeaderHolder.icon,
                    ThemeSettings.isLightTheme(forumHeaderHolder.outer.activity) ? R.drawable.forum_defaulticon : R.drawable.forum_defaulticon_dark);
            forumHeaderHolder.name.setText(item.getName());
            // Tapping the title closes the dialog, which in turn runs onDismiss.
            forumHeaderHolder.titleArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headerHolder.outer.dialog.dismiss();
                }
            });
        } else if (getItem(position) instanceof Subforum) {
            if (convertView != null && convertView.getTag() instanceof SubforumHolder) {
                subforumHolder = (SubforumHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.recommend_subforum_item_layout, parent, false);
                subforumHolder = new SubforumHolder(this, convertView);
                convertView.setTag(subforumHolder);
            }
            // Subscription state is always checked against the header forum at index 0.
            final TapatalkForum forum = (TapatalkForum) items.get(0);
            final Subforum subforum = (Subforum) getItem(position);
            final SubforumHolder holder = subforumHolder;
            subforumHolder.subforumName.setText(subforum.getName());
            if (StringUtils.isEmpty(subforum.getParentForumName())) {
                subforumHolder.description.setVisibility(View.GONE);
            } else {
                subforumHolder.description.setVisibility(View.VISIBLE);
                subforumHolder.description.setText(subforum.getParentForumName());
            }
            // Both states are set because a recycled row may still show the previous subforum's
            // state.
            if (forum.isSubscribed(subforum)) {
                subforumHolder.followButton.setFollow(true);
            } else {
                subforumHolder.followButton.setFollow(false);
            }

            // The click asks the forum for the live subscription state rather than trusting the
            // button, so repeated taps alternate between unsubscribe and subscribe.
            subforumHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubscribeAction subscribeAction = new SubscribeAction(holder.outer.activity, holder.outer);
                    if (forum.isSubscribed(subforum)) {
                        subscribeAction.unsubscribe(forum, subforum);
                        holder.followButton.setFollow(false);
                    } else {
                        holder.followButton.setFollow(true);
                        subscribeAction.subscribe(forum, subforum);
                    }
                }
            });

        } else {
            SeeMoreHolder seeMoreHolder;
            if (convertView != null && convertView.getTag() instanceof SeeMoreHolder) {
                seeMoreHolder = (SeeMoreHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.searchlist_seemore, parent, false);
                seeMoreHolder = new SeeMoreHolder(this, convertView);
                convertView.setTag(seeMoreHolder);
            }

            final TapatalkForum forum = (TapatalkForum) items.get(0);
            // bind sets a fresh click listener each time, so a recycled see-more row acts on the
            // current forum.
            seeMoreHolder.bind(forum);
        }
        return convertView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // After this the adapter keeps neither items nor dialog, so show() does nothing and a new
        // adapter is needed to show the dialog again.
        items.clear();
        items = null;
        dialog = null;
    }

}
