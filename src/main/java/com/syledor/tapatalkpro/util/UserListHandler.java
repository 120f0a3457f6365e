/*
 * Passes a user list posted as a message object to a callback, holding the activity and callback
 * only weakly so a pending message does not keep them alive. Once either has been collected,
 * incoming messages are dropped.
 */
package com.syledor.tapatalkpro.util;

import android.os.Handler;
import android.os.Message;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.chat.ChatSearchUserActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public final class UserListHandler extends Handler {
    private WeakReference<ChatSearchUserActivity> activityRef;
    private WeakReference<UserListCallback2> callbackRef;

    public UserListHandler(ChatSearchUserActivity act, UserListCallback2 callback) {
        this.activityRef = new WeakReference<>(act);
        this.callbackRef = new WeakReference<>(callback);
    }
    @Override
    public final void handleMessage(Message msg) {
        if (this.activityRef != null && this.activityRef.get() != null && this.callbackRef != null && this.callbackRef.get() != null) {
            ChatSearchUserActivity acitvity = this.activityRef.get();
            if (acitvity != null) {
                // msg.obj is expected to hold a list of users; the generic cast is unchecked.
                List<UserBean> userList = (List<UserBean>) msg.obj;
                this.callbackRef.get().onUsersLoaded(userList);
            }
        }
    }
}
