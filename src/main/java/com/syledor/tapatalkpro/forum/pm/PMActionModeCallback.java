package com.syledor.tapatalkpro.forum.pm;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.util.ProboardsChecker;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Action mode for selected messages. Menu items live in group 0, so populateMenu can drop and
 * rebuild them when the selection size changes.
 */
final class PMActionModeCallback implements ActionMode.Callback {
    final PMListFragment fragment;

    PMActionModeCallback(PMListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        updateTitle(mode);
        populateMenu(mode);
        return true;
    }

    /**
     * One selection shows the sender in the inbox, or the recipients in the sent box. More
     * selections show a count string.
     */
    final void updateTitle(ActionMode mode) {
        if (fragment.selectedMessages.size() == 1) {
            if (fragment.inbox)
                mode.setTitle(fragment.selectedMessages.get(0).getMsgFrom());
            else
                mode.setTitle(StringUtils.formatRecipients(fragment.selectedMessages.get(0).getMsgTo()));
        } else
            mode.setTitle(String.format(fragment.activity.getString(R.string.multi_quote_string), fragment.selectedMessages.size()));
    }

    /**
     * Reply, view-profile and forward appear only for a single message, and reply and view-profile
     * only in the inbox. Mark-unread and delete depend on forum flags and apply to any count.
     */
    final void populateMenu(ActionMode mode) {
        Menu menu = mode.getMenu();
        // Removes the items from an earlier call so none are duplicated.
        menu.removeGroup(0);
        if (fragment.selectedMessages.size() == 1) {
            if (fragment.inbox) {
                if (fragment.forumStatus.isCanSendPm())
                    menu.add(0, 1040, 0, fragment.activity.getString(R.string.forumnavigateactivity_dlg_item_reply)).setIcon(R.drawable.bubble_reply_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(0, 1145, 3, fragment.activity.getString(R.string.forumnavigateactivity_dlg_item_view)).setIcon(R.drawable.bubble_viewuser).setShowAsAction(1);
            }
            if (fragment.forumStatus.isCanSendPm())
                menu.add(0, 1049, 4, fragment.activity.getString(R.string.forumnavigateactivity_dlg_item_forward)).setIcon(R.drawable.bubble_forward_dark).setShowAsAction(1);
        }
        if (fragment.forumStatus.isMarkPmUnread())
            menu.add(0, 2030, 1, fragment.activity.getString(R.string.forumnavigateactivity_dlg_item_mark_unread)).setIcon(R.drawable.bubble_mark_unread_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (!ProboardsChecker.isProboards(fragment.activity))
            menu.add(0, 1147, 2, fragment.activity.getString(R.string.forumnavigateactivity_dlg_item_delete)).setIcon(R.drawable.bubble_delete_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because nothing changes here. populateMenu is called directly when the
        // selection moves between one and two.
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case 2030:
                // State is set locally before each server call, so the list redraws at once. The
                // call's result is not awaited.
                for (PrivateMessage msg : fragment.selectedMessages) {
                    msg.setMsgState(1);
                    fragment.pmActionManager.markMessageUnread(msg.getMsgId(), null);
                }
                fragment.adapter.notifyDataSetChanged();
                break;
            case 1049: {
                final PrivateMessage message = fragment.selectedMessages.get(0);
                fragment.selectedMessage = message;
                // Forward fetches the quoted text only when PM sending is allowed and the API
                // level is 3 or above. Without PM sending, it opens the sender's profile instead.
                if (fragment.forumStatus.isCanSendPm()) {
                    if (fragment.forumStatus.getApiLevel() >= 3) {
                        fragment.showProgress();
                        fragment.pmActionManager.getQuotedMessage(message.getMsgId(), new PMRequestCallback(fragment, 2));
                    }
                } else {
                    String id = message.getMsgFromId();
                    String name = message.getMsgFrom();
                    // Opening the profile needs a name. A null sender name shows an invalid-user
                    // toast.
                    if (name != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUsername(name);
                        userInfo.setUserid(id);

                        new OpenForumProfileBuilder(fragment.activity, fragment.forumStatus.tapatalkForum.getId())
                                .setUserName(userInfo.getUsername())
                                .setUserId(userInfo.getUserid())
                                .setForum(fragment.forumStatus.tapatalkForum)
                                .setStartForResult(false)
                                .open();
                    } else {
                        Toast.makeText(fragment.activity, fragment.activity.getString(R.string.forumnavigateactivity_string_invalid_user), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 1040:
                final PrivateMessage message = fragment.selectedMessages.get(0);
                fragment.selectedMessage = message;
                fragment.showProgress();
                // The quoted text is fetched only when sending is allowed and the API level is 3
                // or more.
                if (fragment.forumStatus.isCanSendPm() && fragment.forumStatus.getApiLevel() >= 3) {
                    fragment.pmActionManager.getQuotedMessage(message.getMsgId(), new PMRequestCallback(fragment, 1));
                }
                break;
            case 1145:
                PrivateMessage canvs = fragment.selectedMessages.get(0);
                // An empty or null sender name shows an invalid-user toast instead of the profile.
                if (!StringUtils.isEmpty(canvs.getMsgFrom())) {
                    UserInfo info = new UserInfo();
                    info.setUsername(canvs.getMsgFrom());
                    info.setUserid(canvs.getMsgFromId());
                    new OpenForumProfileBuilder(fragment.activity, fragment.forumStatus.tapatalkForum.getId())
                            .setUserName(info.getUsername())
                            .setUserId(info.getUserid())
                            .setForum(fragment.forumStatus.tapatalkForum)
                            .setStartForResult(false)
                            .open();
                } else
                    Toast.makeText(fragment.activity, fragment.activity.getString(R.string.forumnavigateactivity_string_invalid_user), Toast.LENGTH_LONG).show();
                break;
            case 1147:
                for (PrivateMessage message1 : fragment.selectedMessages) {
                    // Only rows still in the list are removed and deleted on the server, using the
                    // current folder.
                    if (fragment.adapter.getDataList().contains(message1)) {
                        fragment.adapter.getDataList().remove(message1);
                        fragment.pmActionManager.deleteMessage(message1.getMsgId(), fragment.folder, null);
                    }
                }
                if (fragment.adapter.getDataList().size() == 0){
                    fragment.adapter.showEmptyView("forum_msg_conv_tab");
                }
                fragment.adapter.notifyDataSetChanged();
                break;
        }
        // Every action closes the mode, which clears all selection flags in onDestroyActionMode.
        fragment.dismissActionMode();
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Clearing the list after the redraw leaves selectedMessages empty, so the next long press
        // starts a new mode.
        for (PrivateMessage canvs : fragment.selectedMessages) {
            canvs.setSelected(false);
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.selectedMessages.clear();
    }
}
