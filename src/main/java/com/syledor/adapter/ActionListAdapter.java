package com.syledor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an action dialog for a card (icon and label per action), for AlertDialog.setAdapter.
 * The actions to offer are given as action codes; load() turns them into rows, at most maxItems.
 */
public class ActionListAdapter extends BaseAdapter {

    /** Action list type for cards on the home unread and subscribed tabs. */
    public static final String ACTION_TYPE_HOME_TAB = "action_type_home_tab";
    /** Action list type for every other card. */
    public static final String ACTION_TYPE_DEFAULT = "action_type_default";

    /** Action code for sharing the card's link (the same code TopicActionHandler uses). */
    public static final int ACTION_SHARE = 6;
    /** The actions of a share-only dialog. */
    public static final int[] SHARE_ITEMS = {ACTION_SHARE};

    private final Activity activity;
    private final int maxItems;
    private final int[] actions;
    private final List<Integer> rows = new ArrayList<>();

    /**
     * @param maxItems at most this many rows are shown
     * @param topic    the card's topic; the share row does not depend on it, so it may be null
     * @param actions  the action codes to offer, in order
     */
    public ActionListAdapter(Activity activity, int maxItems, Topic topic, int[] actions) {
        this.activity = activity;
        this.maxItems = maxItems;
        this.actions = actions == null ? new int[0] : actions;
    }

    /** Builds the rows from the action codes; codes without a row are skipped. */
    public void load() {
        rows.clear();
        for (int action : actions) {
            if (rows.size() >= maxItems) {
                break;
            }
            if (labelOf(action) != 0) {
                rows.add(action);
            }
        }
        notifyDataSetChanged();
    }

    private int labelOf(int action) {
        return action == ACTION_SHARE ? R.string.share : 0;
    }

    private int iconOf(int action) {
        return action == ACTION_SHARE ? R.drawable.discussion_shareicon_dark : 0;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /** The action code of the row. */
    @Override
    public Integer getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(activity).inflate(android.R.layout.select_dialog_item, parent, false);
        int action = rows.get(position);
        row.setText(labelOf(action));
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(iconOf(action), 0, 0, 0);
        row.setCompoundDrawablePadding((int) (10 * activity.getResources().getDisplayMetrics().density));
        return row;
    }
}
