/*
 * A replacement span that sizes and draws any view in place of its text. getSize and draw each
 * measure and lay out the view first, limiting its width to maxWidth when that is positive. The
 * span's width is the view's measured width, and the view is drawn vertically centred in its line.
 */
package com.syledor.tapatalkpro.activity.forum.autocompleteview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

/**
 * One chip of a TokenCompleteTextView: a span that draws the view made for its object in place of
 * the text under it. The object is what the chip stands for (a recipient, say).
 */
public class Token extends ReplacementSpan {

    private final View view;
    private final Object object;
    /**
     * 0 or less means the view's width is not limited.
     */
    private final int maxWidth;

    public Token(View view, Object object, int maxWidth) {
        this.view = view;
        this.object = object;
        this.maxWidth = maxWidth;
    }

    public Object getObject() {
        return object;
    }

    public View getView() {
        return view;
    }

    private void prepareView() {
        int widthSpec = maxWidth > 0 ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A view never added to a parent may have no layout params, so wrap-content params are
        // given before measuring.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.measure(widthSpec, heightSpec);
        // The view is laid out at the origin so it can draw without a parent; draw moves the
        // canvas to the span's place instead.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        prepareView();
        // fm is null when only the width is asked for.
        if (fm != null) {
            // make the line tall enough for the chip, centred on the text
            int height = view.getMeasuredHeight();
            int textHeight = fm.descent - fm.ascent;
            if (height > textHeight) {
                // Example: a view 60 high on text 40 high gives extra 20, so ascent moves up 10
                // and descent down 10. An odd extra of 21 gives 10 up and 11 down, so the line
                // grows by exactly the extra.
                int extra = height - textHeight;
                fm.ascent -= extra / 2;
                // top and bottom are only widened, never narrowed.
                fm.top = Math.min(fm.top, fm.ascent);
                fm.descent += extra - extra / 2;
                fm.bottom = Math.max(fm.bottom, fm.descent);
            }
        }
        return view.getMeasuredWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        prepareView();
        // save and restore keep the translation from affecting what is drawn after the span.
        canvas.save();
        int offset = (bottom - top - view.getMeasuredHeight()) / 2;
        canvas.translate(x, top + Math.max(0, offset));
        view.draw(canvas);
        canvas.restore();
    }
}
