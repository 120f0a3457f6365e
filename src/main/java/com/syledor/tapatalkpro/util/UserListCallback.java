/*
 * Receives user lists on completion, as progress, or when a follow check is skipped.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

public interface UserListCallback {
    void onComplete(List<UserBean> list);
    void onProgress(List<UserBean> list);
    void onSkipped(List<UserBean> list);
}
