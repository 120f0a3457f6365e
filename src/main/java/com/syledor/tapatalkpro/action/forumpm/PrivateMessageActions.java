package com.syledor.tapatalkpro.action.forumpm;

import android.app.Activity;
import android.widget.Toast;

import com.syledor.tapatalkpro.activity.forum.ForumActivityCallback2;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.TextEncoder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Private-message operations for one forum. The activity is held weakly, and every method does
 * nothing if the activity is gone or finishing.
 */
public final class PrivateMessageActions {
    private TapatalkEngine engine;
    ForumStatus forum;
    private WeakReference<Activity> activityRef;

    public PrivateMessageActions(Activity activity, ForumStatus forumStatus) {
        this.forum = forumStatus;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Mode 4 forwards, 6 replies to all, and any other value replies. This differs from
     * openReplyEditor, where reply-all is 2.
     */
    public final void openMessageEditor(int mode, PrivateMessage privateMessage) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            if (mode == 4) {
                CreateMessageActivity.startForward(activity, this.forum.getId(), privateMessage, Integer.valueOf(11));
            } else if (mode == 6) {
                CreateMessageActivity.startReplyAll(activity, this.forum.getId(), privateMessage, Integer.valueOf(11));
            } else {
                CreateMessageActivity.startReply(activity, this.forum.getId(), privateMessage, Integer.valueOf(11));
            }
        }
    }

    /**
     * Same as openMessageEditor, except that reply-all is mode 2 instead of 6.
     */
    public final void openReplyEditor(int mode, PrivateMessage privateMessage) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            if (mode == 4) {
                CreateMessageActivity.startForward(activity, this.forum.getId(), privateMessage, Integer.valueOf(11));
            } else if (mode == 2) {
                CreateMessageActivity.startReplyAll(activity, this.forum.getId(), privateMessage, Integer.valueOf(11));
            } else {
                CreateMessageActivity.startReply(activity, this.forum.getId(), privateMessage, Integer.valueOf(11));
            }
        }
    }

    /**
     * The server's reply to mark_pm_unread is ignored.
     */
    public final void markMessageUnread(String messageId, final EngineListener listener) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            ArrayList arrayList = new ArrayList();
            arrayList.add(messageId);
            new TapatalkEngine(new EngineListener() {

                @Override // com.syledor.tools.net.forum.EngineCallback
                public final void onResponse(EngineResponse engineResponse) {
                }
            }, this.forum, activity).call("mark_pm_unread", arrayList);
        }
    }

    public final void deleteMessage(String messageId, String boxId, final EngineListener listener) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            ArrayList arrayList = new ArrayList();
            arrayList.add(messageId);
            // The box id is sent only at API level 3 or higher and only when it is non-empty.
            // Otherwise the server receives the message id alone.
            if (this.forum.getApiLevel() >= 3 && !StringUtils.isEmpty(boxId)) {
                arrayList.add(boxId);
            }
            new TapatalkEngine(new EngineListener() {

                @Override // com.syledor.tools.net.forum.EngineCallback
                public final void onResponse(EngineResponse engineResponse) {
                    if (listener != null) {
                        listener.onResponse(engineResponse);
                    }
                }
            }, this.forum, activity).call("delete_message", arrayList);
        }
    }

    /**
     * Validation runs in order: content, subject, then recipients. The first empty one shows a
     * long toast (1 is Toast.LENGTH_LONG), and nothing is sent.
     */
    public final void createMessage(String content, String subject, String recipients, int action, PrivateMessage privateMessage, final EngineListener listener) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            final Activity activity = this.activityRef.get();
            boolean valid;
            if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                Activity activity2 = this.activityRef.get();
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(activity2, activity2.getString(R.string.createpmactivity_message_content_not_be_empty), Toast.LENGTH_LONG).show();
                    valid = false;
                } else if (StringUtils.isEmpty(subject)) {
                    Toast.makeText(activity2, activity2.getString(R.string.createpmactivity_message_subject_not_be_empty), Toast.LENGTH_LONG).show();
                    valid = false;
                } else if (StringUtils.isEmpty(recipients)) {
                    Toast.makeText(activity2, activity2.getString(R.string.createpmactivity_recipient_not_be_empty), Toast.LENGTH_LONG).show();
                    valid = false;
                } else {
                    valid = true;
                }
            } else {
                valid = false;
            }
            if (valid) {
                String encodedSubject = TextEncoder.encode(this.forum, subject);
                String encodedContent = TextEncoder.encode(this.forum, content);
                ArrayList arrayList = new ArrayList();
                // Recipients are separated by ";", and each is sent as default-charset bytes.
                // String.split drops trailing empty parts, so "a;b;" yields two recipients.
                String[] split = recipients.split(";");
                Object[] objArr = new Object[split.length];
                for (int i = 0; i < split.length; i++) {
                    objArr[i] = split[i].getBytes();
                }
                arrayList.add(objArr);
                // The default-charset bytes are only a fallback. UTF-8 is required on every Java
                // platform, so the UTF-8 encoding below replaces them.
                byte[] bytes = encodedContent.getBytes();
                try {
                    bytes = encodedContent.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                byte[] bytes2 = encodedSubject.getBytes();
                try {
                    bytes2 = encodedSubject.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e2) {
                }
                // Parameter order is fixed: recipients, subject, content. The action and original
                // message id follow only when privateMessage is non-null.
                arrayList.add(bytes2);
                arrayList.add(bytes);
                if (privateMessage != null) {
                    arrayList.add(Integer.valueOf(action));
                    arrayList.add(privateMessage.getMsgId());
                }
                // The engine is created once and reused. Its callback keeps the listener and
                // activity from the first send, and later sends report through those.
                if (this.engine == null) {
                    this.engine = new TapatalkEngine(new EngineListener() {

                        @Override // com.syledor.tools.net.forum.EngineCallback
                        public final void onResponse(EngineResponse engineResponse) {
                            if (engineResponse.isSuccess()) {
                                int forumId = PrivateMessageActions.this.forum.getId();
                                RequestParams sentEvent = new RequestParams("PMContentFragment_refresh_PM_send_box");
                                sentEvent.putParam("tapatalk_forumid", Integer.valueOf(forumId));
                                EventBus.getDefault().post(sentEvent);
                            }
                            // Without a listener, the activity must implement
                            // ForumActivityCallback2, or the cast throws ClassCastException. 24 is
                            // passed as the action code.
                            if (listener != null) {
                                listener.onResponse(engineResponse);
                            } else {
                                ((ForumActivityCallback2) activity).onDataChanged(24, engineResponse.getResponse());
                            }
                        }
                    }, this.forum, activity);
                }
                activity.showDialog(0);
                this.engine.call("create_message", arrayList);
                if (listener == null) {
                    activity.showDialog(0);
                }
            }
        }
    }

    public final void getQuotedMessage(String messageId, final EngineListener listener) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            ArrayList arrayList = new ArrayList();
            arrayList.add(messageId);
            new TapatalkEngine(new EngineListener() {

                @Override // com.syledor.tools.net.forum.EngineCallback
                public final void onResponse(EngineResponse engineResponse) {
                    if (listener != null) {
                        listener.onResponse(engineResponse);
                    }
                }
            }, this.forum, activity).call("get_quote_pm", arrayList);
        }
    }

    /**
     * The box id follows the same rule as deleteMessage: API level 3 or higher and non-empty.
     */
    public final void getMessage(String messageId, String boxId, final EngineListener listener) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            ArrayList arrayList = new ArrayList();
            arrayList.add(messageId);
            if (this.forum.getApiLevel() >= 3 && !StringUtils.isEmpty(boxId)) {
                arrayList.add(boxId);
            }
            new TapatalkEngine(new EngineListener() {

                @Override // com.syledor.tools.net.forum.EngineCallback
                public final void onResponse(EngineResponse engineResponse) {
                    if (listener != null) {
                        listener.onResponse(engineResponse);
                    }
                }
            }, this.forum, activity).call("get_message", arrayList);
        }
    }

    /**
     * The caller must supply create_message parameters in the order createMessage builds them. The
     * reply is ignored.
     */
    public final void sendMessage(ArrayList arrayList) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            new TapatalkEngine(new EngineListener() {

                @Override // com.syledor.tools.net.forum.EngineCallback
                public final void onResponse(EngineResponse engineResponse) {
                }
            }, this.forum, activity).call("create_message", arrayList);
        }
    }

    /**
     * The caller supplies all report_pm parameters, and the reply is ignored.
     */
    public final void reportMessage(ArrayList arrayList, final EngineListener listener) {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            Activity activity = this.activityRef.get();
            new TapatalkEngine(new EngineListener() {

                @Override // com.syledor.tools.net.forum.EngineCallback
                public final void onResponse(EngineResponse engineResponse) {
                }
            }, this.forum, activity).call("report_pm", arrayList);
        }
    }

    /**
     * A null map leaves privateMessage unchanged. msg_subject must be present: a null value throws
     * NullPointerException, which only UnsupportedEncodingException handling does not catch.
     */
    public static void parseMessageFields(HashMap hashMap, PrivateMessage privateMessage) {
        if (hashMap != null) {
            try {
                privateMessage.setMsgSubject(new String((byte[]) hashMap.get("msg_subject"), "UTF-8"));
                if (hashMap.containsKey("time_string")) {
                    privateMessage.setTimeString(new String((byte[]) hashMap.get("time_string"), "UTF-8"));
                }
                String textBody = "";
                if (hashMap.containsKey("text_body")) {
                    // A sanitizing or decoding failure stores "" as the body.
                    try {
                        textBody = new String(StringUtils.sanitize((byte[]) hashMap.get("text_body")), "UTF-8");
                    } catch (Exception e) {
                    }
                    privateMessage.setTextBody(textBody);
                }
                // fall back to the short content when the full body is empty
                if (StringUtils.isEmpty(privateMessage.getTextBody()) && hashMap.containsKey("short_content")) {
                    // A failure here also stores "", since textBody is still "" whenever this
                    // branch runs.
                    try {
                        textBody = new String(StringUtils.sanitize((byte[]) hashMap.get("short_content")), "UTF-8");
                    } catch (Exception e2) {
                    }
                    privateMessage.setTextBody(textBody);
                }
            } catch (UnsupportedEncodingException e3) {
            }
        }
    }
}
