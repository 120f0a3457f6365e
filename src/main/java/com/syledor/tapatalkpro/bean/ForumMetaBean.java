package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Extra facts about a forum beyond its config, read from a struct of the forum or the directory.
 * Only the group chat address is used so far.
 */
public class ForumMetaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chatUrl;

    public ForumMetaBean(HashMap map) {
        if (map != null && map.get("chat_url") != null) {
            Object value = map.get("chat_url");
            chatUrl = value instanceof byte[] ? new String((byte[]) value) : value.toString();
        }
    }

    public String getChatUrl() {
        return chatUrl;
    }
}
