/*
 * Centered loading indicator that builds its children in code from an integer style. The style
 * comes from the constructor argument or from the first attribute of the TapaTalkLoading
 * styleable, which defaults to 1. initLayout adds a small or big progress bar and, for some
 * styles, a loading label; the getters expose both. setHeightInAbsListView prepares the view to be
 * a list row of fixed height.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

public class TapaTalkLoading extends LinearLayout {
    private TextView textView;
    private ProgressBar progressBar;
    private int loadingStyle = 0;

    public TapaTalkLoading(Context context, int loadingStyle) {
        super(context);
        this.loadingStyle = loadingStyle;
        initLayout();
    }

    /**
     * Goes through the XML constructors with null attributes, so the style becomes the styleable
     * default of 1, not the field's initial 0.
     */
    public TapaTalkLoading(Context context) {
        this(context, null);
    }

    /**
     * Creates a new loading view wrapper suitable for inflating from XML.
     *
     * @param context the view's runtime context
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    public TapaTalkLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapaTalkLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TapaTalkLoading);
        // Index 0 is the styleable's first attribute; when it is absent, style 1 (small spinner
        // with label) is used.
        loadingStyle = a.getInt(0, 1);
        a.recycle();
        this.initLayout();
    }

    private void initLayout() {
        this.setGravity(Gravity.CENTER);
        // Style 0 is a small spinner alone and 1 a small spinner with the label beside it. Style 2
        // is a big spinner alone with no padding, and 3 a big spinner above the label. Any other
        // value adds nothing, and both getters then return null.
        switch (loadingStyle) {
            case 0:
                this.setPadding(0, getResources().getDimensionPixelSize(R.dimen.small_loading_padding_top), 0,
                        getResources().getDimensionPixelSize(R.dimen.small_loading_padding_bottom));
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.small_loading_progress),
                        getResources().getDimensionPixelSize(R.dimen.small_loading_progress)));
                addView(progressBar);
                break;
            case 1:
                this.setPadding(0,  getResources().getDimensionPixelSize(R.dimen.small_loading_padding_top), 0,
                        getResources().getDimensionPixelSize(R.dimen.small_loading_padding_bottom));
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.small_loading_progress),
                        getResources().getDimensionPixelSize(R.dimen.small_loading_progress)));
                textView = new TextView(getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(getContext().getString(R.string.loading));
                addView(progressBar);
                // Left padding separates the label from the spinner in the horizontal row.
                textView.setPadding(getResources().getDimensionPixelSize(R.dimen.small_loading_padding_between), 0, 0, 0);
                addView(textView);
                break;
            case 2:
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.big_loading_progress),
                        getResources().getDimensionPixelSize(R.dimen.big_loading_progress)));
                addView(progressBar);
                break;
            case 3:
                // Vertical orientation stacks the label under the spinner; the other styles keep
                // the default horizontal row.
                this.setOrientation(VERTICAL);
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.big_loading_progress),
                        getResources().getDimensionPixelSize(R.dimen.big_loading_progress)));
                textView = new TextView(getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(getContext().getString(R.string.loading));
                addView(progressBar);
                addView(textView);
                break;
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Null for styles 0 and 2, which add no label.
     */
    public TextView getTextView() {
        return textView;
    }

    /**
     * Replaces the layout params with full-width list-row params of the given height. Gravity
     * becomes horizontal-only, so the content sits at the top of that height.
     */
    public void setHeightInAbsListView(int height) {
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
