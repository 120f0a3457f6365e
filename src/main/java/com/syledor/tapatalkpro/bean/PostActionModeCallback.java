/*
 * Builds and answers the contextual action bar for one selected post. onCreateActionMode decides
 * which items to add from the post's permission flags and the forum status, giving each a fixed
 * numeric id; onActionItemClicked maps those same ids back to PostData actions. The two id sets
 * must stay in step, because an id that is added but not handled falls to the default branch and
 * does nothing. The constructor attaches a new ThankLikeAction to the post before any menu is
 * shown, and onDestroyActionMode clears a single-item selection.
 */
package com.syledor.tapatalkpro.bean;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.syledor.tapatalkpro.action.ThankLikeAction;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * show the context selected menu to do the action
 */
@Deprecated
final class PostActionModeCallback implements ActionMode.Callback {
    /**
     * The post whose actions the menu offers; the fragment, activity and adapter are also reached
     * through it.
     */
    final PostData postData;
    /**
     * Forum whose login and permission flags gate the menu items; it is passed to most actions.
     */
    ForumStatus forumStatus;

    public PostActionModeCallback(PostData postData, ForumStatus forumStatus) {
        this.postData = postData;
        this.forumStatus = forumStatus;
        // Built from the adapter's forum status rather than the forumStatus argument. postData's
        // fragment and adapter must already be set, or this line throws a NullPointerException.
        postData.postThankAndLikeAction = new ThankLikeAction(postData.outFragment.getActivity(), postData.mAdapter.forumStatus);
    }

    @Override
    public final boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {

        // answer the specific action; ids are the ones added in onCreateActionMode
        switch (item.getItemId()) {

            // Like, unlike and thank each finish the mode after acting, so the bar closes once the
            // choice is made.
            case 1048:
                postData.discussionviewLikeAction();
                mode.finish();
                break;
            case 1049:
                postData.unlikePost();
                mode.finish();
                break;
            case 1046:
                postData.discussionviewThankAction();
                mode.finish();
                break;
            // Quote is the only handled item that does not call mode.finish(), so the action bar
            // stays open after quoting.
            case 1041:
                // Quote, report, edit, share and web view each log a tracker event before acting.
                TapatalkTracker.getInstance().trackEvent("Quote", TapatalkTracker.TrackerType.ALL);
                postData.actionQuote();
                break;
            case 1141:
                postData.actionPm(forumStatus);
                mode.finish();
                break;
            case 1140:
                postData.actionConvo(forumStatus);
                mode.finish();
                break;
            case 1142:
                TapatalkTracker.getInstance().trackEvent("Report", TapatalkTracker.TrackerType.ALL);
                postData.actionReport(forumStatus);
                mode.finish();
                break;
            case 1044:
                postData.actionModify(forumStatus);
                mode.finish();
                break;
            case 1145:
                postData.actionViewProfile(forumStatus);
                mode.finish();
                break;
            case 1043:
                TapatalkTracker.getInstance().trackEvent("edit", TapatalkTracker.TrackerType.ALL);
                postData.actionEdit(forumStatus);
                mode.finish();
                break;
            case 1144:
                // Copy URL is skipped when forumStatus is null, but the mode still finishes.
                if (forumStatus != null) {
                    postData.actionCopyUrl(forumStatus);
                }
                mode.finish();
                break;
            case 1143:
                postData.actionCopyPost();
                mode.finish();
                break;
            case 1045:
                TapatalkTracker.getInstance().trackEvent("Share", TapatalkTracker.TrackerType.ALL);
                postData.actionShare();
                mode.finish();
                break;
            case 1146:
                TapatalkTracker.getInstance().trackEvent("Web View", TapatalkTracker.TrackerType.ALL);
                postData.actionOpenPostInBrowser(forumStatus);
                mode.finish();
                break;
            // Unknown ids are ignored, yet the method still returns true, reporting the click as
            // consumed.
            default:
                break;
        }
        return true;
    }

    @Override
    public final boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
        // Returning false cancels the action mode, so a logged-out user gets no bar at all.
        if (!forumStatus.isLogin()) {
            return false;
        }
        // The title prefers the display name and falls back to the login name, which may itself be
        // null.
        if (postData.authorDisplayName != null) {
            mode.setTitle(postData.authorDisplayName);
        } else {
            mode.setTitle(postData.authorName);
        }

