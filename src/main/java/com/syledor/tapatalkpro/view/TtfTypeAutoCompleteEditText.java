package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class TtfTypeAutoCompleteEditText extends AutoCompleteTextView {

    private Context context;
    private float density;
    private float baseTextSize;
    private int basePaddingBottom;

    public TtfTypeAutoCompleteEditText(Context context) {
        this(context, null);
    }

    public TtfTypeAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TtfTypeAutoCompleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        this.context = context;
        this.density = this.context.getResources().getDisplayMetrics().scaledDensity;
        this.baseTextSize = getTextSize();
        this.basePaddingBottom = getPaddingBottom();
        // The XML typeface style picks the variant. A null typeface counts as NORMAL, and ITALIC
        // maps to the light style.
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
        // getTextSize is in px. Dividing by the scaled density and passing the result as sp adds 2. At font
        // scale 1, a 14sp size at density 2 reads 28px and becomes 16sp. Each call starts from the
        // size read at construction, so repeated calls do not grow it.
        this.setTextSize(this.baseTextSize / this.density + 2);
    }

    private void applyBoldStyle() {
        FontLoader.loadFont(context);
        this.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.setTextSize(this.baseTextSize / this.density + 1.5f);
        // Takes 3px off the bottom padding read at construction.
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.basePaddingBottom - 3);
    }

    private void applyLightStyle() {
        FontLoader.loadFont(context);
        this.setTypeface(Typeface.DEFAULT);
        this.setTextSize(this.baseTextSize / this.density + 2);
        this.setLineSpacing(0, 1.2f);
    }

    public void setTtfTypeStyle(int ttfType) {
        switch (ttfType) {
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
}
