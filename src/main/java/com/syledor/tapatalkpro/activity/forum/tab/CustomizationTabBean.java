package com.syledor.tapatalkpro.activity.forum.tab;

import java.io.Serializable;

/**
 * One tab of the forum home as TabConfigManager builds it: its id (1092 topics, 1093 messages,
 * 7003 browse, … or the menu id of a branded WEB / SUB-FORUM tab), its type ("HOME", "WEB",
 * "SUB-FORUM", …) and whether it is shown on this device.
 */
public class CustomizationTabBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int tabId;
    private final String tabType;
    private final boolean showByLocal;

    CustomizationTabBean(int tabId, String tabType, boolean showByLocal) {
        this.tabId = tabId;
        this.tabType = tabType;
        this.showByLocal = showByLocal;
    }

    public int getTabId() {
        return tabId;
    }

    public String getTabType() {
        return tabType;
    }

    public boolean isShowByLocal() {
        return showByLocal;
    }
}
