package com.syledor.tapatalkpro.bean;

import com.syledor.tools.net.ValueConverter;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * The state of one open forum: which forum (tapatalkForum), what its plugin says it can do (the
 * answer of get_config, kept in the config map), who is signed in and what that user may do (the
 * answer of login, kept in the login map), the forum's cookies and the branded-app config. Every
 * capability and permission check reads those maps; a forum that sent nothing for a key gets the
 * plain default. Kept in the status cache, so it is Serializable.
 */
public class ForumStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public TapatalkForum tapatalkForum;
    /** Cookies set outside the engine (e.g. a Cloudflare check), name to value. */
    public HashMap cookies = new HashMap();
    /** Set when the forum answered that the login has expired; cleared by a new login. */
    public boolean loginExpire;

    private HashMap config = new HashMap();
    private HashMap login;
    private RebrandingConfig rebrandingConfig;
    private boolean startByShortCut;
    private final HashSet<String> readTopicMarks = new HashSet<String>();
    private long allReadTime;

    public ForumStatus(Context context) {
    }

    // ---- filling

    /** Keeps the forum's get_config answer. */
    public void setConfig(HashMap config) {
        this.config = config != null ? config : new HashMap();
    }

    /**
     * Keeps a successful login answer (null signs out) and copies the account's id, display name
     * and avatar onto the forum.
     */
    public void setLoginResult(HashMap login) {
        this.login = login;
        if (login != null) {
            loginExpire = false;
            if (tapatalkForum != null) {
                tapatalkForum.setAccount(text(login.get("user_id")), text(login.get("username")),
                        text(login.get("icon_url")));
            }
        }
    }

    // ---- the forum

    public Integer getId() {
        return tapatalkForum == null ? null : tapatalkForum.getId();
    }

    public String getForumId() {
        return String.valueOf(getId());
    }

    public String getUrl() {
        return tapatalkForum == null ? null : tapatalkForum.getUrl();
    }

    /** The site of the forum's articles: the branded config's, else the forum's, else its url. */
    public String getCmsUrl(Context context) {
        if (rebrandingConfig != null && notEmpty(rebrandingConfig.getCmsUrl())) {
            return rebrandingConfig.getCmsUrl();
        }
        if (tapatalkForum != null && notEmpty(tapatalkForum.getCms_url())) {
            return tapatalkForum.getCms_url();
        }
        return getUrl();
    }

    /** This forum's branded config, else the one the build loaded for the process (ActionTask). */
    public RebrandingConfig getRebrandingConfig() {
        return rebrandingConfig != null ? rebrandingConfig : new com.syledor.tapatalkpro.action.ActionTask().getRebrandingConfig();
    }

    public void setRebrandingConfig(RebrandingConfig rebrandingConfig) {
        this.rebrandingConfig = rebrandingConfig;
    }

    public boolean isStartByShortCut() {
        return startByShortCut;
    }

    public void setStartByShortCut(boolean startByShortCut) {
        this.startByShortCut = startByShortCut;
    }

    /** The subforum with this id in the local subforum table, or null. */
    public Subforum getForumById(Context context, String subforumId) {
        if (subforumId == null) {
            return null;
        }
        return SubforumCache2.getInstance().getSubforum(getForumId(), subforumId);
    }

    // ---- plugin and capabilities (get_config)

    /** The plugin's API level (config "api_level"), 0 when unknown. */
    public int getApiLevel() {
        return toInt(config.get("api_level"), 0);
    }

    /** The plugin version, e.g. "vb40_5.0.1", "pb31_5.0", "sm-2a_5.0", "xf10_5.0". */
    public String getVersion() {
        String version = text(config.get("version"));
        return version == null ? "" : version;
    }

    private boolean versionStarts(String... prefixes) {
        String version = getVersion().toLowerCase(Locale.US);
        for (String prefix : prefixes) {
            if (version.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public boolean isVB() {
        return versionStarts("vb");
    }

    /** phpBB. */
    public boolean isBB() {
        return versionStarts("pb");
    }

    public boolean isSMF() {
        return versionStarts("sm");
    }

    public boolean isSMF1() {
        return versionStarts("sm1", "sm-1");
    }

    public boolean isSMF2() {
        return versionStarts("sm2", "sm-2");
    }

    public boolean isXF() {
        return versionStarts("xf");
    }

    /** The config answer lacks the plugin version: the forum's plugin is missing or broken. */
    public boolean isExceptionConfig() {
        return !config.isEmpty() && getVersion().length() == 0;
    }

    /** The forum is open (config "is_open", open unless it says otherwise). */
    public boolean isOpen() {
        return flag(config, "is_open", true);
    }

    public boolean isGuestOkay() {
        return flag(config, "guest_okay", true);
    }

    public boolean isSupportConversation() {
        return flag(config, "conversation", false);
    }

    public boolean isPmEnable() {
        return !flag(config, "disable_pm", false);
    }

    public boolean isSupportIgnoreUser() {
        return flag(config, "ignore_user", false);
    }

    public boolean isSupportAnonymous() {
        return flag(config, "anonymous", false);
    }

    public boolean isSupportGoUnread() {
        return flag(config, "goto_unread", false);
    }

    public boolean isMarkPmUnread() {
        return flag(config, "mark_pm_unread", false);
    }

    /** The forum can mark one topic read (config "mark_topic_read"). */
    public boolean isMarkTopicRead() {
        return flag(config, "mark_topic_read", false);
    }

    /** Passwords are sent as MD5 (config "support_md5"). */
    public boolean isSupportMd5() {
        return flag(config, "support_md5", false);
    }

    public boolean isSsoLogin() {
        return flag(config, "sso_login", false);
    }

    public boolean isSsoSign() {
        return flag(config, "sso_signin", false);
    }

    public boolean isSsoRegister() {
        return flag(config, "sso_register", false);
    }

    /** Downloads may ask for compressed answers (config "support_zip"). */
    public boolean getUseZip() {
        return flag(config, "support_zip", false);
    }

    /** The largest JPEG the forum takes, in bytes (login, then config "max_jpg_size"); 1 MB if unsaid. */
    public int getMaxJpgSize() {
        int size = login != null ? toInt(login.get("max_jpg_size"), 0) : 0;
        if (size <= 0) {
            size = toInt(config.get("max_jpg_size"), 0);
        }
        return size > 0 ? size : 1024 * 1024;
    }

    /**
     * How posts are signed: 0 no signature, 1 the user's own (editable), 2 the app's (locked). The
     * branded config decides; without one the user's own is used.
     */
    public int getSigType(Context context) {
        return rebrandingConfig != null ? rebrandingConfig.getTapatalkSignature() : 1;
    }

    // ---- the signed-in user (login)

    public boolean isLogin() {
        return login != null && flag(login, "result", true);
    }

    public String getUserId() {
        if (isLogin() && login.get("user_id") != null) {
            return text(login.get("user_id"));
        }
        return tapatalkForum != null && tapatalkForum.getUserId() != null ? tapatalkForum.getUserId() : "";
    }

    /** The signed-in user's shown name. */
    public String getCurrentUserName() {
        if (isLogin() && notEmpty(text(login.get("username")))) {
            return text(login.get("username"));
        }
        return tapatalkForum == null ? "" : tapatalkForum.getUserNameOrDisplayName();
    }

    /** The name the user signs in with. */
    public String getUser() {
        if (isLogin() && notEmpty(text(login.get("login_name")))) {
            return text(login.get("login_name"));
        }
        return tapatalkForum == null || tapatalkForum.getUserName() == null ? "" : tapatalkForum.getUserName();
    }

    public String getAvatarUrl() {
        return isLogin() ? text(login.get("icon_url")) : null;
    }

    /** "admin", "mod", "normal", "banned", "unapproved", "inactive"; "" when not signed in. */
    public String getUserType() {
        String type = isLogin() ? text(login.get("user_type")) : null;
        return type == null ? "" : type;
    }

    public String getRegisterEmail() {
        String email = isLogin() ? text(login.get("email")) : null;
        return email == null ? "" : email;
    }

    public boolean isCanPm() {
        return isLogin() && isPmEnable() && flag(login, "can_pm", true);
    }

    public boolean isCanSendPm() {
        return isCanPm() && flag(login, "can_send_pm", true);
    }

    public boolean isCanModerate() {
        return isLogin() && flag(login, "can_moderate", false);
    }

    public boolean isSupportUploadAvatar() {
        return isLogin() && flag(login, "can_upload_avatar", false);
    }

    // ---- cookies and local state

    /** The Cookie header for requests to the forum: the engine's session cookies plus ours. */
    public String getCookie() {
        StringBuilder header = new StringBuilder();
        HashMap<Object, Object> all = new HashMap<Object, Object>();
        if (getUrl() != null) {
            all.putAll(TapatalkEngine.getCookies(getUrl()));
        }
        if (cookies != null) {
            all.putAll(cookies);
        }
        for (Map.Entry<Object, Object> cookie : all.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    /** Records that the user has read this topic here, before the forum knows it. */
    public void addReadTopicMark(String topicId) {
        if (topicId != null) {
            readTopicMarks.add(topicId);
        }
    }

    /** After "mark all read": every topic counts as read, so single marks are no longer needed. */
    public void cleanNewPost() {
        allReadTime = System.currentTimeMillis();
        readTopicMarks.clear();
    }

    /**
     * Forgets the forum's session and what was kept of it: cookies (here and in the engine) and
     * the per-forum values written with the status ("<forumId>|api_level", "|version",
     * "|anonymous", "|canpm", "|supportunread").
     */
    public void clearForumCache(Context context) {
        if (cookies != null) {
            cookies.clear();
        }
        if (getUrl() != null) {
            TapatalkEngine.clearCookies(getUrl());
        }
        if (context != null) {
            String prefix = getForumId() + "|";
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(prefix + "api_level").remove(prefix + "version").remove(prefix + "anonymous")
                    .remove(prefix + "canpm").remove(prefix + "supportunread");
            editor.apply();
        }
    }

    // ---- values as the forum sends them (byte[] for base64, "1"/"0", Boolean, Integer)

    private static boolean flag(Map map, String key, boolean def) {
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return def;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String s = text(value).trim();
        if (s.length() == 0) {
            return def;
        }
        return "1".equals(s) || "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
    }

    private static int toInt(Object value, int def) {
        return ValueConverter.convert(value, def);
    }

    private static String text(Object value) {
        return value == null ? null : ValueConverter.asString(value);
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
