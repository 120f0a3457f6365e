/*
 * Shows one private message passed in by its host activity and runs the actions on it.
 * onActivityCreated reads the message, draws what it already carries, then gets the forum status,
 * either from the activity or by loading it, before loadMessage fetches the full message through
 * PrivateMessageActions. Each request tags its PmResponseCallback with a number: 1 or 3 for the
 * load, 4 and 5 for the quoted text of reply and reply all, 6 for delete. An expired login is
 * renewed once through PmLoginCallback. After a load, refreshViews marks the message read and
 * rebuilds the menu, whose items depend on the forum's rights and on the message's box.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.LoginAction;
import com.syledor.tapatalkpro.action.forumpm.PrivateMessageActions;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * One private message (hosted by PMContentActivity, which passes the message as "PrivateMessage"
 * and its list position as "position"): loads it from the forum (get_message, which also marks it
 * read) and offers reply, reply to all, forward, mark unread, report and delete. The answers are
 * handled by PmResponseCallback; a lost login is renewed through PmLoginCallback.
 */
public class PrivateMessageFragment extends BaseFragment2 {

    /**
     * Item ids of the options menu; onOptionsItemSelected switches on these same values, so they
     * must stay distinct.
     */
    static final int MENU_REPLY = 1040;
    static final int MENU_REPLY_ALL = 1041;
    static final int MENU_FORWARD = 1049;
    static final int MENU_MARK_UNREAD = 2030;
    static final int MENU_REPORT = 1150;
    static final int MENU_DELETE = 1147;

    ForumStatus forumStatus;
    BaseForumActivity activity;
    View loadingView;
    View contentView;
    PrivateMessage privateMessage;
    ActionBar actionBar;
    PrivateMessageActions pmAction;
    ProfilesCheckFollowBean followBean;

