/*
 * Turns one member's get_user_info struct into a Serializable profile, reading most values as text
 * through ValueConverter. The setters let callers change the name, id, avatar or ignore flag
 * afterwards.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tools.net.ValueConverter;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A forum member's profile as the forum's get_user_info answers it. userIdentity is 1 for a
 * moderator, 2 for an administrator and 0 otherwise.
 */
public class ForumUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String iconUrl;
    private String currentActivity;
    private boolean ignoreUser;
    private int userIdentity;

    public ForumUser() {
    }

    /**
     * Reads a get_user_info struct: user_id, display_name or username, icon_url, current_activity,
     * is_ignored and user_type ("admin", "mod").
     */
    public ForumUser(HashMap map) {
        id = text(map.get("user_id"));
        name = text(map.get("display_name"));
        // An empty display name counts as missing, so the username fills in. When both are absent,
        // name stays null.
        if (name == null || name.length() == 0) {
            name = text(map.get("username"));
        }
        iconUrl = text(map.get("icon_url"));
        currentActivity = text(map.get("current_activity"));
        Object ignored = map.get("is_ignored");
        // A Boolean is taken as it is. Any other value counts as ignored only when its text is
        // exactly "1", so "true" or a missing key leave it false.
        ignoreUser = ignored instanceof Boolean ? (Boolean) ignored : "1".equals(text(ignored));
        String type = text(map.get("user_type"));
        // With no user_type, both checks are false and userIdentity stays 0. For example, "Admin"
        // gives 2 and "MODERATOR" gives 1.
        if ("admin".equalsIgnoreCase(type)) {
            userIdentity = 2;
        } else if ("mod".equalsIgnoreCase(type) || "moderator".equalsIgnoreCase(type)) {
            userIdentity = 1;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCurrentActivity() {
        return currentActivity;
    }

    public boolean isIgnoreUser() {
        return ignoreUser;
    }

    public void setIgnoreUser(boolean ignoreUser) {
        this.ignoreUser = ignoreUser;
    }

    public int getUserIdentity() {
        return userIdentity;
    }

    /**
     * Null stays null; any other value becomes ValueConverter's string form.
     */
    private static String text(Object value) {
        return value == null ? null : ValueConverter.asString(value);
    }
}
