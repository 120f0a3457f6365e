package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The app's TextView: the typeface follows the text style (bold shows as medium sans-serif) and
 * the size carries the user's font-size step from FontHelper. The base size is kept without the
 * step, so the step never adds up.
 */
public class TtfTypeTextView extends TextView {

    private float baseTextSize;
    private FontHelper fontHelper;

    public TtfTypeTextView(Context context) {
        this(context, null);
    }

    public TtfTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TtfTypeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.baseTextSize = getTextSize();
        this.fontHelper = new FontHelper(context, attrs);
        setTtfType(getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
    }

    /**
     * Typeface.BOLD gives medium sans-serif, ITALIC the light style with roomier lines, anything
     * else the regular one; the size is applied again with the current step.
     */
    public void setTtfType(int ttfType) {
        FontLoader.loadFont(getContext());
        if (ttfType == Typeface.BOLD) {
            setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else if (ttfType == Typeface.ITALIC) {
            setTypeface(Typeface.DEFAULT);
            setLineSpacing(0, 1.2f);
        } else {
            setTypeface(Typeface.DEFAULT);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
    }

    /** Padding around the text in pixels. */
    public void setTextPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    /** Puts the text on a plain rounded box: corner radius in pixels, fill colour as ARGB. */
    public void setRoundBackground(float radius, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(radius);
        background.setColor(color);
        setBackground(background);
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The TextView constructor sets the XML size before fontHelper exists.
        this.baseTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        float offset = fontHelper == null ? 0f : fontHelper.getSizeOffset();
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize + offset);
    }
}
