package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.ForumNotificationItem;
import com.syledor.tapatalkpro.bean.ItemLayoutConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The account's push-notification settings at the account service. Per forum and user the seven
 * switches travel in an ItemLayoutConfig, in the fields the push settings screen fills
 * (PushSettingChangeListener: title size: all notifications, content size: private messages,
 * author size: subscriptions, time size: likes, spacing: quotes, padding: mentions, margin: new
 * topics) to "/api/user/account/push_settings"; one account-wide switch goes to
 * "/api/user/account/settings" (name=, value=).
 */
public class NotificationAction {

    private static final String[] PUSH_TYPES = {"all", "pm", "sub", "like", "quote", "tag", "newtopic"};

    private final Context context;

    public NotificationAction(Context context) {
        this.context = context;
    }

    /** Sends all seven switches of one forum's user. A null config sends nothing. */
    public void uploadPushSettings(int forumId, String userId, ItemLayoutConfig config) {
        if (config == null) {
            return;
        }
        int[] values = {config.getTitleSize(), config.getContentSize(), config.getAuthorSize(), config.getTimeSize(),
                config.getSpacing(), config.getPadding(), config.getMargin()};
        StringBuilder url = new StringBuilder(pushUrl(forumId, userId));
        for (int i = 0; i < PUSH_TYPES.length; i++) {
            url.append('&').append(PUSH_TYPES[i]).append('=').append(values[i]);
        }
        ServiceRequest.get(url.toString(), null);
    }

    /** Sends one switch ("all", "blog", "blog_sub", …) of one forum's user. */
    public void updatePushSetting(int forumId, String userId, String type, String value) {
        ServiceRequest.get(pushUrl(forumId, userId) + "&" + Uri.encode(type) + "=" + Uri.encode(value), null);
    }

    /** Sends one account-wide setting, e.g. ("public_profile_enabled", 1). */
    public void updateSetting(String name, int value) {
        ServiceRequest.get(ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/account/settings")
                + "&name=" + Uri.encode(name) + "&value=" + value, null);
    }

    /**
     * Whether pushes are on for each forum, as the service keeps it ("/api/user/account/push_settings"
     * with fids=, answering data.forums [{fid, push}]); a forum the service does not name keeps
     * the switch stored on this device (on by default). Blocking: subscribe on an io scheduler.
     */
    public Observable<ArrayList<ForumNotificationItem>> updateForums(final ArrayList<TapatalkForum> forums) {
        return Observable.fromCallable(new Callable<ArrayList<ForumNotificationItem>>() {
            @Override
            public ArrayList<ForumNotificationItem> call() throws Exception {
                StringBuilder fids = new StringBuilder();
                for (TapatalkForum forum : forums) {
                    fids.append(fids.length() == 0 ? "" : ",").append(forum.getId());
                }
                HashMap<String, Boolean> remote = new HashMap<>();
                try {
                    JSONObject answer = ServiceRequest.fetch(ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL
                            + "/api/user/account/push_settings") + "&fids=" + Uri.encode(fids.toString()), null);
                    JSONObject data = answer == null ? null : answer.optJSONObject("data");
                    JSONArray list = data == null ? null : data.optJSONArray("forums");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            remote.put(item.optString("fid"), item.optBoolean("push", true));
                        }
                    }
                } catch (Exception ignored) {
                    // The device's own switches stand in.
                }
                ArrayList<ForumNotificationItem> items = new ArrayList<>();
                for (TapatalkForum forum : forums) {
                    ForumNotificationItem item = new ForumNotificationItem();
                    item.setForum(forum);
                    Boolean push = remote.get(String.valueOf(forum.getId()));
                    item.setPushEnabled(push != null ? push : context.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE)
                            .getBoolean(forum.getId() + "pushsetting_forum", true));
                    items.add(item);
                }
                return items;
            }
        });
    }

    private String pushUrl(int forumId, String userId) {
        return ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/account/push_settings")
                + "&fid=" + forumId + "&uid=" + Uri.encode(userId == null ? "" : userId);
    }
}
