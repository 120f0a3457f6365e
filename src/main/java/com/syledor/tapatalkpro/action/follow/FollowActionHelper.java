package com.syledor.tapatalkpro.action.follow;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.FollowingUserDao;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Follows of people go to the maker's people service ("/api/people/…" on the web-services base):
 * a person is named by account id (au_id) when known, else by forum id and forum user id. The
 * followed people are mirrored in the local FOLLOWING_USER table, which the lists read to draw
 * follow buttons.
 */
public final class FollowActionHelper {

    static final String PEOPLE_SERVICE = ForumRequestBuilder.DEFAULT_BASE_URL + "/api/people/";

    private FollowActionHelper() {
    }

    /**
     * Follows a forum member seen in a thread (the auto-follow of quoted authors): by forum user
     * id, with the account id and account flag the follow check reported.
     */
    public static void followUser(Context context, ForumStatus forumStatus, String userId, String displayName,
                                  String targetAuId, boolean isTapatalkUser, ActionCallback callback) {
        if (forumStatus == null) {
            return;
        }
        new FollowUserTask(context).follow(forumStatus.getForumId(), userId, isTapatalkUser ? targetAuId : "",
                displayName, StringUtils.toInt(forumStatus.getUserId()), forumStatus.getCurrentUserName(), false, callback);
    }

    /** The service URL of one people action, with the session parameters. */
    static String url(Context context, String action) {
        return ForumRequestBuilder.build(context, PEOPLE_SERVICE + action);
    }

    /**
     * Names the follower on the forum when the caller did not: the forum user logged in on forumId
     * in this session, if any, else on the forum the user has open (the signed-in account travels
     * with the session parameters anyway).
     */
    public static void addMe(Map<String, String> form, String forumId) {
        String myUid = form.get("my_uid");
        if (myUid != null && myUid.length() > 0 && !"0".equals(myUid)) {
            if (!form.containsKey("my_fid")) {
                form.put("my_fid", forumId == null ? "" : forumId);
            }
            return;
        }
        int fid = forumId != null && forumId.matches("\\d+") ? Integer.parseInt(forumId) : 0;
        if (fid == 0) {
            TapatalkForum current = new ForumLoader().getCurrentForum(null);
            fid = current == null || current.getId() == null ? 0 : current.getId().intValue();
        }
        ForumStatus status = fid == 0 ? null : ForumStatusCache.getInstance().getStatus(fid);
        if (status != null && status.isLogin()) {
            form.put("my_fid", String.valueOf(fid));
            form.put("my_uid", status.getUserId());
            form.put("my_name", status.getCurrentUserName());
        }
    }

    /** POSTs the form and calls back on success only. */
    static void post(Context context, String action, Map<String, String> form, final ActionCallback callback) {
        ServiceRequest.send(url(context, action), form, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                NetworkResponse response = NetworkResponse.parse(obj);
                if (response != null && response.isSuccess() && callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** The follow state of one person as the service answers it. */
    static ProfilesCheckFollowBean toProfile(JSONObject json) {
        ProfilesCheckFollowBean bean = new ProfilesCheckFollowBean();
        bean.setIs_following(json.optBoolean("is_following", false));
        bean.setTid(json.optBoolean("tid", false));
        bean.setTarget_au_id(String.valueOf(json.optInt("target_au_id", 0)));
        bean.setAvatar(json.optString("avatar", ""));
        bean.setDisplay_name(json.optString("display_name", ""));
        bean.setVipStatus(String.valueOf(json.optInt("vip", 0)));
        bean.setFollowers(json.optInt("followers", 0));
        bean.setFollowings(json.optInt("followings", 0));
        bean.setUid(json.optString("uid", ""));
        bean.setUsername(json.optString("username", ""));
        bean.setFid(json.optString("fid", ""));
        bean.setForumAvatar(json.optString("forum_avatar", ""));
        bean.setForumProfileEnable(json.optBoolean("forum_profile_enable", true));
        bean.setCanChat(json.optBoolean("can_chat", false));
        bean.setIsBlocked(json.optBoolean("is_blocked", false));
        bean.setIsBlocking(json.optBoolean("is_blocking", false));
        return bean;
    }

    /** Keeps the local mirror of followed people in step with a follow or unfollow. */
    static void remember(int auid, int fid, int fuid, String name, boolean following) {
        try {
            FollowingUserDao dao = SubforumCache2.getDaoSession().getFollowingUserDao();
            UserBean user = new UserBean();
            user.setAuid(auid);
            user.setFid(fid);
            user.setFuid(fuid);
            user.setForumUsername(name);
            user.setTapaUsername(name);
            user.setIsFollowing(true);
            if (following) {
                dao.insertOrReplace(user);
            } else if (auid > 0) {
                dao.queryBuilder().where(FollowingUserDao.Properties.Auid.eq(auid)).buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            } else {
                dao.queryBuilder().where(FollowingUserDao.Properties.Fid.eq(fid), FollowingUserDao.Properties.Fuid.eq(fuid))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        } catch (RuntimeException e) {
            // The mirror is a convenience; the service holds the follows.
        }
    }
}
