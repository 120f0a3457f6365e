package com.syledor.tapatalkpro.chat.plugin;

/**
 * How the signed-in user shows in a forum's chat. Stored in preferences by its value
 * (AppPrefs.get/setChatUserStatus).
 */
public enum ChatUserStatus {
    ONLINE("online"),
    AWAY("away"),
    OFFLINE("offline");

    private final String value;

    ChatUserStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The status stored as this value; an unknown value counts as offline. */
    public static ChatUserStatus getValueOf(String value) {
        for (ChatUserStatus status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return OFFLINE;
    }
}
