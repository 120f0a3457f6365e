/*
 * Builds immutable drawer rows from a tab id and an optional branded tab. The static factory picks
 * a name string and a light/dark icon pair, first by the fixed ids and then by the branded tab's
 * upper-cased name. It then settles the shown name and the themed icon once and stores them, so
 * the drawer only reads finished values through the getters.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.content.Context;

import com.syledor.tapatalkpro.byo.RebrandingTab;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * One row of the forum home's drawer: its id (2002 home, 1027 login, 1026 register, 1028 forum
 * menu, 1029 settings, 1032 sign out, or the menu id of a branded PEOPLE / WEB / SUB-FORUM tab),
 * the name shown (the branded tab's display name when it has one) and its icons for the current
 * theme.
 */
public class TabItem {

    private final int tabId;
    private final RebrandingTab tab;
    private final String displayName;
    private final int iconRes;
    private final int iconSelected;

    private TabItem(int tabId, RebrandingTab tab, String displayName, int iconRes, int iconSelected) {
        this.tabId = tabId;
        this.tab = tab;
        this.displayName = displayName;
        this.iconRes = iconRes;
        this.iconSelected = iconSelected;
    }

    public static TabItem getTabItem(Context context, int tabId) {
        return getTabItem(context, tabId, null);
    }

    public static TabItem getTabItem(Context context, int tabId, RebrandingTab tab) {
        // A null tab or a null name gives "", which reaches the last branch, so an unlisted id
        // without a tab gets the WEB name and icon; names match case-insensitively, e.g.
        // "sub-forum" becomes "SUB-FORUM".
        String type = tab == null || tab.getName() == null ? "" : tab.getName().toUpperCase();
        int name;
        int light;
        int dark;
        // Stays 0 except for SUB-FORUM; 0 means there is no dedicated selected icon, and the light
        // icon is used instead.
        int selected = 0;
        // Fixed ids are checked before the branded type, so a tab whose id equals one of them,
        // e.g. 1027 with a PEOPLE tab, still shows as login.
        if (tabId == 2002) {
            name = R.string.tag_home;
            light = R.drawable.bc_home;
            dark = R.drawable.bc_home_dark;
        } else if (tabId == 1027) {
            name = R.string.onboarding_login;
            light = R.drawable.menu_moderation;
            dark = R.drawable.menu_moderation_dark;
        } else if (tabId == 1026) {
            name = R.string.register;
            light = R.drawable.slidingmenu_sgin_light;
            dark = R.drawable.slidingmenu_sgin_dark;
        } else if (tabId == 1028) {
            name = R.string.drawer_forum_menu;
            light = R.drawable.menu_expand;
            dark = R.drawable.menu_expand_dark;
        } else if (tabId == 1029) {
            name = R.string.drawer_settings;
            light = R.drawable.menu_forum_by_name_dark;
            dark = R.drawable.menu_forum_by_name_dark;
        } else if (tabId == 1032) {
            name = R.string.ics_slidingmenu_signout;
            light = R.drawable.menu_notnow;
            dark = R.drawable.menu_notnow_dark;
        } else if ("PEOPLE".equals(type)) {
            name = R.string.drawer_people;
            light = R.drawable.follow_add_icon;
            dark = R.drawable.follow_add_icon;
        } else if ("SUB-FORUM".equals(type)) {
            name = R.string.drawer_subforum;
            light = R.drawable.account_icon_subforum;
            dark = R.drawable.account_icon_subforum_dark;
            selected = R.drawable.account_icon_subforum_select;
        } else {
            name = R.string.drawer_web;
            light = R.drawable.icon_doc;
            dark = R.drawable.icon_doc;
        }
        // A non-empty branded display name wins; otherwise the resource string is used, e.g. a
        // PEOPLE tab with an empty display name shows drawer_people.
        String displayName = tab == null ? null : tab.getDisplayName();
        if (StringUtils.isEmpty(displayName)) {
            displayName = context.getString(name);
        }
        // The theme is read here, once, so a row built before a theme switch keeps its old icon
        // until it is rebuilt.
        int icon = ThemeUtils.selectByTheme(context, light, dark);
        // Home in the dark theme gets iconRes bc_home_dark and iconSelected bc_home; SUB-FORUM
        // gets account_icon_subforum_select in either theme.
        return new TabItem(tabId, tab, displayName, icon, selected != 0 ? selected : light);
    }

    public int getTabId() {
        return tabId;
    }

    /** The branded tab behind this row, null for the fixed rows. */
    public RebrandingTab getTab() {
        return tab;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconSelected() {
        return iconSelected;
    }
}
