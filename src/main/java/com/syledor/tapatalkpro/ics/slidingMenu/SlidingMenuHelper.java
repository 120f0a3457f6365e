/*
 * Static helpers for the sliding-menu screens: naming a tab, opening a thread, building the
 * fragment for a configured tab, and clearing a forum's stored push notifications. getTabTitle and
 * getTabFragment both look up tabs by menu id in the forum's rebranding configuration; getTabTitle
 * falls back to built-in labels, while getTabFragment returns null when no configured tab fits.
 * When a configuration exists, its tab list is iterated without a null check, so it must be
 * non-null.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumFragment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PushDataBean;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.byo.RebrandingTab;
import com.syledor.tapatalkpro.database.PushDataHelper;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class SlidingMenuHelper
{
    /**
     * Uses the display name of the first configured tab whose menu id matches; if none matches or
     * that name is empty, a fixed label for the id is used, and an unknown id gives an empty
     * string. E.g. 1013 with no configured name gives the home_page_unread string, while 1234
     * gives an empty title.
     */
    public static String getTabTitle(Activity activity, ForumStatus forumStatus, int menuId) {
        String tabTitle = "";
        StringUtils.trace();
        if (forumStatus.getRebrandingConfig() != null) {
            Iterator iterator = forumStatus.getRebrandingConfig().getTabList().iterator();

            while(iterator.hasNext()) {
                RebrandingTab tab = (RebrandingTab)iterator.next();
                if (tab.getMenuId() == menuId) {
                    tabTitle = tab.getDisplayName();
                    break;
                }
            }

        }

        if (StringUtils.isEmpty(tabTitle)) {
            switch(menuId) {
                case 1013:
                    tabTitle = activity.getString(R.string.home_page_unread);
                    break;
                case 1014:
                    tabTitle = activity.getString(R.string.home_page_participated);
                    break;
                case 1016:
                    tabTitle = activity.getString(R.string.home_page_timeline);
                    break;
                case 1019:
                    tabTitle = activity.getString(R.string.home_page_subscribed);
                    break;
                case 1091:
                    tabTitle = activity.getString(R.string.home_tab_chat);
                    break;
                case 1092:
                    // These three ids get fixed English labels instead of string resources.
                    tabTitle = "Topics";
                    break;
                case 1093:
                    tabTitle = "Message";
                    break;
                case 1094:
                    tabTitle = "Notification";
                    break;
                case 1201:
                    tabTitle = activity.getString(R.string.home_page_blogs);
                    break;
                case 2002:
                    tabTitle = activity.getString(R.string.tag_home);
                    break;
                case 7003:
                    tabTitle = activity.getString(R.string.home_page_browse);
                    break;
                case 9001:
                    tabTitle = activity.getString(R.string.More);
                    break;
                default:
                    tabTitle = "";
                    break;
            }
        }

        return tabTitle;
    }

    /**
     * Starts the thread screen with the forum id, the topic id and a force_view_thread flag of
     * true as extras; topicId is passed as given.
     */
    public static void openThread(Activity activity, ForumStatus forumStatus, String topicId) {
        Intent intent = new Intent(activity, ThreadActivity.class);
        intent.putExtra("tapatalk_forum_id", forumStatus.getId());
        intent.putExtra("topic_id", topicId);
        intent.putExtra("force_view_thread", true);
        activity.startActivity(intent);
    }

    /**
     * Builds a fragment only for a configured tab whose menu id matches and whose name is WEB or
     * SUB-FORUM; a matching tab with any other name is passed over and the search goes on. Returns
     * null with no configuration, with no usable match, or when the sub-forum is not found; each
     * matching tab must have a non-null name.
     */
    public static ForumTab getTabFragment(Activity activity, ForumStatus forumStatus, int menuId) {
        StringUtils.trace();
        RebrandingConfig rebrandingConfig = forumStatus.getRebrandingConfig();
        if (rebrandingConfig != null) {
            Iterator iterator = rebrandingConfig.getTabList().iterator();

            while(iterator.hasNext()) {
                RebrandingTab tab = (RebrandingTab)iterator.next();
                if (tab.getMenuId() == menuId) {
                    String tabTitle;
                    // A web tab takes its display name as title, or, when that is empty, a title
                    // derived from the URL in the tab's value; the title goes both to newInstance
                    // and to setTitle.
                    if (tab.getName().equalsIgnoreCase("WEB")) {
                        tabTitle = tab.getDisplayName();
                        if (StringUtils.isEmpty(tabTitle)) {
                            tabTitle = StringUtils.titleFromUrl(tab.getValue());
                        }

                        WebTabFragment webTabFragment = WebTabFragment.newInstance(tab.getValue(), tabTitle);
                        webTabFragment.setTitle(tabTitle);
                        return webTabFragment;
                    }

                    if (tab.getName().equalsIgnoreCase("SUB-FORUM")) {
                        // The tab's value is the sub-forum id; an unknown id ends the search with
                        // null even if a later tab also matches.
                        Subforum subforum = forumStatus.getForumById(activity, tab.getValue());
                        if (subforum != null) {
                            SubforumFragment fragment = SubforumFragment.newInstance(subforum, forumStatus.tapatalkForum);
                            // A configured display name takes priority over the sub-forum's own
                            // name as the fragment title.
                            if (!StringUtils.isEmpty(tab.getDisplayName())) {
                                fragment.setTitle(tab.getDisplayName());
                            } else {
                                fragment.setTitle(subforum.getName());
                            }

                            return fragment;
                        }
                        return null;
                    }
                }
            }

        }

        return null;
    }

    /**
     * Removes the opened push entry, then cancels and deletes every stored push entry of this
     * forum, and finally copies the last-read-PM time into the last-run time. Nothing happens when
     * the forum status has no tapatalk forum.
     */
    public static void clearPushNotifications(Activity activity, ForumStatus forumStatus, PushDataBean openBean, SharedPreferences sp) {
        if (forumStatus.tapatalkForum != null) {
            try {
                forumStatus.tapatalkForum.setFromByoAccountChannel(forumStatus.tapatalkForum.getChannel());
                PushDataHelper dbHelper = new PushDataHelper(activity);
                if (openBean != null) {
                    dbHelper.deletePushData(openBean);
                }

                // Errors while listing, cancelling or deleting entries are swallowed here; an
                // earlier error, for example from deleting openBean, is printed by the outer
                // catch. Either way the timestamp update below still runs.
                try {
                    // Stored entries are looked up by the forum id converted to a string.
                    ArrayList<PushDataBean> list = dbHelper.getPushDataList(forumStatus.tapatalkForum.getId() + "");
                    if (list.size() > 0) {
                        for(int i = 0; i < list.size(); ++i) {
                            PushDataBean bean = list.get(i);
                            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(activity.NOTIFICATION_SERVICE);
                            // Each entry is cancelled under three notification ids, the hash codes
                            // of keys built from its fid, pid and type, from fid and type, and
                            // from type alone, so a notification posted under any of these ids is
                            // removed.
                            notificationManager.cancel((bean.getFid() + bean.getPid() + bean.getType()).hashCode());
                            notificationManager.cancel((bean.getFid() + bean.getType()).hashCode());
                            StringUtils.trace();
                            notificationManager.cancel(bean.getType().hashCode());
                            dbHelper.deletePushData(bean);
                        }
                    }
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stores the value saved under "<forumId>|tapatalk_service_last_read_pm_time", or 0 if
            // none, under "<forumId>|tapatalk_service_last_run_time". E.g. forum 42 with a stored
            // 1000 writes 1000 under "42|tapatalk_service_last_run_time"; apply writes it
            // asynchronously.
            sp.edit().putLong(forumStatus.getForumId() + "|tapatalk_service_last_run_time", sp.getLong(forumStatus.getForumId() + "|tapatalk_service_last_read_pm_time", 0L)).apply();
        }

    }
}
