package com.syledor.tapatalkpro.helper;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;

/** Which user name a card shows. */
public final class UsernameHelper {
    private UsernameHelper() {
    }

    /** The author's display name when the forum gives one, else the login name; "" if neither. */
    public static String resolveDisplayName(Topic topic) {
        if (topic == null) {
            return "";
        }
        if (StringUtils.notEmpty(topic.getAuthorDisplayName())) {
            return topic.getAuthorDisplayName();
        }
        return topic.getAuthorName() == null ? "" : topic.getAuthorName();
    }
}
