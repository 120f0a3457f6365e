package com.syledor.tapatalkpro.directory.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

/**
 * The base of the feed lists (blogs, threads, PMs, conversations, contacts): one list of rows of
 * any kind that subclasses give view types to, plus the rows this class shows itself for the
 * markers it puts in the list: a full-screen loading spinner, a loading footer while the next page
 * comes, a "no permission" text and an empty-list message. Rows no one knows (ads included) take
 * no space. Subclasses call super for the types they don't handle.
 */
public class BaseFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String FULL_SCREEN_LOADING = "full_screen_loading";
    private static final String LOADING_FOOTER = "feed_loading_footer";
    private static final String NO_PERMISSION = "no_permission_view";

    /** Far above the subclasses' own types. */
    static final int TYPE_UNKNOWN = 1000;
    static final int TYPE_FULL_SCREEN_LOADING = 1001;
    static final int TYPE_LOADING_FOOTER = 1002;
    static final int TYPE_NO_PERMISSION = 1003;
    static final int TYPE_EMPTY = 1004;

    protected final LayoutInflater layoutInflater;
    /** The forum of a forum's feed (null for the others). */
    protected final ForumStatus forumStatus;
    private final ArrayList<Object> items = new ArrayList<>();

    public BaseFeedAdapter(Activity activity) {
        this(activity, null);
    }

    public BaseFeedAdapter(Activity activity, ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    /** The rows. Subclasses with a list of their own return it here. */
    public ArrayList<Object> getItems() {
        return items;
    }

    public ArrayList<Object> getDataList() {
        return getItems();
    }

    public Object getItem(int position) {
        return getItems().get(position);
    }

    public void replaceItems(ArrayList<Object> newItems) {
        getItems().clear();
        if (newItems != null) {
            getItems().addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (FULL_SCREEN_LOADING.equals(item)) {
            return TYPE_FULL_SCREEN_LOADING;
        }
        if (LOADING_FOOTER.equals(item)) {
            return TYPE_LOADING_FOOTER;
        }
        if (NO_PERMISSION.equals(item)) {
            return TYPE_NO_PERMISSION;
        }
        if (item instanceof EmptyMarker) {
            return TYPE_EMPTY;
        }
        return TYPE_UNKNOWN;
    }

    /** True for the rows this class shows itself. */
    public boolean isSpecialType(int viewType) {
        return viewType >= TYPE_UNKNOWN && viewType <= TYPE_EMPTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        int padding = DensityUtils.dpToPx(parent.getContext(), 16.0F);
        switch (viewType) {
            case TYPE_FULL_SCREEN_LOADING:
            case TYPE_LOADING_FOOTER: {
                boolean full = viewType == TYPE_FULL_SCREEN_LOADING;
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        full ? parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT
                                : ViewGroup.LayoutParams.WRAP_CONTENT));
                frame.setPadding(padding, padding, padding, padding);
                ProgressBar progress = new ProgressBar(parent.getContext());
                frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                return new FeedPlaceholderViewHolder(frame);
            }
            case TYPE_NO_PERMISSION:
            case TYPE_EMPTY: {
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                frame.setPadding(padding, padding * 2, padding, padding * 2);
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextColor(ThemeSettings.isLightTheme(parent.getContext()) ? 0xFF666666 : 0xFFAAAAAA);
                frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                return new FeedPlaceholderViewHolder(frame, text);
            }
            default:
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new FeedPlaceholderViewHolder(frame);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FeedPlaceholderViewHolder) || ((FeedPlaceholderViewHolder) holder).messageView == null) {
            return;
        }
        TextView text = ((FeedPlaceholderViewHolder) holder).messageView;
        Object item = getItem(position);
        if (NO_PERMISSION.equals(item)) {
            text.setText(R.string.forum_no_permission_tip);
        } else if (item instanceof EmptyMarker) {
            text.setText(emptyMessage(((EmptyMarker) item).tag));
        }
    }

    private int emptyMessage(String tag) {
        if ("forum_msg_conv_tab".equals(tag)) {
            return R.string.no_pm_or_conv;
        }
        if ("page_blog_tag".equals(tag)) {
            return R.string.feed_no_blogs;
        }
        return R.string.home_tab_empty;
    }

    public void startLoading() {
        addLoadingFooter();
    }

    public void stopLoading() {
        removeLoadingFooter();
    }

    /** At the end of the list, once. */
    public void addLoadingFooter() {
        if (!getItems().contains(LOADING_FOOTER)) {
            getItems().add(LOADING_FOOTER);
            notifyDataSetChanged();
        }
    }

    public void removeLoadingFooter() {
        if (getItems().remove(LOADING_FOOTER)) {
            notifyDataSetChanged();
        }
    }

    /** The next page is coming: the loading footer. */
    public void showLoadMore() {
        addLoadingFooter();
    }

    public void hideLoadMore() {
        removeLoadingFooter();
    }

    /** At the top, once: the list is still empty and the first page is coming. */
    public void addFullScreenLoading() {
        if (!getItems().contains(FULL_SCREEN_LOADING)) {
            getItems().add(0, FULL_SCREEN_LOADING);
            notifyDataSetChanged();
        }
    }

    public void showLoadingView() {
        addFullScreenLoading();
    }

    public void removeFullScreenLoading() {
        if (getItems().remove(FULL_SCREEN_LOADING)) {
            notifyDataSetChanged();
        }
    }

    /**
     * The list has nothing to show: the loading rows go and one message row (chosen by the tag of
     * the screen asking) is added at the end.
     */
    public void showEmptyView(String tag) {
        getItems().remove(FULL_SCREEN_LOADING);
        getItems().remove(LOADING_FOOTER);
        for (int i = getItems().size() - 1; i >= 0; i--) {
            if (getItems().get(i) instanceof EmptyMarker) {
                getItems().remove(i);
            }
        }
        getItems().add(new EmptyMarker(tag));
        notifyDataSetChanged();
    }

    /** The marker row of showEmptyView. */
    static final class EmptyMarker {
        final String tag;

        EmptyMarker(String tag) {
            this.tag = tag;
        }
    }
}
