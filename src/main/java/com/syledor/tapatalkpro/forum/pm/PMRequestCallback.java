package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.action.forumpm.PrivateMessageActions;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Receives the quoted text for a reply or forward started from action mode. It then opens the
 * editor for fragment.selectedMessage.
 */
final class PMRequestCallback implements EngineListener {

    /**
     * Held weakly so a pending request does not keep the fragment alive. A cleared, detached or
     * activity-less fragment drops the response.
     */
    WeakReference<PMListFragment> activityRef;

    // 1: reply, 2: forward
    int actionCode;

    PMRequestCallback(PMListFragment fragment, int actionCode) {
        activityRef = new WeakReference<>(fragment);
        this.actionCode = actionCode;
    }

    @Override
    public final void onResponse(EngineResponse engineResponse) {

        if (activityRef == null || activityRef.get() == null || activityRef.get().isDetached() || null == activityRef.get().getActivity())
            return;
        PMListFragment fragment = activityRef.get();
        switch (actionCode) {
            case 1:
                // The progress dialog from showProgress is closed only while the activity can
                // still show it.
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.progressDialog != null) {
                    if (fragment.progressDialog.isShowing())
                        fragment.progressDialog.dismiss();
                }
                // On failure, the create-message screen opens with code 11. On success, the quoted
                // fields are parsed into selectedMessage before the editor opens.
                if (!engineResponse.isSuccess()) {
                    CreateMessageActivity.startCreateMessage(fragment.activity, fragment.forumStatus.getId(), fragment.selectedMessage, 11);
                } else {
                    PrivateMessageActions.parseMessageFields((HashMap) engineResponse.getResponse(), fragment.selectedMessage);
                    fragment.pmActionManager.openMessageEditor(1, fragment.selectedMessage);
                }
                break;
            case 2:
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.progressDialog != null) {
                    if (fragment.progressDialog.isShowing())
                        fragment.progressDialog.dismiss();
                }
                if (!engineResponse.isSuccess()) {
                    CreateMessageActivity.startCreateMessage(fragment.activity, fragment.forumStatus.getId(), fragment.selectedMessage, 11);
                } else {
                    PrivateMessageActions.parseMessageFields((HashMap) engineResponse.getResponse(), fragment.selectedMessage);
                    fragment.pmActionManager.openMessageEditor(4, fragment.selectedMessage);
                }
                break;
        }
    }
}
