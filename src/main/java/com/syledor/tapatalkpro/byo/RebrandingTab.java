package com.syledor.tapatalkpro.byo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One tab of the branded build's menu, from the config's "tab_order": its kind (name: "browse",
 * "WEB", "SUB-FORUM", "LOGIN", …), the title shown, its value (the page URL of a WEB tab, the
 * subforum id of a SUB-FORUM tab), its place, whether it opens first, and the menu id it is
 * shown under.
 */
public class RebrandingTab implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    private final String value;
    private final int order;
    private final boolean opensFirst;
    private final int menuId;

    public RebrandingTab(String name, String displayName, String value, int order, boolean opensFirst, int menuId) {
        this.name = name;
        this.displayName = displayName;
        this.value = value;
        this.order = order;
        this.opensFirst = opensFirst;
        this.menuId = menuId;
    }

    /**
     * Reads {"name", "display_name", "value", "order", "default", "menu_id"}. Without a menu id the
     * built-in tabs keep their fixed ids and the others get 10000 + order.
     */
    public static RebrandingTab parse(JSONObject tab) {
        String name = tab.optString("name", "");
        int order = tab.optInt("order", 0);
        return new RebrandingTab(name, tab.optString("display_name", ""), tab.optString("value", ""), order,
                tab.optBoolean("default", false), tab.optInt("menu_id", builtInMenuId(name, 10000 + order)));
    }

    private static int builtInMenuId(String name, int otherwise) {
        if ("blog".equalsIgnoreCase(name)) {
            return 1201;
        } else if ("browse".equalsIgnoreCase(name)) {
            return 7003;
        } else if ("trending".equalsIgnoreCase(name)) {
            return 2002;
        } else if ("timeline".equalsIgnoreCase(name)) {
            return 1016;
        } else if ("unread".equalsIgnoreCase(name)) {
            return 1013;
        } else if ("subscribed".equalsIgnoreCase(name)) {
            return 1019;
        }
        return otherwise;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getValue() {
        return value;
    }

    public int getMenuId() {
        return menuId;
    }
}