    private TextView fromView;
    private TextView toView;
    private TextView timeView;
    private TextView subjectView;
    private TextView bodyView;
    private ImageView avatarView;
    private ProgressDialog progressDialog;
    /**
     * List position taken from the intent, or -1 when it is absent; in that case marking the
     * message unread posts no event.
     */
    private int position = -1;
    /**
     * Set by refreshViews after a load; from then on loadMessage tags its callback 3 instead of 1.
     */
    private boolean loaded;
    /**
     * Limits the automatic re-login to one attempt per fragment, so a later loadMessage call goes
     * straight to get_message even if loginExpire is still set.
     */
    private boolean reloggedIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.private_message_detail, container, false);
        contentView = view.findViewById(R.id.pm_detail_content);
        loadingView = view.findViewById(R.id.pm_detail_loading);
        fromView = (TextView) view.findViewById(R.id.pm_detail_from);
        toView = (TextView) view.findViewById(R.id.pm_detail_to);
        timeView = (TextView) view.findViewById(R.id.pm_detail_time);
        subjectView = (TextView) view.findViewById(R.id.pm_detail_subject);
        bodyView = (TextView) view.findViewById(R.id.pm_detail_body);
        avatarView = (ImageView) view.findViewById(R.id.pm_detail_avatar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseForumActivity) getActivity();
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        privateMessage = (PrivateMessage) activity.getIntent().getSerializableExtra("PrivateMessage");
        position = activity.getIntent().getIntExtra("position", -1);
        // Without a message there is nothing to show, so the activity closes and none of the later
        // setup runs.
        if (privateMessage == null) {
            activity.finish();
            return;
        }
        followBean = new ProfilesCheckFollowBean();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processing));
        // forumStatus is still unset here, so showMessage fills the texts from the passed message
        // but skips the avatar.
        showMessage();
        forumStatus = activity.getForumStatus();
        // Three ways to get a status: the activity already has one; there is no current forum, so
        // an error is shown; or the status is loaded and the load starts when it arrives.
        // bindToLifecycle ties that subscription to the fragment's lifecycle.
        if (forumStatus != null) {
            loadMessage();
        } else if (activity.getCurrentForum() == null) {
            showLoginError(null);
        } else {
            activity.loadForumStatus(activity.getCurrentForum())
                    .compose(this.<ForumStatus>bindToLifecycle())
                    .subscribe(new Action1<ForumStatus>() {
                        @Override
                        public void call(ForumStatus status) {
                            forumStatus = status;
                            loadMessage();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // forumStatus was null when this branch began, so the toast here
                            // normally shows the generic forum error.
                            showLoginError(forumStatus);
                        }
                    });
        }
    }

    /** Loads the message; a session whose login expired is renewed first. */
    final void loadMessage() {
        if (activity == null || forumStatus == null) {
            return;
        }
        // pmAction is created here, so until the first load starts, onOptionsItemSelected passes
        // every item to super.
        pmAction = new PrivateMessageActions(activity, forumStatus);
        loadingView.setVisibility(View.VISIBLE);
        // A re-login is tried only when the session reports an expired login, no attempt was made
        // yet, and a stored password exists. The load is then left to PmLoginCallback instead of
        // running now.
        if (forumStatus.loginExpire && !reloggedIn && forumStatus.tapatalkForum != null
                && forumStatus.tapatalkForum.hasPassword()) {
            reloggedIn = true;
            new LoginAction(activity, forumStatus).login(forumStatus.tapatalkForum.getUserName(),
                    forumStatus.tapatalkForum.getPassword(), false, true, true, new PmLoginCallback(this), null);
            return;
        }
        // The callback tag tells which request the answer belongs to: 1 for the first load, 3 once
        // refreshViews has set loaded.
        pmAction.getMessage(privateMessage.getMsgId(), privateMessage.getBoxId(),
                new PmResponseCallback(this, loaded ? 3 : 1));
    }

    final void showLoginError(ForumStatus status) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (activity != null) {
            // With a known forum, the failure is shown as missing PM permission; without one, as a
            // general forum error.
            String text = status != null && status.tapatalkForum != null
                    ? activity.getString(R.string.no_permission_pm) : activity.getString(R.string.forum_error_msg);
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }

    /** Shows what is known of the message. */
    final void showMessage() {
        if (privateMessage == null || fromView == null) {
            return;
        }
        // The display name is preferred; an empty one falls back to the raw sender name.
        String from = !StringUtils.isEmpty(privateMessage.getMsgFromDisplay()) ? privateMessage.getMsgFromDisplay()
                : privateMessage.getMsgFrom();
        fromView.setText(from);
        String to = privateMessage.getMsgToString();
        // An empty recipient string hides the "To" line entirely instead of showing the bare
        // label.
        toView.setText(StringUtils.isEmpty(to) ? "" : activity.getString(R.string.message_compose_to) + ": " + to);
        toView.setVisibility(StringUtils.isEmpty(to) ? View.GONE : View.VISIBLE);
        timeView.setText(privateMessage.getSentDateString(activity));
        subjectView.setText(privateMessage.getMsgSubject());
        String body = privateMessage.getTextBody();
        // The full text body is used when present, then the short content, then an empty string,
        // so the view never receives null.
        if (StringUtils.isEmpty(body)) {
            body = privateMessage.getShortContent();
        }
        bodyView.setText(body == null ? "" : body);
        contentView.setVisibility(View.VISIBLE);
        // The avatar needs the forum id, so it is loaded only once a status with an id is known;
        // the default image follows the light or dark theme.
        if (forumStatus != null && forumStatus.getId() != null) {
            ImageUtil.loadUserAvatar(forumStatus.getId(), privateMessage.getMsgFromId(), privateMessage.getIconUrl(),
                    avatarView, ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar
                            : R.drawable.default_avatar_dark);
        }
        // The title is set only while the fragment is visible, so a fragment not on screen does
        // not overwrite the action bar.
        if (actionBar != null && isVisible()) {
            actionBar.setTitle(privateMessage.getMsgSubject());
        }
    }

    /** After a load: the message is read now, and the menu fits it. */
    final void refreshViews() {
        loaded = true;
        if (privateMessage != null) {
            // State 0 marks this copy as read, matching what get_message did on the forum; mark
            // unread sets it back to 1.
            privateMessage.setMsgState(0);
        }
        if (activity != null) {
            // Rebuilding the menu lets onCreateOptionsMenu run again with the loaded message.
            activity.invalidateOptionsMenu();
        }
    }

    final void showProgress() {
        // A dialog is shown only on a live, non-finishing activity, so late callbacks cannot open
        // one on a screen that is closing.
        if (progressDialog != null && activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && activity != null && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Every item this fragment adds is in group 0; clearing that group first keeps repeated
        // menu builds from stacking duplicates.
        menu.removeGroup(0);
        // Before the status and message are known, the menu stays empty.
        if (forumStatus == null || privateMessage == null || activity == null) {
            return;
        }
        // Reply and forward need the forum's PM-sending right. Reply is offered only for inbox
        // messages, reply all only when there is more than one recipient, and forward for either
        // box.
        if (forumStatus.isCanSendPm()) {
            if (privateMessage.isInbox()) {
                menu.add(0, MENU_REPLY, 0, activity.getString(R.string.forumnavigateactivity_dlg_item_reply))
                        .setIcon(R.drawable.bubble_reply_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (privateMessage.getMsgTo().size() > 1) {
                    menu.add(0, MENU_REPLY_ALL, 1, activity.getString(R.string.pm_reply_all))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
            menu.add(0, MENU_FORWARD, 2, activity.getString(R.string.forumnavigateactivity_dlg_item_forward))
                    .setIcon(R.drawable.bubble_forward_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Mark unread is offered only for inbox messages and only when the forum supports it.
        // Report and delete below are always added.
        if (forumStatus.isMarkPmUnread() && privateMessage.isInbox()) {
            menu.add(0, MENU_MARK_UNREAD, 3, activity.getString(R.string.forumnavigateactivity_dlg_item_mark_unread))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(0, MENU_REPORT, 4, activity.getString(R.string.pm_report))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, MENU_DELETE, 5, activity.getString(R.string.forumnavigateactivity_dlg_item_delete))
                .setIcon(R.drawable.bubble_delete_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before loadMessage has made pmAction, or without a message, no item is handled here.
        if (pmAction == null || privateMessage == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case MENU_REPLY:
                // Reply and reply all first fetch the quoted text; the progress dialog stays up
                // until the tagged callback (4 or 5) handles the answer.
                showProgress();
                pmAction.getQuotedMessage(privateMessage.getMsgId(), new PmResponseCallback(this, 4));
                return true;
            case MENU_REPLY_ALL:
                showProgress();
                pmAction.getQuotedMessage(privateMessage.getMsgId(), new PmResponseCallback(this, 5));
                return true;
            case MENU_FORWARD:
                // Forward opens the editor at once with the message as it is, without a forum
                // request.
                pmAction.openReplyEditor(4, privateMessage);
                return true;
            case MENU_MARK_UNREAD: {
                // The unread request is sent without a callback. The local state is set to 1 right
                // away, and the screen closes without waiting for the forum.
                pmAction.markMessageUnread(privateMessage.getMsgId(), null);
                privateMessage.setMsgState(1);
                // The event carries the list position so the list that opened this message can
                // update that row; it is posted only when a position came with the intent.
                if (position >= 0) {
                    RequestParams event = new RequestParams("eventNameMarkPmUnread");
                    event.putParam("pm_index", Integer.valueOf(position));
                    EventBus.getDefault().post(event);
                }
                activity.finish();
                return true;
            }
            case MENU_REPORT:
                askReportReason();
                return true;
            case MENU_DELETE:
                showProgress();
                // Delete sends the message id and its box id; the answer comes back to the
                // callback tagged 6.
                pmAction.deleteMessage(privateMessage.getMsgId(), privateMessage.getBoxId(), new PmResponseCallback(this, 6));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Asks why the message is reported, then reports it (report_pm [msg id, reason]). */
    private void askReportReason() {
        final EditText reason = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pm_report)
                .setView(reason)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<Object> params = new ArrayList<Object>();
                        params.add(privateMessage.getMsgId());
                        // The reason typed by the user is sent as UTF-8 bytes next to the message
                        // id.
                        params.add(utf8(reason.getText().toString()));
                        pmAction.reportMessage(params, null);
                        // The confirmation toast is shown as soon as the request is sent; no
                        // callback is passed, so the forum's answer is not checked.
                        Toast.makeText(activity, R.string.pm_reported, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** UTF-8 bytes, as the forum reads texts. */
    static byte[] utf8(String text) {
        try {
            // A null text becomes an empty byte array. UTF-8 support is required on every Java
            // platform, so the catch branch is only a formality.
            return (text == null ? "" : text).getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new byte[0];
        }
    }
}
