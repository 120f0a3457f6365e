package com.syledor.tapatalkpro.activity.forum.tab;

import android.app.Activity;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.byo.RebrandingTab;
import com.syledor.tapatalkpro.util.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tabs of one forum's home, in order. The branded config decides them when it lists pager
 * tabs (the known tab ids, or WEB and SUB-FORUM tabs with their own menu ids); otherwise the
 * default set is used: home feed, browse, topics, messages, notifications, chat, blogs (a blog
 * site: blogs only). A tab is shown on this device unless the forum can't serve it (messages without private
 * messages or conversations, chat without a group chat, blogs on a forum without blogs) or the
 * user hid it (preference "<forum id>|hide_tab|<tab id>").
 */
public class TabConfigManager {

    /** The ids SlidingMenuActivity builds a pager page for. */
    static final List<Integer> PAGER_IDS = Arrays.asList(1013, 1014, 1016, 1019, 1091, 1092, 1093, 1094, 1201, 2002, 7003, 9001);
    static final int[] DEFAULT_TABS = {2002, 7003, 1092, 1093, 1094, 1091, 1201};

    private final Activity activity;
    private final ForumStatus forumStatus;
    private final ArrayList<CustomizationTabBean> tabs = new ArrayList<>();

    public TabConfigManager(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void load() {
        tabs.clear();
        if (forumStatus == null || forumStatus.tapatalkForum == null) {
            return;
        }
        if (forumStatus.tapatalkForum.isBlogOnly() || forumStatus.tapatalkForum.getSiteType() == 3) {
            tabs.add(new CustomizationTabBean(1201, "BLOG", true));
            return;
        }
        RebrandingConfig config = forumStatus.getRebrandingConfig();
        if (config != null && config.getTabList() != null) {
            for (RebrandingTab tab : config.getTabList()) {
                String type = tab.getName() == null ? "" : tab.getName();
                if (PAGER_IDS.contains(tab.getMenuId()) || "WEB".equalsIgnoreCase(type) || "SUB-FORUM".equalsIgnoreCase(type)) {
                    tabs.add(new CustomizationTabBean(tab.getMenuId(), type, isShown(tab.getMenuId())));
                }
            }
        }
        if (tabs.isEmpty()) {
            for (int id : DEFAULT_TABS) {
                tabs.add(new CustomizationTabBean(id, "DEFAULT", isShown(id)));
            }
        }
    }

    public ArrayList<CustomizationTabBean> getTabs() {
        return tabs;
    }

    private boolean isShown(int tabId) {
        SharedPreferences prefs = AppPrefs.getDefaultPrefs(activity);
        if (prefs.getBoolean(forumStatus.getForumId() + "|hide_tab|" + tabId, false)) {
            return false;
        }
        switch (tabId) {
            case 1093:
                return forumStatus.isPmEnable() || forumStatus.isSupportConversation();
            case 1091:
                return forumStatus.tapatalkForum.isHasGroupChat();
            case 1201:
                // A forum whose entry names a blog (CMS) address has the blog tab too.
                return forumStatus.tapatalkForum.getSiteType() == 3 || forumStatus.tapatalkForum.isBlogOnly()
                        || forumStatus.tapatalkForum.getCms_url().length() > 0;
            default:
                return true;
        }
    }
}
