/*
 * Tag chip view that shows an InterestTag's display text and switches its background between a
 * selected look and an unselected look. Each setter stores its value and then redraws through
 * updateView, which always reads the current tag. A tag must therefore be set before setLightStyle
 * or setSelect is called.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalksdnmcharge.activity.R;

public class CategoryTagView extends TagView {

    private Context context = null;

    private View rootView = null;

    private View itemLayout = null;

    private TextView textView = null;

    private InterestTag tag = null;

    /**
     * Written by updateView on every redraw, so it holds the state that was last drawn.
     */
    private boolean selected = false;

    private boolean lightStyle = false;


    public CategoryTagView(Context context) {
        this(context, null);
    }

    public CategoryTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.category_tag_item_layout, this);
        itemLayout = rootView.findViewById(R.id.ob_tag_item_layout);
        textView = (TextView) rootView.findViewById(R.id.ob_tag_item_text);
    }

    /**
     * Selected gives a blue fill and leaves the text color as it was last set. Unselected picks
     * the framed gray or white style from lightStyle.
     */
    private void updateView(boolean b) {
        textView.setText(tag.getTagDisplay());
        this.selected = b;
        if (b) {
            itemLayout.setBackgroundResource(R.color.trendingtopic_logocolor_blue);
        } else {
            if (this.lightStyle) {
                itemLayout.setBackgroundResource(R.drawable.bg_rectangle_frame_gray);
                textView.setTextColor(getResources().getColor(R.color.text_gray_a8));
            } else {
                itemLayout.setBackgroundResource(R.drawable.bg_rectangle_frame);
                textView.setTextColor(getResources().getColor(R.color.text_white));
            }
        }
    }

    @Override
    public InterestTag getInterestTag() {
        return tag;
    }


    public void setInterestTag(InterestTag tag) {
        this.tag = tag;
        updateView(false);
    }

    public void setInterestTag(String tagStr) {
        // The tag is resolved from its string through InterestTag.getTag using the construction
        // context.
        this.tag = InterestTag.getTag(context, tagStr);
        updateView(false);
    }

    /**
     * Setting the style also redraws as unselected, so any selection shown before is lost.
     */
    public void setLightStyle(boolean b) {
        this.lightStyle = b;
        updateView(false);
    }

    public void setSelect(boolean selected) {
        updateView(selected);
    }
}
