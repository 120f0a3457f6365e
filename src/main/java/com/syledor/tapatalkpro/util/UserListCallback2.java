/*
 * Receives the loaded user list, passed in by the user list handler.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

public interface UserListCallback2 {
    void onUsersLoaded(List<UserBean> users);
}
