/*
 * Backs the three-item login menu dialog built by ForumLoginFlow.showLoginMenu. It reuses
 * ArrayAdapter's row from R.layout.forummenuitem as a TextView and sets each item's title and icon
 * on it.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syledor.menu.IconMenuItem;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Customized forum menu adapter to show resource icon on the left.
 */
final class LoginMenuAdapter extends ArrayAdapter<IconMenuItem> {
    final ForumLoginFlow loginFlow;

    LoginMenuAdapter(ForumLoginFlow loginFlow, Context context, int itemViewId, IconMenuItem[] array) {
        super(context, R.layout.forummenuitem, array);
        this.loginFlow = loginFlow;
    }

    @NonNull
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a TextView, or this cast fails.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        IconMenuItem item = getItem(position);
        if (item != null) {
            textView.setText(item.titleRes);
            // The relative variant puts the icon on the start edge, which is the right side in
            // right-to-left layouts.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            // Leaves 10 dp between icon and text, converted to pixels for the flow's activity.
            textView.setCompoundDrawablePadding(DensityUtils.dpToPx(loginFlow.activity, 10.0F));
        }
        return textView;
    }
}
