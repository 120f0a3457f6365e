package com.syledor.tapatalkpro.ics.slidingMenu.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * What the forum tells before a login or registration for an e-mail: whether it already has a
 * user with it and which extra fields a registration needs.
 */
public class PrefetchAccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean hasUser;
    public ArrayList<CustomRegisterField> customFields = new ArrayList<>();

    /** The forum's prefetch_account answer. */
    public static PrefetchAccountInfo parse(Map answer) {
        PrefetchAccountInfo info = new PrefetchAccountInfo();
        Object hasUser = answer.get("has_user");
        info.hasUser = Boolean.TRUE.equals(hasUser) || "1".equals(CustomRegisterField.text(hasUser));
        info.customFields = CustomRegisterField.parseAll(answer.get("custom_register_fields"));
        return info;
    }
}
