/*
 * Applies the response of a private-message request to the fragment that issued it. The fragment
 * is held weakly, so a collected or detached fragment turns the response into a no-op. The action
 * code fixed at construction picks the branch: 1 and 3 rebuild and show the fragment's message, 2
 * toasts a yes-or-no outcome, 4 and 5 open the reply editor, and 6 announces a deletion and closes
 * the screen; other codes do nothing. Branches read and replace the fragment's privateMessage,
 * forumStatus and views directly, so the fragment must have set these up before the request is
 * sent.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.content.Context;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.forumpm.PrivateMessageActions;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class PmResponseCallback implements EngineListener {
    WeakReference<PrivateMessageFragment> fragmentRef;
    /**
     * Branch selector for onResponse; only the values 1 to 6 have an effect.
     */
    int action;

    PmResponseCallback(PrivateMessageFragment fragment, int action) {
        fragmentRef = new WeakReference<>(fragment);
        this.action = action;
    }

    @Override
    public final void onResponse(EngineResponse response) {
        if (fragmentRef != null && fragmentRef.get() != null && !fragmentRef.get().isDetached()) {
            PrivateMessageFragment fragment = fragmentRef.get();
            switch (action) {
                case 1: {
                    fragment.loadingView.setVisibility(android.view.View.GONE);
                    HashMap map = (HashMap) response.getResponse();
                    ParamReader parser = new ParamReader(map);
                    // The flag is read with true as its default, so only an explicit false counts
                    // as failure. In that case the content is hidden, the server's result_text is
                    // toasted (or a fallback string if that text is empty), and the activity
                    // finishes.
                    if (!parser.getBoolean("result", Boolean.valueOf(true))) {
                        fragment.contentView.setVisibility(android.view.View.INVISIBLE);
                        if (fragment.activity != null) {
                            String resultText = parser.getString("result_text", "");
                            String message = StringUtils.isEmpty(resultText)
                                    ? fragment.activity.getString(R.string.no_pm_or_conv) : resultText;
                            StringUtils.showToast((Context) fragment.activity, message);
                            fragment.activity.finish();
                        }
                        break;
                    }
                    if (map == null) {
                        fragment.showMessage();
                        break;
                    }
                    // Copies the current message id into the map so the rebuilt bean keeps it, and
                    // clears the old bean's recipient list before the bean is replaced. The box id
                    // and inbox flag carry over from the old bean.
                    map.put("msg_id", fragment.privateMessage.getMsgId());
                    fragment.privateMessage.getMsgTo().clear();
                    fragment.privateMessage = PrivateMessage.createPMBean(map, fragment.activity,
                            fragment.privateMessage.getBoxId(), fragment.privateMessage.isInbox());
                    fragment.showMessage();
                    fragment.refreshViews();
                    fragment.dismissProgress();
                    // The subject goes into the action bar only while the fragment is visible.
                    if (fragment.isVisible()) {
                        fragment.actionBar.setTitle(fragment.privateMessage.getMsgSubject());
                    }
                    fragment.activity.invalidateOptionsMenu();
                    break;
                }
                case 2: {
                    Object result = response.getResponse();
                    boolean success;
                    // The response may be a Boolean or a map. A map fails the cast and a null
                    // fails unboxing; both land in the catch, where a map counts as success only
                    // if its result entry equals true. Example: {result=true} gives success, while
                    // null gives failure.
                    try {
                        success = (Boolean) result;
                    } catch (Exception e) {
                        success = result != null && result instanceof HashMap
                                ? Boolean.TRUE.equals(((HashMap) result).get("result")) : false;
                    }
                    if (success) {
                        Toast.makeText(fragment.activity, fragment.activity.getString(R.string.newpmsuccess),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    Toast.makeText(fragment.activity, fragment.activity.getString(R.string.createpmactivity_updatepm_error),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                // Works like action 1, but without the result check.
                case 3: {
                    fragment.loadingView.setVisibility(android.view.View.GONE);
                    // Unlike action 1, the progress is dismissed before the map is checked, so it
                    // also goes away when the map is null.
                    fragment.dismissProgress();
                    HashMap map = (HashMap) response.getResponse();
                    if (map == null) {
                        fragment.showMessage();
                        break;
                    }
                    map.put("msg_id", fragment.privateMessage.getMsgId());
                    fragment.privateMessage.getMsgTo().clear();
                    fragment.privateMessage = PrivateMessage.createPMBean(map, fragment.activity,
                            fragment.privateMessage.getBoxId(), fragment.privateMessage.isInbox());
                    fragment.showMessage();
                    if (fragment.isVisible()) {
                        fragment.actionBar.setTitle(fragment.privateMessage.getMsgSubject());
                    }
                    fragment.refreshViews();
                    fragment.activity.invalidateOptionsMenu();
                    break;
                }
                // Action 5 opens the editor in mode 2 and action 4 in mode 3.
                case 4:
                case 5: {
                    int mode;
                    if (action == 5) {
                        mode = 2;
                    } else {
                        mode = 3;
                    }
                    fragment.dismissProgress();
                    // The editor opens even when the request fails, using the message as it
                    // already is. On success, the response fields are first parsed into the
                    // current message.
                    if (!response.isSuccess()) {
                        PrivateMessageActions pmAction = fragment.pmAction;
                        PrivateMessage message = fragment.privateMessage;
                        ProfilesCheckFollowBean followBean = fragment.followBean;
                        pmAction.openReplyEditor(mode, message);
                        break;
                    }
                    HashMap map = (HashMap) response.getResponse();
                    PrivateMessageActions quoteAction = fragment.pmAction;
                    PrivateMessageActions.parseMessageFields(map, fragment.privateMessage);
                    PrivateMessageActions pmAction = fragment.pmAction;
                    PrivateMessage message = fragment.privateMessage;
                    ProfilesCheckFollowBean followBean = fragment.followBean;
                    pmAction.openReplyEditor(mode, message);
                    break;
                }
                case 6: {
                    fragment.dismissProgress();
                    String msgId = fragment.privateMessage.getMsgId();
                    String forumId = fragment.forumStatus.getForumId();
                    // Posts the deleted message id and forum id on the default event bus so
                    // subscribers learn of the deletion, then toasts and closes the activity.
                    RequestParams event = new RequestParams("com.syledor.tapatalksdnmcharge.activity|delete_pm");
                    event.putParam("pm_id", msgId);
                    event.putParam("forumid", forumId);
                    EventBus.getDefault().post(event);
                    Toast.makeText(fragment.activity, fragment.activity.getString(R.string.profiles_delete),
                            Toast.LENGTH_SHORT).show();
                    fragment.activity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
