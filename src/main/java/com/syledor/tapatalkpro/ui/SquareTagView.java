/*
 * Square tag tile with an image, a caption, a dimming mask and a check mark. updateView draws
 * either the selected look (blue caption, mask and check mark shown) or the plain look. It also
 * loads the tag's image or clears it. Callers bind a tag first, because every redraw reads it.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

public class SquareTagView extends TagView {

    private Context context = null;

    private View maskView = null;
    private View imageArea = null;
    private View checkMark = null;
    private ImageView imageView = null;
    private View itemLayout = null;
    private TextView textView = null;

    private InterestTag tag = null;

    private boolean selected = false;
    private boolean obStyle = false;


    public SquareTagView(Context context) {
        this(context, null);
    }

    public SquareTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.ob_tag_item_layout, this);
        itemLayout = rootView.findViewById(R.id.ob_tag_item_layout);
        textView = (TextView) itemLayout.findViewById(R.id.ob_tag_item_text);
        imageView = (ImageView) itemLayout.findViewById(R.id.ob_tag_item_image);
        imageArea = itemLayout.findViewById(R.id.ob_tag_item_image_area);

        maskView = itemLayout.findViewById(R.id.ob_tag_item_mask);
        checkMark = itemLayout.findViewById(R.id.ob_tag_item_check_mark);
    }

    public SquareTagView (Context context, boolean ob) {
        this(context, null);
        this.obStyle = false;
    }

    /**
     * The flag controls both the caption colors and whether the mask and check mark are visible.
     */
    private void updateView(boolean b) {
        textView.setText(tag.getTagDisplay());
        if (b) {
            textView.setTextColor(getResources().getColor(R.color.all_white));
            textView.setBackgroundResource(R.color.trendingtopic_logocolor_blue);
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_black_222222));
            textView.setBackgroundResource(R.color.background_gray_f0);
        }
        if (b) {
            maskView.setVisibility(VISIBLE);
            checkMark.setVisibility(VISIBLE);
        } else {
            maskView.setVisibility(GONE);
            checkMark.setVisibility(GONE);
        }

        // With an empty image URL the image is cleared with resource 0, so a recycled tile does
        // not keep an old picture.
        if (!StringUtils.isEmpty(tag.getImgUrl())) {
            ImageUtil.loadImageWithPlaceholder(getContext(), tag.getImgUrl(), imageView, 0);
        } else {
            imageView.setImageResource(0);
        }
    }

    /**
     * Stores the tag and flag but draws the plain look; setSelect(true) is what shows a selection.
     */
    public final void bindTag(InterestTag tag, boolean select) {
        this.tag = tag;
        this.selected = select;
        updateView(false);
    }

    @Override
    public InterestTag getInterestTag() {
        return tag;
    }

    public void setIsObStyle(boolean ob) {
        obStyle = ob;
    }

    /**
     * Redraws only; the selected field is not updated here.
     */
    public void setSelect(boolean selected) {
        updateView(selected);
    }
}
