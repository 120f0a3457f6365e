/*
 * Pairs a name with a UserBean, both set only in the constructor; there are no setters.
 */
package com.syledor.tapatalkpro.bean;

public final class NamedUserBean {

    private String name;

    public final String getName() {
        return name;
    }

    public final UserBean getUser() {
        return user;
    }

    private UserBean user;

    public NamedUserBean(String name, UserBean user) {
        this.name = name;
        this.user = user;
    }

}
