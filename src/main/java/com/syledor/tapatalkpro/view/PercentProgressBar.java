/*
 * Draws the bar's progress as a whole-number percentage, centred over the standard horizontal
 * progress drawing.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar (for an image being sent or received) with the progress written on it
 * as a percentage of its maximum.
 */
public class PercentProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public PercentProgressBar(Context context) {
        this(context, null);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        // Using the platform's horizontal style by default gives a bar rather than a spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public PercentProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(false);
        textPaint.setColor(0xFFFFFFFF);
        // scaledDensity makes the label follow the user's font scale as well as the screen
        // density.
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // The long arithmetic keeps 100 × progress from overflowing, and a max of zero or less
        // shows 0%. Example: progress 30 of max 120 gives 3000 / 120 = 25%.
        int percent = max <= 0 ? 0 : (int) (100L * getProgress() / max);
        String text = percent + "%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float x = (getWidth() - textBounds.width()) / 2f;
        // The baseline sits half the text height below the vertical centre, which roughly centres
        // the glyphs.
        float y = (getHeight() + textBounds.height()) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }
}
