package com.syledor.tapatalkpro.activity.directory.ics;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.syledor.tapatalkpro.bean.RebrandingConfig;

/**
 * Applies the branded config's colour to a screen: its action bar and, from Lollipop, its status
 * bar (a darker shade). A config without a colour leaves the screen as it is.
 */
public class RebrandingHelper {
    private final Activity activity;

    public RebrandingHelper(Activity activity) {
        this.activity = activity;
    }

    public void apply(RebrandingConfig config) {
        if (config == null || config.getByoColor() == null || config.getByoColor().length() != 6) {
            return;
        }
        int color;
        try {
            color = Color.parseColor("#" + config.getByoColor());
        } catch (IllegalArgumentException e) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            activity.getWindow().setStatusBarColor(Color.HSVToColor(hsv));
        }
    }
}
