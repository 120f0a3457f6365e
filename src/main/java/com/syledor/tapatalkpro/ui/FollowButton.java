/*
 * Follow/unfollow button that inflates a large or a small layout according to an XML attribute. It
 * then redraws icon, text and background from the following flag. The state-list background is
 * built once and reused on every redraw. showOffline temporarily replaces the background, icon and
 * text, and the next toggleFollowing or setFollow call restores the normal look.
 */
package com.syledor.tapatalkpro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public class FollowButton extends FrameLayout {
    private boolean isLarge = false;
    private boolean following = false;
    private View containerView = null;
    private ImageView iconView = null;
    private TextView textView = null;
    /**
     * Built lazily on the first updateState and kept for later redraws, so the theme lookup runs
     * once per button.
     */
    private Drawable bgDrawable = null;
    private View backgroundView = null;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FollowButton, 0, 0);
            // Attribute index 0 of R.styleable.FollowButton. Only the value 1 picks the large
            // layout; any other value, or no attrs, gives the small one.
            int attrType = a.getInt(0, 0);
            isLarge = attrType == 1;
            a.recycle();
        }
        // The choice of layout is fixed at construction; changing the attribute later has no
        // effect.
        containerView = LayoutInflater.from(getContext()).inflate(isLarge ? R.layout.follow_btn_large : R.layout.follow_btn_small, this);
        iconView = (ImageView) containerView.findViewById(R.id.follow_btn_icon);
        textView = (TextView) containerView.findViewById(R.id.follow_btn_text);
        backgroundView = containerView.findViewById(R.id.bg);
        updateState();
    }

    @SuppressLint("SetTextI18n")
    private void updateState() {
        if (bgDrawable == null) {
            // prepareResources runs before the drawable is built, which updateState ensures by
            // calling it only on the first build.
            StringUtils.prepareResources();
            bgDrawable = ThemeUtils.createButtonStateList(getContext());
        }
        StringUtils.setViewBackground(backgroundView, bgDrawable);
        if (following) {
            iconView.setImageResource(R.drawable.follow_added_icon);
            textView.setText("FOLLOWING");
        } else {
            iconView.setImageResource(R.drawable.follow_add_icon);
            textView.setText("FOLLOW");
        }
    }

    /**
     * Flips the flag, redraws and returns the new state, so callers can act on the result of a
     * click.
     */
    public final boolean toggleFollowing() {
        following = !following;
        updateState();
        return following;
    }

    @SuppressLint("SetTextI18n")
    public final void showOffline() {
        // Leaves following unchanged, so the next toggle or setFollow switches back to the cached
        // normal background.
        backgroundView.setBackground(ActivityCompat.getDrawable(getContext(), R.drawable.offline_bg));
        iconView.setImageResource(R.drawable.edittext_error_icon);
        textView.setText("OFFLINE");
    }

    public void setFollow(boolean followed) {
        this.following = followed;
        updateState();
    }
}
