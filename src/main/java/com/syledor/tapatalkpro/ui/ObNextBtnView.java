/*
 * Bottom "next" button for a guided flow. XML attributes set its starting disabled flag and label.
 * updateStyle draws the gray disabled look or the active selector look. setEnabled keeps that look
 * in step with the view's real enabled state.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public class ObNextBtnView extends RelativeLayout {

    private Context context = null;

    private View rootView = null;
    private View arrowView = null;
    private RelativeLayout nextLayout = null;
    private TextView nextText = null;

    private boolean disabled = false;

    private String text = "";

    public ObNextBtnView(Context context) {
        this(context, null);
    }

    public ObNextBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObNextBtnView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.ObNextBtnView, defStyleAttr, 0);

        // Index 0 sets the disabled look and index 1 the label. This attribute changes only the
        // look; the view stays enabled until setEnabled(false) is called.
        disabled = a.getBoolean(0, false);
        text = a.getString(1);

        a.recycle();

        rootView = LayoutInflater.from(this.context).inflate(R.layout.guidance_pageindex, this);
        nextLayout = (RelativeLayout) findViewById(R.id.ob_bottom_next_layout);
        nextText = (TextView) findViewById(R.id.ob_bottom_next_tv);
        arrowView = findViewById(R.id.ob_bottom_next_arrow);

        // A missing or empty label keeps the text defined in the layout.
        if (!StringUtils.isEmpty(text)) {
            nextText.setText(text);
        }
        updateStyle();
    }

    private void updateStyle() {
        // Disabled shows a white background, gray text and no arrow. Enabled restores the selector
        // background, white text and the arrow.
        if (disabled) {
            nextLayout.setBackgroundResource(R.color.background_white_l);
            nextText.setTextColor(getResources().getColor(R.color.text_gray_cc));
            arrowView.setVisibility(View.GONE);
        } else {
            nextLayout.setBackgroundResource(R.drawable.guidance_next_selector);
            nextText.setTextColor(getResources().getColor(R.color.text_white));
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    private void setIsDisable(boolean b) {
        this.disabled = b;
        updateStyle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The look is updated before super.setEnabled, and each call changes both the look and the
        // real enabled state.
        setIsDisable(!enabled);
        super.setEnabled(enabled);
    }

    /**
     * Unlike the constructor, this sets the text even when it is empty or null.
     */
    public void setText (String text) {
        this.text = text;
        nextText.setText(this.text);
    }



}
