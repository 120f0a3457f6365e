package com.syledor.tapatalkpro.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The VIP badge of members who support the community: its icon on user rows, posts and profiles,
 * and what a tap on the profile's badge tells.
 */
public final class VipBadgeHelper {

    private VipBadgeHelper() {
    }

    public static void loadVipIcon(Context context, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_vip);
        }
    }

    /** The badge on a profile was tapped: a dialog says what the badge means. */
    public static void showVipInfo(Activity activity, View badgeView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.vip_member_info).setPositiveButton(R.string.ok, null).show();
    }
}
