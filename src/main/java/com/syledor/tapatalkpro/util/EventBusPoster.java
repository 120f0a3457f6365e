/*
 * Static helpers that announce app events on the default greenrobot EventBus. Each method wraps an
 * event name in a new RequestParams, adds its arguments under fixed string keys and posts it.
 * Subscribers tell events apart by that name and read the values back by the same keys, so a name
 * or key changed here has to change in every subscriber too. Most names are the app package, a
 * pipe and a suffix, but a few are bare. Events without arguments go through postEvent.
 */
package com.syledor.tapatalkpro.util;

import com.braunster.chatsdk.dao.BMessage;
import com.syledor.tapatalkpro.bean.ForumItem;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class EventBusPoster {
    public static void refreshFeedList() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|refresh_feedlist");
    }

    /**
     * The forum id goes in as an int under forumid, and is_retry is always false from this helper.
     */
    public static void loginRequest(int forumId) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|login_request");
        requestParams.putParam("forumid", forumId);
        requestParams.putParam("is_retry", false);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * Parameters arrive as (total, progress), but both are ints, so swapped arguments at a call
     * site are not caught; the values are stored unscaled under total_filesize and
     * upload_progress.
     */
    public static void updateProgress(int totalSize, int progress) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|update_progress");
        requestParams.putParam("upload_progress", progress);
        requestParams.putParam("total_filesize", totalSize);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * The chat message goes under bmessage; newChatMessage uses the same key together with a room
     * id.
     */
    public static void loadUserLastMessage(BMessage bMessage) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|load_user_last_message");
        requestParams.putParam("bmessage", bMessage);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * The forum is stored under tapatalkforum, the key that getForum and getForumParseError use
     * too.
     */
    public static void updateForumLoginStatus(TapatalkForum tapatalkForum) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|update_forum_login_status");
        requestParams.putParam("tapatalkforum", tapatalkForum);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * Shares the get_forum name with getForumParseError; this one carries the subforum list under
     * data_list and never sets isparseeor.
     */
    public static void getForum(TapatalkForum tapatalkForum, ArrayList<Subforum> data) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|get_forum");
        requestParams.putParam("tapatalkforum", tapatalkForum);
        requestParams.putParam("data_list", data);
        EventBus.getDefault().post(requestParams);
    }

    /** get_forum could not read the forum's answer (a browser check in front of it): "isparseeor". */
    public static void getForumParseError(TapatalkForum tapatalkForum) {
        // Same name and forum key as getForum, but it carries the flag in place of data_list.
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|get_forum");
        requestParams.putParam("tapatalkforum", tapatalkForum);
        requestParams.putParam("isparseeor", true);
        EventBus.getDefault().post(requestParams);
    }

    public static void deleteTopic(Topic topic) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|delete_topic");
        requestParams.putParam("topic", topic);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * Here forumid holds a String, while loginRequest and loginModeRequest put an int under the
     * same key, so a listener reading it has to know which event it received.
     */
    public static void delOrLogoutForum(String tapatalkForumId) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|del_or_logout_forum");
        requestParams.putParam("forumid", tapatalkForumId);
        EventBus.getDefault().post(requestParams);
    }

    public static void newChatMessage(String roomId, BMessage msg) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|new_chat_message");
        requestParams.putParam("roomid", roomId);
        requestParams.putParam("bmessage", msg);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * The unique key is stored under the key "from".
     */
    public static void deleteChatImage(String bMessageId, String uniqueKey) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|delete_chat_image");
        requestParams.putParam("bmessageid", bMessageId);
        requestParams.putParam("from", uniqueKey);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * The follow flag goes under isfollow, as in forumProfileFollowForum, where forumid holds a
     * subforum id instead of a user id.
     */
    public static void followUser(String targetUserId, boolean follow) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|follow_user");
        requestParams.putParam("userid", targetUserId);
        requestParams.putParam("isfollow", follow);
        EventBus.getDefault().post(requestParams);
    }

    public static void updateForumList(ArrayList<ForumItem> list) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|update_forum_list");
        requestParams.putParam("forum_list", list);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * Pairs the subforum list with the forum id as a String under tapatalk_forumid, a different
     * key from the forumid used by other events.
     */
    public static void getCategorySubforum(ArrayList<Subforum> data, String tapatalkForumId) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|get_category_subforum");
        requestParams.putParam("data_list", data);
        requestParams.putParam("tapatalk_forumid", tapatalkForumId);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * Only the sync flag travels, under should_sync.
     */
    public static void auGetInfoActionResult(boolean shouldSync) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|au_get_info_action_result");
        requestParams.putParam("should_sync", shouldSync);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * The varargs array itself is stored under threadid, so listeners get a String array even for
     * one id, and an empty array when the method is called with no arguments.
     */
    public static void deleteChatroom(String... threadId) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|delete_chatroom");
        requestParams.putParam("threadid", threadId);
        EventBus.getDefault().post(requestParams);
    }

    public static void homeMarkAllRead() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|home_markallread");
    }

    /**
     * Same int forumid payload as loginRequest, but without is_retry and under its own event name.
     */
    public static void loginModeRequest(int forumId) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|login_mode_request");
        requestParams.putParam("forumid", forumId);
        EventBus.getDefault().post(requestParams);
    }

    /**
     * Shared path for the payload-free events: the RequestParams holds only the name, so listeners
     * have no keys to read.
     */
    private static void postEvent(String eventName) {
        RequestParams requestParams = new RequestParams(eventName);
        EventBus.getDefault().post(requestParams);
    }

    public static void forumProfileFollowForum(String subforumId, boolean follow) {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|forum_profile_follow_forum");
        requestParams.putParam("forumid", subforumId);
        requestParams.putParam("isfollow", follow);
        EventBus.getDefault().post(requestParams);
    }

    public static void subscribeTopicEvent() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|subscribe_topic");
    }

    public static void updateTopicTitle() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|update_topic_title");
    }

    public static void unsubscribeTopic() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|unsubscrbe_topic");
    }

    public static void updateSubforum() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|update_subforum");
    }

    public static void updateNotificationBadge() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|notificationtab_update_badge");
    }

    public static void updateFloatingButton() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|update_floating_button");
    }

    /**
     * Builds the payload-free event inline instead of through postEvent; the posted object is the
     * same.
     */
    public static void updateChatroom() {
        RequestParams requestParams = new RequestParams("com.syledor.tapatalksdnmcharge.activity|update_chatroom");
        EventBus.getDefault().post(requestParams);
    }

    public static void refreshChatroom() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|refresh_chatroom");
    }

    public static void updateHometab() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|update_hometab");
    }

    public static void homeMarkAsRead() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|home_mark_as_read");
    }

    public static void refreshChatImage() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|refresh_chat_image");
    }

    public static void chatFollowForum() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|chat_follow_forum");
    }

    public static void recommendationsSetting() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|recommendations_setting");
    }

    public static void confirmProfileInfo() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|confirm_profile_info");
    }

    public static void updateEmail() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|update_email");
    }

    public static void markNotificationAllRead() {
        postEvent("com.syledor.tapatalksdnmcharge.activity|mark_notification_allread");
    }

    /**
     * This name, like refresh_inbox, eventname_save_profile_success and
     * eventname_to_subforums_list, has no package prefix, so listeners compare against the bare
     * string.
     */
    public static void loginCardFollowForum() {
        postEvent("login_card_follow_forum");
    }

    public static void refreshInbox() {
        postEvent("refresh_inbox");
    }

    public static void saveProfileSuccess() {
        RequestParams requestParams = new RequestParams("eventname_save_profile_success");
        EventBus.getDefault().post(requestParams);
    }

    public static void removeFeedRecommendItem() {
        // This name keeps the package prefix in front of its eventname_ part, unlike the two bare
        // eventname_ events.
        postEvent("com.syledor.tapatalksdnmcharge.activity|eventname_remove_feed_recommend_item");
    }

    public static void toSubforumsList() {
        postEvent("eventname_to_subforums_list");
    }
}
