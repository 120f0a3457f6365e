/*
 * Handles the reply to deleting a conversation from ParticipatesFragment. On success it tells
 * other listeners through the default EventBus and closes the screen; otherwise it shows the
 * message as a long toast.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.content.Intent;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.forumpm.ResultCallback;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

final class LeaveConversationCallback implements ResultCallback {
    private final ParticipatesFragment fragment;

    LeaveConversationCallback(ParticipatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError(String msg) {
        // Errors with a null or empty message are dropped, so the user sees nothing.
        if (msg != null && !msg.equals("")) {
            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onResult(boolean result, String msg) {
        if (result) {
            String convId = fragment.conversation.getConv_id();
            String forumId = fragment.forumStatus.getForumId();
            // The event carries the conversation and forum ids read from the fragment, which
            // onActivityCreated sets, so this callback must not fire before that has run.
            RequestParams params = new RequestParams("com.syledor.tapatalksdnmcharge.activity|leave_delete_conversation");
            params.putParam("conversation_id", convId);
            params.putParam("forumid", forumId);
            org.greenrobot.eventbus.EventBus.getDefault().post(params);
            Intent localIntent = new Intent(fragment.getActivity(), SlidingMenuActivity.class);
            fragment.getActivity().setResult(29, localIntent);
            fragment.getActivity().finish();
        } else {
            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }
}
