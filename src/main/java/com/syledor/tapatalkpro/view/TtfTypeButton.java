/*
 * Button that keeps a base text size in pixels and always draws it plus an offset from FontHelper,
 * so changing the view type with setFlexible resizes the text without the offset piling up. At
 * construction it picks a typeface style from the XML text style, and setTtfType switches it
 * later.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class TtfTypeButton extends Button {

    private Context context;
    private float baseTextSize;
    private FontHelper fontHelper = null;

    public TtfTypeButton(Context context) {
        this(context, null);
    }

    public TtfTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TtfTypeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.baseTextSize = this.getTextSize();
        // Must be created before the style switch below, because each apply method calls
        // setTextSize, which reads the offset from fontHelper.
        this.fontHelper = new FontHelper(context, attrs);
        switch (getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle()) {
            case Typeface.BOLD:
                applyBoldStyle();
                break;
            case Typeface.ITALIC:
                applyLightStyle();
                break;
            default:
                applyDefaultStyle();
                break;
        }
    }

    private void applyDefaultStyle() {
        FontLoader.loadFont(context);
        this.setTypeface(Typeface.DEFAULT);
        // Passing pixels keeps baseTextSize unchanged, so the current offset is added only once.
        // Line spacing is not reset here, so a 1.2 multiplier set by the other styles remains.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
    }

    private void applyBoldStyle() {
        FontLoader.loadFont(context);
        this.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
        this.setLineSpacing(0, 1.2f);
    }

    private void applyLightStyle() {
        FontLoader.loadFont(context);
        this.setTypeface(Typeface.DEFAULT);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
        this.setLineSpacing(0, 1.2f);
    }

    /***
     * Sets the view type and reapplies the text size with its offset
     */
    public void setFlexible(FontHelper.ViewType tag) {
        this.fontHelper.setViewType(tag);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Stores the size without the offset. For example, 14sp at scaled density 2 becomes a 28px
        // base, and with an offset of 4 the view draws 32px.
        this.baseTextSize = TypedValue.applyDimension(unit, size, this.getResources().getDisplayMetrics());
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize + this.fontHelper.getSizeOffset());
    }

    public void setTtfType(int ttfType) {
        // Values other than NORMAL, BOLD and ITALIC, such as BOLD_ITALIC, change nothing.
        if (ttfType == Typeface.NORMAL) {
            applyDefaultStyle();
        } else if (ttfType == Typeface.BOLD) {
            applyBoldStyle();
        } else if (ttfType == Typeface.ITALIC) {
            applyLightStyle();
        }
    }
}
