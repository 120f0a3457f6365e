package com.syledor.tapatalkpro.forum.sso;

import java.io.Serializable;

/**
 * The state of the signed-in user's single-sign-on account at one forum, as the directory reports
 * it ("sso_status"): 0 when there is nothing pending, else one of ErrorStatus.
 */
public class SsoStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The account exists at the forum but may not post yet. */
    public enum ErrorStatus {
        FORUM_APPROVAL_REQUIRED(1),
        FORUM_AUTHENTICATION_REQUIRED(2),
        FORUM_VALIDATING_REQUIRED(3);

        private final int value;

        ErrorStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final int value;

    public SsoStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
