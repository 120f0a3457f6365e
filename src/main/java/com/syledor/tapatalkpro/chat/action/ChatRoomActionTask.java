package com.syledor.tapatalkpro.chat.action;

import android.app.Activity;

import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ServiceRequest;

/**
 * Sends one chat-room action URL (ForumRequestBuilder.build(ctx, roomId, action, value), e.g.
 * showing or hiding the room on the public profile) to the chat service. The callback, when given,
 * gets the JSON answer (or null) unless the activity is finishing.
 */
public class ChatRoomActionTask {

    private final Activity activity;

    public ChatRoomActionTask(Activity activity) {
        this.activity = activity;
    }

    public void send(String url, final NetCallback callback) {
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                if (callback != null && !activity.isFinishing()) {
                    callback.onResponse(obj);
                }
            }
        });
    }
}
