/*
 * Title text view that switches between deleted, unread and read looks. setTitleState picks the
 * case: deleted titles get a strike-through and a muted color, and other titles get the saved
 * paint flags back and then the unread or the read style. Colors depend on whether the light theme
 * is active and, for read titles, on the unread setting that grays titles.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.settings.UnreadSettingsFragment;

public class NewTitleTextView extends BaseTextView {

    private Context context;
    private int defaultPaintFlags;


    public NewTitleTextView(Context context) {
        super(context);
        this.context = context;
        // The flags are saved before any strike-through is added, so restoring them later removes
        // it.
        saveDefaultPaintFlags();
    }

    public NewTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        saveDefaultPaintFlags();
    }

    public NewTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        saveDefaultPaintFlags();
    }

    private void saveDefaultPaintFlags() {
        defaultPaintFlags = this.getPaintFlags();
    }

    public final void setTitleState(boolean isDeleted, boolean isUnread) {
        if (isDeleted) {
            // The strike-through is ORed onto the saved flags rather than the current ones, so
            // each call gives the saved flags plus strike-through whatever earlier calls set.
            this.setPaintFlags(defaultPaintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
            if (!ThemeSettings.isLightTheme(this.getContext())) {
                setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_gray_7b));
            } else {
                setTextColor(context.getApplicationContext().getResources().getColor(R.color.forum_title_color));
            }
        } else {
            this.setPaintFlags(defaultPaintFlags);
            if (isUnread) {
                getUnreadTitleSytle();
            } else {
                getReadTitleSytle();
            }
        }

    }

    public void getReadTitleSytle() {
        setTtfType(1);
        setTextPadding(0, 0, 0, 0);
        // When titles are grayed, a read title uses the same muted colors as a deleted one.
        // Otherwise it uses the same strong colors as an unread title, so this setting alone
        // decides whether read and unread titles look different.
        if (UnreadSettingsFragment.isTitleGrayed(context)) {
            if (!ThemeSettings.isLightTheme(getContext())) {
                setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_gray_7b));
            } else {
                setTextColor(context.getApplicationContext().getResources().getColor(R.color.forum_title_color));
            }
        } else {
            if (!ThemeSettings.isLightTheme(getContext())) {
                setTextColor(context.getApplicationContext().getResources().getColor(R.color.all_white));
            } else {
                setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_black_1a));
            }
        }

    }

    public void getUnreadTitleSytle() {
        // Unread titles use the strong color for the current theme, the same colors a read title
        // gets when graying is off.
        setTtfType(1);
        setTextPadding(0, 0, 0, 0);
        if (!ThemeSettings.isLightTheme(context)) {
            setTextColor(context.getApplicationContext().getResources().getColor(R.color.all_white));
        } else {
            setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_black_1a));
        }

    }

}
