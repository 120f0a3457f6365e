/*
 * RecyclerView adapter for the ignore-discussions list, where KeyValueBean rows are mixed with
 * String placeholders. Any String item is typed as a loading row and every other item as a text
 * row. Clicking a row's title passes its bean through ItemClickListener to the
 * OnItemSelectedListener set here.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.KeyValueBean;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

public final class IgnoreDiscussionAdapter extends RecyclerView.Adapter {
    /**
     * Any String in the list, this one included, is typed as a loading row by getItemViewType.
     */
    public static String loadingMoreKey = "loading_more";
    public static int VIEW_TYPE_LOADING = 1;
    public static int VIEW_TYPE_ITEM = 2;
    OnItemSelectedListener listener;
    private Activity activity;
    private ArrayList<Object> items = new ArrayList<>();
    private TapaTalkLoading loadingView;

    public IgnoreDiscussionAdapter(Activity activity) {
        this.activity = activity;
        // If building the loading view throws, the exception is ignored and loadingView stays
        // null.
        try {
            loadingView = new TapaTalkLoading(this.activity);
            loadingView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        } catch (Exception e) {
        }
    }

    private Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list, so callers add or remove rows on it directly and must notify the
     * adapter themselves.
     */
    public final ArrayList getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public final void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(position) instanceof String ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = getItem(position);
        // Loading holders need no binding; only item rows get text and a click handler.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Every non-String item must be a KeyValueBean; its hint becomes the row text.
            KeyValueBean forum = (KeyValueBean) object;
            itemHolder.titleView.setText(forum.getHint());
            itemHolder.titleView.setOnClickListener(new ItemClickListener(this, forum));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Loading rows reuse the loadingView built in the constructor unless it is already attached.
        TapaTalkLoading view = loadingView;
        if (viewType != VIEW_TYPE_ITEM && view != null && view.getParent() != null) {
            view = new TapaTalkLoading(activity);
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }
        // Item rows inflate feedignorediscussion_item without attaching it, since RecyclerView
        // attaches the view itself.
        return viewType == VIEW_TYPE_ITEM ? new ItemViewHolder(this, LayoutInflater.from(activity).inflate(R.layout.feedignorediscussion_item, parent, false)) : new LoadingViewHolder(this, view);
    }
}
