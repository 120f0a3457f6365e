/*
 * Draws a round button background in code from three colours and rebuilds it whenever a colour
 * changes. Each setter stores its colour and calls updateBackground. updateBackground layers a
 * pressed oval and a default oval in a state list. On API 21 and later it wraps them in a ripple,
 * and the constructor adds elevation for the shadow.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round action button floating over the content: a filled circle in the normal colour, the
 * pressed colour while touched and a ripple in the ripple colour, with a shadow. The icon is the
 * button's image.
 */
public class FloatingActionButton extends ImageButton {

    private int colorNormal = 0xFF2196F3;
    private int colorPressed = 0xFF1976D2;
    private int colorRipple = 0x99FFFFFF;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER);
        if (Build.VERSION.SDK_INT >= 21) {
            // This converts 6dp to pixels. Below API 21 there is no elevation, so the button has
            // no shadow.
            setElevation(6 * getResources().getDisplayMetrics().density);
        }
        // The background is built here so the default colours show before any setter is called.
        updateBackground();
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        updateBackground();
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        // The pressed state must be added first: a StateListDrawable picks the first entry that
        // matches, and the empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        states.addState(new int[0], circle(colorNormal));
        Drawable background = states;
        if (Build.VERSION.SDK_INT >= 21) {
            // The white oval only acts as the ripple's mask, so its shape clips the ripple to the
            // circle.
            background = new RippleDrawable(ColorStateList.valueOf(colorRipple), states, circle(0xFFFFFFFF));
        }
        // This replaces the whole background, so a background set earlier is lost.
        setBackground(background);
    }
}
