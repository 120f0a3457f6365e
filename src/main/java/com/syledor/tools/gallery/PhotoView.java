/*
 * Shows one gallery image through two matrices. baseMatrix fits the drawable to the view by the
 * fit type, and suppMatrix holds the user's zoom and pan on top of it, in view coordinates. Double
 * taps and the gesture handler's drag, scale and fling callbacks all change suppMatrix, then call
 * applyMatrix, which clamps the image to the view before drawing. A new drawable, fit type or
 * frame drops the zoom and rebuilds the fit.
 */
package com.syledor.tools.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An image view for the gallery that zooms: pinch to scale between 1x and 3x around the fingers,
 * drag and fling a zoomed image, double-tap to zoom to 2x at the tap or back to fit. The image is
 * first fitted to the view as its scale type asks (FIT_CENTER unless CENTER_INSIDE or CENTER_CROP is
 * set); zooming works on top of that fit. While zoomed the pager around the view does not take
 * the drag, except when the image edge is reached.
 */
public class PhotoView extends ImageView implements GestureListener {

    /**
     * The limits are relative to the fitted size, since getScale reads suppMatrix only: 1 is the
     * fit and 3 is three times it.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private ScaleType fitType = ScaleType.FIT_CENTER;
    private GestureHandler gestureHandler;
    private GestureDetector tapDetector;
    private OverScroller scroller;
    /**
     * ImageView's constructor can call setScaleType and setImageDrawable before this class's field
     * initialisers have run, while the matrices are still null. ready stays false until the
     * constructor ends, so those early calls go straight to ImageView.
     */
    private boolean ready;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // By this point ImageView has applied any scale type from the layout, so that type is kept
        // as the fit. Then MATRIX is forced so that only the image matrix places the drawable.
        if (super.getScaleType() != ScaleType.MATRIX) {
            fitType = super.getScaleType();
        }
        super.setScaleType(ScaleType.MATRIX);
        gestureHandler = new ScaleGestureHandler(context);
        gestureHandler.listener = this;
        scroller = new OverScroller(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x, a tap zooms to 2x about the tap point, which stays under the finger.
                // At 2x or more it returns to fit about the view centre.
                if (getScale() < MID_SCALE) {
                    zoomTo(MID_SCALE, e.getX(), e.getY());
                } else {
                    zoomTo(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
                }
                return true;
            }
        });
        ready = true;
    }

    /**
     * The scale type chooses how the image is fitted before any zoom (CENTER_INSIDE, CENTER_CROP,
     * FIT_*); drawing always goes through the zoom matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (!ready) {
            super.setScaleType(scaleType);
            return;
        }
        if (scaleType != null && scaleType != ScaleType.MATRIX) {
            fitType = scaleType;
            resetZoom();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (ready) {
            resetZoom();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && ready) {
            resetZoom();
        }
        return changed;
    }

    private void resetZoom() {
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, no content area or no intrinsic size, baseMatrix stays identity.
        if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0
                || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float scale;
        // Example for a 1080x1920 content area and a 2000x1000 image: FIT gives min(0.54, 1.92) =
        // 0.54 and CENTER_CROP gives 1.92. CENTER_INSIDE also gives 0.54, but a 500x500 image
        // would stay at 1 instead of growing to 2.16.
        if (fitType == ScaleType.CENTER_CROP) {
            scale = Math.max(viewWidth / dw, viewHeight / dh);
        } else if (fitType == ScaleType.CENTER_INSIDE) {
            scale = Math.min(1f, Math.min(viewWidth / dw, viewHeight / dh));
        } else if (fitType == ScaleType.CENTER) {
            scale = 1f;
        } else {
            scale = Math.min(viewWidth / dw, viewHeight / dh);
        }
        baseMatrix.postScale(scale, scale);
        // This centres the scaled image in the padded area. At scale 0.54 the image is 540 high,
        // so it moves down (1920 - 540) / 2 = 690 plus the top padding.
        baseMatrix.postTranslate((viewWidth - dw * scale) / 2f + getPaddingLeft(),
                (viewHeight - dh * scale) / 2f + getPaddingTop());
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // MSCALE_X is the whole zoom because suppMatrix only ever gets equal x and y scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the image inside the view: centred when smaller, edges at the view edges when larger. */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float dx = 0;
        float dy = 0;
        // Example in a view 1000 high: a 600-high image with top 100 moves by (1000 - 600) / 2 -
        // 100 = 100 to sit centred. A 1500-high image with top 50 moves up 50, so no gap shows
        // above it.
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The target is absolute, so the factor is taken relative to the current zoom: at 1.3x, a
        // double tap scales by 2 / 1.3 ≈ 1.54.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // A new touch stops a running fling and claims the gesture from the parent; onDrag may
        // hand it back later.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        tapDetector.onTouchEvent(event);
        gestureHandler.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        // At fit size, or with the image edge reached in the drag direction, the parent (the
        // gallery pager) may take the gesture to change page.
        RectF rect = getDisplayRect();
        ViewParent parent = getParent();
        if (parent != null && !gestureHandler.isInProgress() && rect != null) {
            // One pixel of slack lets a rounded edge still count as reached. A positive dx moves
            // the image right, towards its left edge, so reaching the left edge releases only a
            // rightward drag.
            boolean atLeft = rect.left >= -1f;
            boolean atRight = rect.right <= getWidth() + 1f;
            boolean release = getScale() <= MIN_SCALE || (atLeft && dx > 0) || (atRight && dx < 0);
            parent.requestDisallowInterceptTouchEvent(!release);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null || getScale() <= MIN_SCALE) {
            return;
        }
        // The handler reports the velocity against the finger's direction; the image follows the
        // finger.
        final int vx = (int) -velocityX;
        final int vy = (int) -velocityY;
        // The scroller starts at 0,0 with bounds too wide to stop it. The runnable turns its
        // positions into per-frame deltas, and checkBounds holds the image at the view edges.
        scroller.fling(0, 0, vx, vy, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2,
                -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        postOnAnimation(new Runnable() {
            private int lastX;
            private int lastY;

            @Override
            public void run() {
                // The loop ends when the scroller finishes, or when ACTION_DOWN forces it to
                // finish; otherwise it posts itself again for the next frame.
                if (!scroller.computeScrollOffset()) {
                    return;
                }
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                suppMatrix.postTranslate(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                applyMatrix();
                postOnAnimation(this);
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float fx, float fy) {
        float scale = getScale();
        // Scaling is skipped only when the image is at 3x and growing, or at 1x and shrinking.
        // Otherwise the product is clamped: at 2.8x a factor of 1.2 would give 3.36, so the target
        // is 3 and the applied factor is 3 / 2.8 ≈ 1.07 about the fingers.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            float factor = target / scale;
            suppMatrix.postScale(factor, factor, fx, fy);
            applyMatrix();
        }
    }
}
