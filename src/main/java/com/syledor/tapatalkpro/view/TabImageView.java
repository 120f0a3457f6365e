/*
 * Image view that stores a tab's menu id, selected and disabled flags, and drawable resource ids
 * for selected, unselected and default states in light and dark forms. This class only keeps and
 * returns these values; it never applies a drawable from them.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TabImageView extends ImageView {

    private Context context;
    private int menuId;

    public TabImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    /**
     * A value of 0 means no drawable has been set. The light selected and unselected ids have
     * getters but no setters here, so they stay 0 unless set elsewhere in the class.
     */
    private int tabSelectedDrawableId = 0;
    private int tabUnselectedDrawableId = 0;
    private int tabSelectedDarkDrawableId = 0;
    private int tabUnselectedDarkDrawableId = 0;
    private int tabDefaultDrawableId = 0;
    private int tabDefaultDarkDrawableId = 0;
    private boolean tabSelected = false;

    private boolean disabled = false;
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setTabSelected(boolean tabSelected) {
        this.tabSelected = tabSelected;
    }

    public int getmTabSelectedDarkDrawableId() {
        return tabSelectedDarkDrawableId;
    }

    public void setmTabSelectedDarkDrawableId(int mNearDarkDrawableId) {
        this.tabSelectedDarkDrawableId = mNearDarkDrawableId;
    }

    public int getmTabSelectedDrawableId() {
        return tabSelectedDrawableId;
    }

    public int getmTabUnselectedDarkDrawableId() {
        return tabUnselectedDarkDrawableId;
    }

    public void setmTabUnselectedDarkDrawableId(int mNearUnselectedDrawableId) {
        this.tabUnselectedDarkDrawableId = mNearUnselectedDrawableId;
    }

    public int getmTabUnselectedDrawableId() {
        return tabUnselectedDrawableId;
    }

    public int getMenuid() {
        return menuId;
    }

    public void setMenuid(int menuid) {
        this.menuId = menuid;
    }
}
