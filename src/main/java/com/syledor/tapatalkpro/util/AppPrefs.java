/*
 * Central store of preference keys and small typed accessors over Android SharedPreferences. Most
 * values live in the default preference file reached through getDefaultPrefs; two helpers open the
 * private "per_prefs" and "byo_prefs" files instead. Keys are either fixed strings held in fields
 * or are built per item by joining a fixed prefix with a forum, discussion, group, chat or user
 * id. Writes mostly go through apply, which stores asynchronously, while
 * setShowUnreadOnlyParticipated and setShowSuggestedCard use commit. Several setters first read
 * the current value, then append to it or compare against it before writing.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;
import com.syledor.tapatalkpro.directory.chat.RoomListFragment;

public final class AppPrefs {

    /**
     * A null context is replaced by the application context from TapatalkApp, so callers without
     * an activity can still read and write the default file.
     */
    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : TapatalkApp.getInstance().getApplicationContext());
    }

    /**
     * Unlike getDefaultPrefs there is no null fallback here or in getByoPrefs: a null context
     * fails with a NullPointerException.
     */
    public static SharedPreferences getPerPrefs(Context context) {
        return context.getSharedPreferences("per_prefs", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getByoPrefs(Context context) {
        return context.getSharedPreferences("byo_prefs", Context.MODE_PRIVATE);
    }

    public static String notificationLastVisit = "notification_lastvisit";
    public static String notificationPushType = "notification_pushtype";
    public static String notificationEditProfileTime = "notification_editprofiletime";
    public static String needCreateEditProfilePush = "need_createeditprofilepush";
    public static String notificationTabShowBanner = "notificationtab_showbanner";
    public static String notificationTabYouNeedRefresh = "notificationtab_you_needrefresh";
    public static String notificationTabSubNeedRefresh = "notificationtab_sub_needrefresh";

    public static String rateUsNeedShow = "rateus_need_show";
    public static String rateUsUseTapatalkCount = "rateus_usetapatalkcount";
    public static String rateUsNeedAddUseTapatalkCountForLike = "rateus_needadd_usetapatalkcount_forlike";
    public static String rateUsNeedAddUseTapatalkCountForSendChat = "rateus_needadd_usetapatalkcount_forsendchat";
    public static String rateUsNeedAddUseTapatalkCountForReceivedPush = "rateus_needadd_usetapatalkcount_forreceviedpush";

    public static String onboardingSubscribedForum = "onboarding_subscribedforum";
    public static String networkDialogShowTime = "network_dialog_showtime";
    public static String floatNewTopicBtnTips = "float_new_topic_btn_tips";
    public static String showDiscussionViewHint = "show_discussionview_hint";
    public static String newUserForTapatalk = "newuser_for_tapatalk";
    public static String needGotoProfile = "need_gotoprofile";
    public static String lastVersionCode = "last_version_code";
    public static String makeForumPrivateTip = "make_forum_private_tip";
    public static String tapatalkUserSignOut = "tapatalk_user_sign_out";
    public static String isInnerLoginTapatalk = "is_inner_login_tapatalk";
    public static String firstSkipOnboarding = "first_skip_onboarding";
    public static String shouldShowProfileHint = "should_show_profile_hint";
    public static String shouldShowForumsHint = "should_show_forums_hint";
    public static String tapstreamFids = "tapstream_fids";
    public static String onboardingFollowedFids = "onboarding_followed_fids";

    /**
     * Stores only a later time: the current value (0 when absent) is read first and the write
     * happens only if lastMsgTime is strictly greater. Example: stored 1000, a call with 900
     * leaves 1000, a call with 1200 stores 1200. Because the default is 0, zero or negative times
     * are never stored.
     */
    public static void setLastMsgTime(Context context, String forumId, long lastMsgTime) {
        String key = "last_msg_time_mills_prefix" + forumId;
        if (context == null)
            context = TapatalkApp.getInstance().getApplicationContext();
        if(getLastMsgTime(context, forumId) < lastMsgTime)
            getDefaultPrefs(context).edit().putLong(key, lastMsgTime).apply();
    }

    public static long getLastMsgTime(Context context, String forumId) {
        String key = "last_msg_time_mills_prefix" + forumId;
        if (context == null)
            context = TapatalkApp.getInstance().getApplicationContext();
        return getDefaultPrefs(context).getLong(key, 0);
    }

    /**
     * Records the current wall-clock time, not a passed value, under a key that joins forum and
     * subforum ids with a dash, e.g. forum 3 and subforum 8 give the prefix followed by "3-8".
     */
    public static void setSearchSubforumImagesTime(Context context, String forumId, String subForumId){
        final String key = "search_subforum_images_timills_prefix" + forumId + "-" + subForumId;
        getDefaultPrefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /**
     * Returns false until the key has been written as true.
     */
    public static boolean hasShownGooglePlayServicesDialog(Context context) {
        return getDefaultPrefs(context).getBoolean("showed_google_play_services_dialog", false);
    }

    /**
     * The key is the int hash of the forum id concatenated with the user or display name, followed
     * by "|last_visit_tab_new"; the leading "" makes the + a string concatenation whatever type
     * getId returns. The hash may be negative, giving a key that starts with a minus sign, and a
     * changed id or name yields a different key, so a stored tab is no longer found.
     */
    public static String getLastVisitTabKey(TapatalkForum tapatalkForum) {
        return ("" + tapatalkForum.getId() + tapatalkForum.getUserNameOrDisplayName()).hashCode() + "|last_visit_tab" + "_new";
    }

    /**
     * Built the same way as getLastVisitTabKey with a different suffix, so the two keys for one
     * forum and user never clash.
     */
    public static String getLastVisitTopicTabKey(TapatalkForum tapatalkForum) {
        return ("" + tapatalkForum.getId() + tapatalkForum.getUserNameOrDisplayName()).hashCode() + "|last_visit_topic_tab" + "_new";
    }

    /**
     * Draft keys are the gid followed by "|draft_content" or "|draft_subject"; e.g. gid "abc"
     * gives "abc|draft_content".
     */
    public static String getDraftContentKey(String gid) {
        return gid + "|draft_" + "content";
    }

    public static String getDraftSubjectKey(String gid) {
        return gid + "|draft_" + "subject";
    }

    public static String jumpToHomeBrowse = "jumpto_homebrowse";
    public static String androidDeviceId = "android_device_id";
    public static String androidDeviceIdM = "android_device_id_m";
    public static String androidNewDeviceIdM = "android_new_device_id_m";
    public static String forumNotificationRemoveShowDialog = "forum_notification_remove_show_dailog";
    public static String feedGotItShow = "feed_got_it_show";
    public static String feedGotItShowTracked = "feed_got_it_show_tracked";

    /**
     * Room-list keys derive from RoomListFragment's simple name; the last-initial-name and
     * last-fetch-time keys also start with the string form of its Package object, so they differ
     * in shape from the unread-count and fid keys.
     */
    public static final String roomListUnreadCount = RoomListFragment.class.getSimpleName() + "_unread_count";
    public static final String roomListLastInitialName = RoomListFragment.class.getPackage()
            + RoomListFragment.class.getSimpleName() + "_last_initial_name";
    public static final String roomListLastFetchTime = RoomListFragment.class.getPackage()
            + RoomListFragment.class.getSimpleName() + "_last_fetch_room_list_time";
    public static final String roomListFid = RoomListFragment.class.getSimpleName() + "_fid";
    /**
     * Permission prompt flags are keyed by PermissionHelper's simple name plus a suffix, one key
     * per permission.
     */
    public static final String getAccountsPromptEverShowed = PermissionHelper.class.getSimpleName() + "_get_accounts_prompt_ever_showed";
    public static final String readPhoneStatePromptEverShowed = PermissionHelper.class.getSimpleName() + "_read_phone_state_prompt_ever_showed";
    public static final String writeOnStoragePromptEverShowed = PermissionHelper.class.getSimpleName() + "_write_on_storage_prompt_ever_showed";
    public static final String accessLocationPromptEverShowed = PermissionHelper.class.getSimpleName() + "_access_location_prompt_ever_showed";
    public static final String readContactsPromptEverShowed = PermissionHelper.class.getSimpleName() + "_read_contacts_prompt_ever_showed";

    /**
     * Returns null when no status was stored for this id; otherwise the stored string is converted
     * back with ChatUserStatus.getValueOf.
     */
    public static ChatUserStatus getChatUserStatus(Context context,
                                                   int id) {
        SharedPreferences sp = getDefaultPrefs(context);
        String status = sp.getString("chat_chat_user_status_prefix" + id, null);
        return status != null ? ChatUserStatus.getValueOf(status) : null;
    }

    public static void setChatUserStatus(Context context,
                                         int id, ChatUserStatus status) {
        // A null status, id 0 or null context makes the call a no-op, so any status already stored
        // is kept rather than cleared.
        if(status == null || id == 0 || context == null)
            return;
        getDefaultPrefs(context).edit()
                .putString("chat_chat_user_status_prefix" + id, status.getValue())
                .apply();
    }

    /**
     * Returns 0 when nothing has been stored for the discussion; the key is the prefix, a dash and
     * the discussion id, and the setter below must use the identical key spelling.
     */
    public static long getLastDismissedRelatedThreadTime(Context context, String discussionId) {
        return getDefaultPrefs(context).getLong("last_dismissed_related_thread_discussions_timemills_prefix" + "-" + discussionId, 0);
    }

    public static void setLastDismissedRelatedThreadTime(Context context, String discussionId, long time) {
        getDefaultPrefs(context).edit()
                .putLong("last_dismissed_related_thread_discussions_timemills_prefix" + "-" + discussionId, time)
                .apply();
    }

    public static String getDismissRelatedThreadIds(Context context, String discussionId) {
        return getDefaultPrefs(context).getString("trigger_dismiss_related_thread_discussions_ids_prefix" + "-" + discussionId, "");
    }

    /**
     * Appends rather than replaces: the stored list is read, then "-" and the new id are added.
     * Starting from the empty default, ids 5 then 9 give "-5" then "-5-9"; adding the same id
     * twice stores it twice.
     */
    public static void setDismissRelatedThreadIds(Context context, String discussionId, String threadId) {
        String ids = getDismissRelatedThreadIds(context, discussionId);
        getDefaultPrefs(context).edit()
                .putString("trigger_dismiss_related_thread_discussions_ids_prefix" + "-" + discussionId, ids + "-" + threadId)
                .apply();
    }

    /**
     * Same pattern as the related-thread time, under a separate blog prefix; defaults to 0.
     */
    public static long getLastTriggerDismissRelatedBlogTime(Context context, String discussionId) {
        return getDefaultPrefs(context).getLong("last_trigger_dismiss_related_blog_discussions_timemills_prefix" + "-" + discussionId, 0);
    }

    public static void setLastTriggerDismissRelatedBlogTime(Context context, String discussionId, long time) {
        getDefaultPrefs(context).edit()
                .putLong("last_trigger_dismiss_related_blog_discussions_timemills_prefix" + "-" + discussionId, time)
                .apply();
    }

    public static String getDismissRelatedBlogIds(Context context, String discussionId) {
        return getDefaultPrefs(context).getString("trigger_dismiss_related_blog_discuissions_blog_ids_prefix" + "-" + discussionId, "");
    }

    /**
     * Builds the dash-separated blog id list the same way as setDismissRelatedThreadIds, and
     * relies on the getter above using the identical key spelling.
     */
    public static void setDismissRelatedBlogIds(Context context, String discussionId, String blogId) {
        String ids = getDismissRelatedBlogIds(context, discussionId);
        getDefaultPrefs(context).edit()
                .putString("trigger_dismiss_related_blog_discuissions_blog_ids_prefix" + "-" + discussionId, ids + "-" + blogId)
                .apply();
    }

    public static String cacheSubforumListTime = "cache_subforumlist_time";

    /**
     * A null context yields the empty string instead of falling back to the application context;
     * the empty string is also returned when nothing is stored for the group.
     */
    public static String getRoomLastMsgId(Context context, String groupId) {
        if(context == null)
            return "";

        return getDefaultPrefs(context).getString("list_room_last_msg_id_" + groupId, "");
    }

    /**
     * The message id comes before the group id in this signature; a null context skips the write.
     */
    public static void setLastRoomMsgId(Context context, String msgId, String groupId) {
        if(context == null)
            return;

        getDefaultPrefs(context).edit().putString("list_room_last_msg_id_" + groupId, msgId).apply();
    }


    // User preference
    public static String collapse = "collapse";

    /**
     * True only while the subforum's collapse key exists, which setCollapsed keeps only for the
     * collapsed state.
     */
    public static boolean hasCollapseState(Context context, int subforumId) {
        return getDefaultPrefs(context).contains(getCollapseKey(subforumId));
    }

    /**
     * Only the collapsed state is stored; expanding removes the key, so hasCollapseState then
     * returns false. Example: collapsing subforum 12 stores "collapse_12" = true.
     */
    public static void setCollapsed(Context context, int subforumId, boolean collapsed) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        if(collapsed) {
            editor.putBoolean(getCollapseKey(subforumId), true);
        } else {
            editor.remove(getCollapseKey(subforumId));
        }
        editor.apply();
    }

    private static String getCollapseKey(int subforumId) {
        return collapse + "_" + subforumId;
    }

    /**
     * Uses commit, which writes synchronously on the calling thread; the key is the id followed by
     * "_show_unread_only_participated".
     */
    public static void setShowUnreadOnlyParticipated(Activity a, String id, boolean b) {
        SharedPreferences.Editor editor = getDefaultPrefs(a).edit();
        editor.putBoolean(id + "_show_unread_only_participated", b);
        editor.commit();

    }

    /**
     * Both unread-only flags read as false when their key is absent.
     */
    public static boolean isShowUnreadOnlySubscribed(Activity a, String id) {
        return getDefaultPrefs(a).getBoolean(id + "_show_unread_only_subscribed", false);
    }

    public static boolean isShowUnreadOnlyParticipated(Activity a, String id) {
        return getDefaultPrefs(a).getBoolean(id + "_show_unread_only_participated", false);
    }

    /**
     * Writes to the private "per_prefs" file, the same file getPerPrefs opens, not the default
     * file; the key is "show_suggeted_card" followed by the forum id, spelled exactly as shown.
     */
    public static void setShowSuggestedCard(Context context, boolean b, String forumId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("per_prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("show_suggeted_card" + forumId, b);
        editor.commit();
    }

    /**
     * Stores an int under "chatroom_hidestaus_" plus the chat id in the default file.
     */
    public static void setChatRoomHideStatus(Context context, String chatId, int status) {
        getDefaultPrefs(context).edit().putInt("chatroom_hidestaus_" + chatId, status).apply();
    }

    // Unfollowed users
    private static String getUnfollowedUsers(Context c){
        // The whole list is one string of comma-terminated entries, empty when nothing is stored.
        return getDefaultPrefs(c).getString("unfollowed_users", "");
    }

    /**
     * Builds one entry: "tk-" plus the Tapatalk user id when that id parses as a positive integer,
     * otherwise forum id, dash and forum user id, each entry ending with a comma. A non-numeric
     * Tapatalk id makes Integer.valueOf throw, and the catch falls back to the forum form but
     * returns without storing if either forum id is null. Example: ("42", "7", "3") gives
     * "tk-42,", ("abc", "7", "3") gives "7-3,".
     */
    public static void addUnfollowedUser(Context c, String tapaUserId, String forumId, String foruUserId){
        StringBuilder userInfoId = new StringBuilder();
        try {
            if(StringUtils.notEmpty(tapaUserId) && Integer.valueOf(tapaUserId) > 0){
                userInfoId.append("tk-");
                userInfoId.append(tapaUserId);
                userInfoId.append(",");
            }else {
                userInfoId.append(forumId);
                userInfoId.append("-");
                userInfoId.append(foruUserId);
                userInfoId.append(",");
            }
        }catch (Exception ignore){
            if(forumId == null || foruUserId == null)
                return;

            userInfoId.append(forumId);
            userInfoId.append("-");
            userInfoId.append(foruUserId);
            userInfoId.append(",");
        }

        String userString = getUnfollowedUsers(c);
        // The entry is appended only if it does not already occur as a whole entry in the stored
        // string.
        if(!("," + userString).contains("," + userInfoId.toString()))
            getDefaultPrefs(c).edit().putString("unfollowed_users", userString + userInfoId.toString()).apply();
    }

    /**
     * Checks both forms, the "tk-" entry only when the Tapatalk id is a positive integer and the
     * forum-id/user-id entry every time, and returns true if either occurs. The leading comma
     * anchors each match to an entry start, so a stored "tk-142," does not match a query for
     * "tk-42,".
     */
    public static boolean isUnfollowedUser(Context c, String tapaUserId, String forumId, String foruUserId){
        StringBuilder tapaUserInfo = new StringBuilder();
        StringBuilder foruUserInfo = new StringBuilder();
        try {
            if(StringUtils.notEmpty(tapaUserId) && Integer.valueOf(tapaUserId) > 0){
                tapaUserInfo.append("tk-");
                tapaUserInfo.append(tapaUserId);
                tapaUserInfo.append(",");
            }
        }catch (Exception ignore){
            //ignore
        }

        try {
            foruUserInfo.append(forumId);
            foruUserInfo.append("-");
            foruUserInfo.append(foruUserId);
            foruUserInfo.append(",");
        }catch (Exception ignore){
            //ignore
        }

        String userString = getUnfollowedUsers(c);
        return (tapaUserInfo.length() > 0 && ("," + userString).contains("," + tapaUserInfo.toString())) || ("," + userString).contains("," + foruUserInfo.toString());
    }
}
