package com.syledor.tools.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside rounded corners, or inside an oval (a circle for a square view), as
 * avatars and forum icons are shown. Whatever the drawable is (bitmap, placeholder, GIF) is clipped.
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius;
    private boolean oval;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Rounds the corners by the radius given as a dimension resource. */
    public void setCornerRadius(@DimenRes int radiusRes) {
        float radius = getResources().getDimension(radiusRes);
        if (radius != cornerRadius) {
            cornerRadius = radius;
            invalidate();
        }
    }

    /** True draws the image inside an oval that fills the view, ignoring the corner radius. */
    public void setOval(boolean oval) {
        if (this.oval != oval) {
            this.oval = oval;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!oval && cornerRadius <= 0f) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        clipPath.reset();
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
