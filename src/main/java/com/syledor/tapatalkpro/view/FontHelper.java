package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The extra text size a text view gets from the user's font-size settings. Card texts follow the
 * discussion-card setting ("editdiscussioncard_fontsize"), thread texts the discussion-view setting
 * ("editdiscussionview_fontsize"); both store a size step in sp (for example "-2", "0", "2").
 * Other texts keep their size.
 */
public final class FontHelper {

    /** Which font-size setting applies to a view; from the fontFlexible attribute or setViewType. */
    public enum ViewType {
        NONE, CARD, THREAD
    }

    private final Context context;
    private ViewType viewType = ViewType.NONE;

    public FontHelper(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TtfTypeView);
            int type = a.getInt(0, 0);
            a.recycle();
            if (type > 0 && type < ViewType.values().length) {
                viewType = ViewType.values()[type];
            }
        }
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType == null ? ViewType.NONE : viewType;
    }

    /** The size step of the applicable setting in pixels; 0 when none applies or it is unset. */
    public float getSizeOffset() {
        String key;
        switch (viewType) {
            case CARD:
                key = "editdiscussioncard_fontsize";
                break;
            case THREAD:
                key = "editdiscussionview_fontsize";
                break;
            default:
                return 0f;
        }
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "0");
        float sp;
        try {
            sp = Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
