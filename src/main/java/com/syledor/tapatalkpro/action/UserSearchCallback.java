package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.NamedUserBean;

import java.util.List;

/**
 * One page of a people search, each user with the name it is listed under, and the keyword it
 * was made for (empty list when the search failed).
 */
public interface UserSearchCallback {
    void onUsersLoaded(List<NamedUserBean> users, String keyword);
}
