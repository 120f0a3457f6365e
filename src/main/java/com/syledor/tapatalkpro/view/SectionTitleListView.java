package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that loads further pages: scroll positions go to an OnLoadMoreListener, and while a page
 * loads a spinner row is shown at the bottom.
 */
public class SectionTitleListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener loadMoreListener;
    private FrameLayout loadingFooter;
    private boolean loadingMore;

    public SectionTitleListView(Context context) {
        this(context, null);
    }

    public SectionTitleListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SectionTitleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /** The listener that hears the scroll positions and loads the next page. */
    public void setOnScrollListenerForOther(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Shows (true) or removes (false) the spinner row at the bottom of the list. */
    public void setLoadingMoreEnabled(boolean enabled) {
        if (enabled == loadingMore) {
            return;
        }
        loadingMore = enabled;
        if (enabled) {
            if (loadingFooter == null) {
                loadingFooter = new FrameLayout(getContext());
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                loadingFooter.setPadding(0, padding, 0, padding);
                loadingFooter.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
            }
            addFooterView(loadingFooter, null, false);
        } else if (loadingFooter != null) {
            removeFooterView(loadingFooter);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreListener != null && totalItemCount > 0) {
            loadMoreListener.onLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
