package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A followed forum and whether push notifications are on for it (one switch in the advanced
 * notification settings).
 */
public class ForumNotificationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private TapatalkForum forum;
    private boolean pushEnabled = true;

    public TapatalkForum getForum() {
        return forum;
    }

    public void setForum(TapatalkForum forum) {
        this.forum = forum;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }
}
