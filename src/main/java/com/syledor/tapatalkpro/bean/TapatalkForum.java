package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.cache.SubscribedTopicCache;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.sso.SsoStatus;

import org.json.JSONObject;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A forum the user follows or has found: its directory facts (id, name, url, icon, type...) and,
 * once the user has an account on it, the account (user id, name, password). Passed between
 * screens as the Serializable extra "forum". siteType 3 is a blog-only site.
 */
public class TapatalkForum implements ForumItem, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String FORUM_SCREEN = "com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity";

    private Integer id;
    private String name;
    private String description;
    private String url;
    private String iconUrl;
    private String headerImgUrl;
    private String cmsUrl;
    private String ga;
    private String piwikId;
    private int siteType;
    private int tapatalkUserCount;
    private boolean deleted;
    private boolean unpublished;
    private boolean hide;
    private boolean hasGroupChat;
    private boolean supportCometChat;
    private int maxAvatarSize;
    private int maxAvatarWidth;
    private int maxAvatarHeight;
    private int ssoStatus;

    private String userId;
    private String userName;
    private String displayName;
    private String userIconUrl;
    private String password;

    private String channel;
    private String fromByoAccountChannel;
    private int listOrder;
    private final ArrayList<Subforum> subSubfora = new ArrayList<Subforum>();
    private final ArrayList<Subforum> recommendSubforums = new ArrayList<Subforum>();

    public TapatalkForum() {
    }

    /**
     * Reads a forum object of the directory: id, name, url, description, icon_url, header_img,
     * cms_url, ga, piwik_id, type (site type), user_count, is_deleted, unpublished, hide,
     * has_group_chat, comet_chat, max_avatar_size/width/height, sso_status, and the lists
     * sub_forums and recommend_subforums ({id, name, parent_name, sub_only, is_subscribed}).
     */
    public TapatalkForum(JSONObject json) {
        id = json.has("id") ? Integer.valueOf(json.optInt("id")) : Integer.valueOf(json.optInt("fid"));
        name = json.optString("name", "");
        url = json.optString("url", "");
        description = json.optString("description", "");
        iconUrl = json.optString("icon_url", json.optString("logo", ""));
        headerImgUrl = json.optString("header_img", "");
        cmsUrl = json.optString("cms_url", "");
        ga = json.optString("ga", "");
        piwikId = json.optString("piwik_id", "");
        siteType = json.optInt("type", 0);
        tapatalkUserCount = json.optInt("user_count", 0);
        deleted = json.optBoolean("is_deleted", false);
        unpublished = json.optBoolean("unpublished", false);
        hide = json.optBoolean("hide", false);
        hasGroupChat = json.optBoolean("has_group_chat", false);
        supportCometChat = json.optBoolean("comet_chat", false);
        maxAvatarSize = json.optInt("max_avatar_size", 0);
        maxAvatarWidth = json.optInt("max_avatar_width", 0);
        maxAvatarHeight = json.optInt("max_avatar_height", 0);
        ssoStatus = json.optInt("sso_status", 0);
        readSubforums(json.optJSONArray("sub_forums"), subSubfora);
        readSubforums(json.optJSONArray("recommend_subforums"), recommendSubforums);
    }

    private void readSubforums(org.json.JSONArray array, ArrayList<Subforum> into) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                into.add(new Subforum(String.valueOf(id), item.optString("id", ""), item.optString("name", ""),
                        item.optString("parent_name", ""), item.optBoolean("sub_only", false),
                        item.optBoolean("is_subscribed", false)));
            }
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getHeaderImgUrl() {
        return headerImgUrl;
    }

    public String getCms_url() {
        return cmsUrl == null ? "" : cmsUrl;
    }

    public String getGa() {
        return ga;
    }

    public String getPiwikId() {
        return piwikId;
    }

    /** The forum's host, e.g. "forum.example.com" for "https://forum.example.com/board/". */
    public String getHostUrl() {
        if (url == null || url.length() == 0) {
            return "";
        }
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        return host == null ? "" : host;
    }

    /** The url without scheme, "www." and trailing slash, for display. */
    public String getShortUrl() {
        if (url == null) {
            return "";
        }
        String shortUrl = url.replaceFirst("^[a-zA-Z]+://", "");
        if (shortUrl.startsWith("www.")) {
            shortUrl = shortUrl.substring(4);
        }
        while (shortUrl.endsWith("/")) {
            shortUrl = shortUrl.substring(0, shortUrl.length() - 1);
        }
        return shortUrl;
    }

    public int getSiteType() {
        return siteType;
    }

    /** A blog-only site (type 3): no boards, only articles. */
    public boolean isBlogOnly() {
        return siteType == 3;
    }

    public int getTapatalkUserCount() {
        return tapatalkUserCount;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isUnpublished() {
        return unpublished;
    }

    /** Hidden from the user's public profile. */
    public boolean isHide() {
        return hide;
    }

    public boolean isHasGroupChat() {
        return hasGroupChat;
    }

    public boolean ismIsSupportCometChat() {
        return supportCometChat;
    }

    public int getMax_avatar_size() {
        return maxAvatarSize;
    }

    public int getMax_avatar_width() {
        return maxAvatarWidth;
    }

    public int getMax_avatar_height() {
        return maxAvatarHeight;
    }

    public SsoStatus getSsoStatus() {
        return new SsoStatus(ssoStatus);
    }

    // ---- the user's account on the forum

    public String getUserId() {
        return userId;
    }

    /** The user id as a number; 0 when there is none or it isn't numeric. */
    public int getUserIdInt() {
        try {
            return userId == null ? 0 : Integer.parseInt(userId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLowerUserName() {
        String name = getUserNameOrDisplayName();
        return name.toLowerCase(Locale.US);
    }

    /** The login name, else the display name, else "". */
    public String getUserNameOrDisplayName() {
        if (userName != null && userName.length() > 0) {
            return userName;
        }
        return displayName == null ? "" : displayName;
    }

    /** The display name, else the login name, else "". */
    public String getDisplayNameOrUsername() {
        if (displayName != null && displayName.length() > 0) {
            return displayName;
        }
        return userName == null ? "" : userName;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public String getPassword() {
        return password;
    }

    public boolean hasPassword() {
        return password != null && password.length() > 0;
    }

    /**
     * Keeps the password typed by the user, as the forum wants it sent: the lowercase hex MD5 when
     * the forum supports MD5 passwords, else as typed.
     */
    public void setUnEncodePassword(String plain, boolean md5) {
        if (plain == null || !md5) {
            password = plain;
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            password = hex.toString();
        } catch (Exception e) {
            password = plain;
        }
    }

    /** Called with the forum's login answer: the account's id, display name and avatar. */
    void setAccount(String userId, String displayName, String userIconUrl) {
        this.userId = userId;
        this.displayName = displayName;
        this.userIconUrl = userIconUrl;
    }

    // ---- where the forum was opened from (for tracking)

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setFromByoAccountChannel(String channel) {
        this.fromByoAccountChannel = channel;
    }

    // ---- subforums

    /** The subforums shown under the forum in a list card (filled by the list). */
    public List getSubSubfora() {
        return subSubfora;
    }

    public List getRecommendSubforums() {
        return recommendSubforums;
    }

    public void addSubForum(Subforum subforum) {
        if (subforum != null && !subSubfora.contains(subforum)) {
            subSubfora.add(subforum);
        }
    }

    /**
     * The subforums the user follows on this forum, from the local subforum table, in the order
     * they are kept there.
     */
    public ArrayList<Subforum> getSubscribeForumsWithOrderbyAsc() {
        ArrayList<Subforum> subscribed = new ArrayList<Subforum>();
        if (id == null) {
            return subscribed;
        }
        Iterable all = SubforumCache2.getInstance().getSubforums(String.valueOf(id));
        if (all != null) {
            for (Object item : all) {
                if (item instanceof Subforum && ((Subforum) item).isSubscribe()) {
                    subscribed.add((Subforum) item);
                }
            }
        }
        return subscribed;
    }

    public boolean isSubscribed(Subforum subforum) {
        return subforum != null && getSubscribeForumsWithOrderbyAsc().contains(subforum);
    }

    /**
     * Marks the topic unsubscribed in the local subscription table. The row is kept, marked
     * removed, so the topic is not subscribed again on its own.
     */
    public void unSubscribeTopic(String topicId) {
        if (id == null || topicId == null) {
            return;
        }
        SubscribedTopicCache row = SubforumCache2.getInstance().getSubscribedTopic(String.valueOf(id), topicId);
        if (row != null) {
            row.setRemoved(true);
            SubforumCache2.getDaoSession().getSubscribeTopicDao().insertOrReplace(row);
        }
    }

    // ---- opening

    public void openTapatalkForum(Context context) {
        openTapatalkForum(context, -1, 0);
    }

    public void openTapatalkForum(Context context, int flags) {
        openTapatalkForum(context, flags, 0);
    }

    /**
     * Opens the forum screen on this forum. flags -1 adds none; tab 0 opens the default tab.
     */
    public void openTapatalkForum(Context context, int flags, int tab) {
        Intent intent = new Intent();
        intent.setClassName(context, FORUM_SCREEN);
        intent.putExtra("forumId", String.valueOf(id));
        intent.putExtra("forum", this);
        if (tab != 0) {
            intent.putExtra("defaultclick", tab);
        }
        if (flags != -1) {
            intent.addFlags(flags);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The user's own copy of the forum (with the account on it) when the user follows it, else
     * the forum as given. The channel travels along.
     */
    public static TapatalkForum getForumFromAccount(Activity activity, TapatalkForum forum) {
        if (forum == null || forum.id == null) {
            return forum;
        }
        TapatalkForum own = new ForumLoader().getForumById(activity, forum.getId().intValue());
        if (own == null) {
            return forum;
        }
        own.channel = forum.channel;
        return own;
    }

    // ---- ForumItem

    @Override
    public int getListOrder() {
        return listOrder;
    }

    @Override
    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }

    @Override
    public String getOrderKey() {
        return String.valueOf(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TapatalkForum)) {
            return false;
        }
        TapatalkForum other = (TapatalkForum) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
