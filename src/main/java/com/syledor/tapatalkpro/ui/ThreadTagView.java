/*
 * Small thread tag label that shows an InterestTag's display text on a rounded, theme-colored
 * background. The background is set once at construction. Each setInterestTag call stores the tag
 * and rewrites the text, so the tag must not be null.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;

public class ThreadTagView extends TagView {

    private Context context = null;

    private View rootView = null;
    private TtfTypeTextView textView = null;

    private InterestTag tag = null;

    public ThreadTagView(Context context) {
        this(context, null);
    }

    private ThreadTagView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    public ThreadTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.tag_item_for_thread, this);
        textView = (TtfTypeTextView) rootView.findViewById(R.id.tag_item_text);

        // The corner radius is 2dp. The fill is picked by ThemeUtils.selectObjectByTheme between
        // bg_gray_ed and bg_gray_3e, and stays as chosen at construction.
        textView.setRoundBackground(DensityUtils.dpToPx(this.context, 2.0f),
                getResources().getColor(ThemeUtils.selectObjectByTheme(this.context, R.color.bg_gray_ed, R.color.bg_gray_3e)));
    }

    private void updateText() {
        textView.setText(tag.getTagDisplay());
    }

    @Override
    public InterestTag getInterestTag() {
        return tag;
    }


    public void setInterestTag(InterestTag tag) {
        this.tag = tag;
        updateText();
    }

    public void setInterestTag(String tagStr) {
        // A plain string is resolved into a tag through InterestTag.getTag with the construction
        // context.
        this.tag = InterestTag.getTag(context, tagStr);
        updateText();
    }


}