        // Quote is offered when the topic accepts replies, except for announcements on VB forums.
        // For example, an announcement on a non-VB forum that allows replies still gets Quote.
        if (!postData.outFragment.topic.isAnn() || !forumStatus.isVB()) {
            if (postData.outFragment.topic.isCanReply()) {
                menu.add(
                        0,
                        1041,
                        0,
                        postData.outFragment.getActivity().getString(
                                R.string.QuickAction_Quote)).setIcon(
                        R.drawable.bubble_reply_dark).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        // Thanks appears only once: a post that is already thanked gets no thank item.
        if (postData.canThank && !postData.isThank) {
            boolean can = postData.canLike;
            menu.add(0, 1046, 0,
                    postData.outFragment.getActivity().getString(R.string.QuickAction_Thanks))
                    .setIcon(R.drawable.bubble_thank_dark)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Liking needs either forum like support or Tapatalk like support. A liked post shows
        // Unlike, unless unliking is disabled, in which case neither item is added.
        if ((postData.canLike || postData.isSupportTapatalkLike()) && !(postData.isLike && postData.isDisableUnlike)) {
            if (postData.isLike) {
                menu.add(0, 1049, 0,
                        postData.outFragment.getActivity().getString(R.string.QuickAction_unLike))
                        .setIcon(R.drawable.bubble_unlike)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, 1048, 0,
                        postData.outFragment.getActivity().getString(R.string.QuickAction_Like))
                        .setIcon(R.drawable.bubble_like_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        // First case: the user can edit but is not a moderator and cannot delete. Their own post
        // gets Edit, and anyone else's post gets Moderate instead.
        if (postData.canEdit && !forumStatus.isCanModerate() && !postData.canDelete) {
            // && binds tighter than ||, so this is true when either the display name or the login
            // name equals the current user name. Both comparisons are case-sensitive.
            if (postData.authorDisplayName != null
                    && postData.authorDisplayName.equals(forumStatus.getCurrentUserName())
                    || postData.authorName != null
                    && postData.authorName.equals(forumStatus.getCurrentUserName())) {
                menu.add(0, 1043, 0,
                        postData.outFragment.getActivity().getString(R.string.QuickAction_Edit))
                        .setIcon(R.drawable.bubble_edit_dark)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                menu.add(
                        0,
                        1044,
                        0,
                        postData.outFragment.getActivity().getString(
                                R.string.ThreadActivity_menu_moderate))
                        .setIcon(R.drawable.bubble_modif_dark).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        } else if (postData.canEdit && !postData.mAdapter.forumStatus.isBB() || postData.canDelete) {
            // Second case, reached when canEdit holds on a non-BB forum (checked on the adapter's
            // forum status) or when delete is allowed. Own posts get Edit in addition to Moderate,
            // which is added for every post.
            if (postData.authorDisplayName != null
                    && postData.authorDisplayName.equals(forumStatus.getCurrentUserName())
                    || postData.authorName != null
                    && postData.authorName.equals(forumStatus.getCurrentUserName())) {
                menu.add(0, 1043, 0,
                        postData.outFragment.getActivity().getString(R.string.QuickAction_Edit))
                        .setIcon(R.drawable.bubble_edit_dark)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            menu.add(
                    0,
                    1044,
                    0,
                    postData.outFragment.getActivity().getString(
                            R.string.ThreadActivity_menu_moderate))
                    .setIcon(R.drawable.bubble_modif_dark).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // hideExternalActions suppresses Share, the message items, Copy URL, View profile and Open
        // in browser; Report and Copy are unaffected.
        if (!postData.outFragment.hideExternalActions) {
            menu.add(0, 1045, 0,
                    postData.outFragment.getActivity().getString(R.string.QuickAction_Share))
                    .setIcon(R.drawable.bubble_share_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if (forumStatus.isCanPm() && forumStatus.isCanSendPm()) {
                // Your own post gets no message item. Names are compared ignoring case, so author
                // Ann and user ann match and the item is skipped; a null author or forum user name
                // also skips it.
                if (postData.authorName != null && forumStatus.tapatalkForum.getUserName() != null
                        && !postData.authorName.toLowerCase().equalsIgnoreCase(forumStatus.tapatalkForum.getUserName().toLowerCase())) {
                    // Forums with conversations get Start conversation (1140), and others get Send
                    // message (1141); never both.
                    if (forumStatus.isSupportConversation())
                        menu.add(
                                0,
                                1140,
                                0,
                                postData.outFragment.getActivity().getString(
                                        R.string.ThreadActivity_dlgitem_startconvo)).setShowAsAction(
                                MenuItem.SHOW_AS_ACTION_NEVER);
                    else
                        menu.add(
                                0,
                                1141,
                                0,
                                postData.outFragment.getActivity().getString(
                                        R.string.ThreadActivity_dlgitem_sendmsg)).setShowAsAction(
                                MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        }

        if (postData.canReport) {
            menu.add(
                    0,
                    1142,
                    0,
                    postData.outFragment.getActivity().getString(
                            R.string.ThreadActivity_dlgitem_report)).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // Copy is the one item added for every logged-in user, regardless of flags.
        menu.add(
                0,
                1143,
                0,
                postData.outFragment.getActivity().getString(
                        R.string.copy)).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_NEVER);
        if (!postData.outFragment.hideExternalActions) {
            menu.add(0, 1144, 0,
                    postData.outFragment.getActivity().getString(R.string.copy_url))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        if (!postData.outFragment.hideExternalActions) {
            menu.add(0, 1145, 0,
                    postData.outFragment.getActivity().getString(R.string.ThreadActivity_dlgitem_viewprofile))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(0, 1146, 0,
                    postData.outFragment.getActivity().getString(R.string.open_post_in_broswer))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return true;
    }

    @Override
    public final void onDestroyActionMode(android.view.ActionMode mode) {
        // Clears the selection only when exactly one post is selected, then notifies the adapter
        // so the list redraws. Larger selections are left as they are.
        if (postData.outFragment.multiSelection.selectedItems != null
                && postData.outFragment.multiSelection.selectedItems.size() == 1) {
            postData.outFragment.multiSelection.selectedItems.clear();
            postData.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returning false tells the framework the menu was not changed, so the items stay as
     * onCreateActionMode built them.
     */
    @Override
    public final boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        return false;
    }
}
