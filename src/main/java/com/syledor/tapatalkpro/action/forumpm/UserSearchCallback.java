package com.syledor.tapatalkpro.action.forumpm;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

/**
 * users may be null after a parse failure. text is the label passed to searchUsersPage.
 */
public interface UserSearchCallback {
    void onSearchResult(List<UserBean> users, String text, String searchResultText);
}
