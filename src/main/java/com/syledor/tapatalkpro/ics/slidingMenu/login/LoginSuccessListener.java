/*
 * Called by LoginAction once a topic is ready after login. It stores the returned forum status on
 * the flow and, unless shouldOpenThread is false, opens ThreadActivity on that forum's latest
 * topic with force_view_thread set.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.Intent;

import com.syledor.tapatalkpro.action.LoginTopicListener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.util.StringUtils;

/**
 * 登录成功的回调
 */
final class LoginSuccessListener implements LoginTopicListener {
    final ForumLoginFlow loginFlow;
    final LoginParams params;

    LoginSuccessListener(ForumLoginFlow loginFlow, LoginParams params) {
        this.loginFlow = loginFlow;
        this.params = params;
    }

    @Override
    public final void onTopicReady(ForumStatus forumStatus, String latestTopicId) {
        // Update forum status outside.
        loginFlow.forumStatus = forumStatus;
        // shouldOpenThread defaults to true in LoginParams, so a caller must turn it off to stay
        // on the current screen.
        if (params.shouldOpenThread) {
            Intent intent = new Intent(loginFlow.activity, ThreadActivity.class);
            // The id comes from the status assigned just above, so the thread opens in the forum
            // the login returned.
            intent.putExtra("tapatalk_forum_id", loginFlow.forumStatus.getId());
            intent.putExtra("topic_id", latestTopicId);
            intent.putExtra("force_view_thread", true);
            intent.putExtra("origin", StringUtils.buildOrigin(false, "loginforceview"));
            loginFlow.activity.startActivity(intent);
        }
    }
}
