/*
 * Builds and handles the contextual action bar shown for one selected post on a thread screen.
 * onCreateActionMode fills the menu only for a logged-in user, choosing items from the topic,
 * forum and post permissions. onActionItemClicked maps each item id to a PostData action, using
 * the fragment's activity, forum status and selected post holder, then closes the mode.
 * onDestroyActionMode clears a single-post selection and redraws the list of the visible pager
 * page.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalksdnmcharge.activity.R;

final class ThreadActionModeCallback implements ActionMode.Callback {
    /**
     * Owning thread screen; it supplies the activity, forum status, topic flags, selected post
     * holder and the pager whose list is redrawn when the mode closes.
     */
    final ThreadFragment2 fragment;
    /**
     * Post the menu acts on; every handled item calls one of its action methods.
     */
    private PostData postData;

    ThreadActionModeCallback(ThreadFragment2 f, PostData postData) {
        this.fragment = f;
        this.postData = postData;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each handled id runs one PostData action and then finishes the mode, so the bar closes
        // after a single choice; an id with no matching case does nothing and leaves the mode
        // open.
        switch (item.getItemId()) {
            case 1041:
                // Quote, edit, share, report and web view are also recorded through
                // TapatalkTracker before their action runs.
                TapatalkTracker.getInstance();
                TapatalkTracker.trackEvent("Quote", TapatalkTracker.TrackerType.ALL);
                // The post id comes from the fragment's selected holder rather than from postData,
                // so this line relies on getSelectedPostHolder returning a non-null holder while
                // the mode is open.
                this.postData.singleActionQuote(this.fragment.activity, this.fragment.forumStatus, this.fragment.getSelectedPostHolder().getPostId(), this.fragment);
                mode.finish();
                break;
            case 1043:
                TapatalkTracker.getInstance();
                TapatalkTracker.trackEvent("edit", TapatalkTracker.TrackerType.ALL);
                this.postData.actionEdit(this.fragment, this.fragment.forumStatus);
                mode.finish();
                break;
            case 1044:
                this.postData.actionModify(this.fragment, this.fragment.forumStatus, this.fragment.getSelectedPostHolder());
                mode.finish();
                break;
            case 1045:
                TapatalkTracker.getInstance();
                TapatalkTracker.trackEvent("Share", TapatalkTracker.TrackerType.ALL);
                this.postData.actionShare(this.fragment);
                mode.finish();
                break;
            case 1046:
                this.postData.discussionviewThankAction(this.fragment.activity, this.fragment.forumStatus, this.fragment.getSelectedPostHolder().getPostId());
                mode.finish();
                break;
            case 1048:
                this.postData.discussionviewLikeAction(this.fragment.activity, this.fragment.forumStatus, this.fragment.getSelectedPostHolder().getPostId(), this.fragment);
                mode.finish();
                break;
            case 1049:
                this.postData.unlikePost(this.fragment.activity, this.fragment.forumStatus, this.fragment.getSelectedPostHolder().getPostId());
                mode.finish();
                break;
            case 1140:
                this.postData.actionConvo(this.fragment);
                mode.finish();
                break;
            case 1141:
                this.postData.actionPm(this.fragment);
                mode.finish();
                break;
            case 1142:
                TapatalkTracker.getInstance();
                TapatalkTracker.trackEvent("Report", TapatalkTracker.TrackerType.ALL);
                this.postData.actionReport(this.fragment, this.fragment.forumStatus);
                mode.finish();
                break;
            case 1143:
                this.postData.actionCopyPost(this.fragment);
                mode.finish();
                break;
            case 1144:
                // Copy URL is skipped when forumStatus is null, but the mode is still finished.
                if (this.fragment.forumStatus != null) {
                    this.postData.actionCopyUrl(this.fragment, this.fragment.forumStatus);
                }
                mode.finish();
                break;
            case 1145:
                this.postData.actionViewProfile(this.fragment, this.fragment.forumStatus);
                mode.finish();
                break;
            case 1146:
                TapatalkTracker.getInstance();
                TapatalkTracker.trackEvent("Web View", TapatalkTracker.TrackerType.ALL);
                this.postData.actionOpenPostInBrowser(this.fragment, this.fragment.forumStatus);
                mode.finish();
                break;
        }
        // True is returned for every id, including ids that no case matches.
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stays false unless the user is logged in; a false return tells Android to abort the
        // action mode, so a logged-out user gets no bar at all.
        boolean result = false;

        if (this.postData.authorDisplayName == null || !this.postData.authorDisplayName.equals(this.fragment.forumStatus.getCurrentUserName())) {
            if (this.postData.authorName != null) {
                this.postData.authorName.equals(this.fragment.forumStatus.getCurrentUserName());
            }
        }
        if (this.fragment.forumStatus.isLogin()) {
            result = true;
            // The bar's title is the author name from getRealName.
            mode.setTitle(this.postData.getRealName());
            // Quote needs the topic to allow replies, and it is withheld only for announcements on
            // forums where isVB is true.
            if ((!this.fragment.topic.isAnn() || !this.fragment.forumStatus.isVB()) && this.fragment.topic.isCanReply()) {
                menu.add(0, 1041, 0, this.fragment.activity.getString(R.string.QuickAction_Quote)).setIcon(R.drawable.bubble_reply_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // Moderate appears when canDelete is set, when canEdit is set on a forum where isBB is
            // false, or when canEdit is set and the user cannot moderate. Example: canEdit true,
            // canDelete false, isBB true and isCanModerate true make all three tests false, so the
            // item is hidden.
            if ((this.postData.canEdit && !this.fragment.forumStatus.isCanModerate() && !this.postData.canDelete) || ((this.postData.canEdit && !this.fragment.forumStatus.isBB()) || this.postData.canDelete)) {
                // setShowAsAction(1) is SHOW_AS_ACTION_IF_ROOM, so the item sits in the bar only
                // when there is space for it.
                menu.add(0, 1044, 0, this.fragment.activity.getString(R.string.ThreadActivity_menu_moderate)).setIcon(R.drawable.bubble_modif_dark).setShowAsAction(1);
            }
            if (!this.fragment.hideShare) {
                menu.add(0, 1045, 0, this.fragment.activity.getString(R.string.QuickAction_Share)).setIcon(R.drawable.bubble_share_dark).setShowAsAction(1);
            }
            // Report is offered if either the post or the topic permits it, and it always goes to
            // the overflow menu.
            if (this.postData.canReport || this.fragment.topic.isCanReport()) {
                menu.add(0, 1142, 0, this.fragment.activity.getString(R.string.ThreadActivity_dlgitem_report)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            // hideShare also removes copy URL and open in browser, which are placed in the
            // overflow menu.
            if (!this.fragment.hideShare) {
                menu.add(0, 1144, 0, this.fragment.getActivity().getString(R.string.copy_url)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(0, 1146, 0, this.fragment.activity.getString(R.string.open_post_in_broswer)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        return result;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // The selection is cleared only when it holds exactly one post; with zero or several
        // entries it is left as it is.
        if (this.fragment.selectedPosts.size() == 1) {
            this.fragment.selectedPosts.clear();
            // Each link of the chain (fragment adapter, current page fragment, its list adapter)
            // is checked before notifyDataSetChanged, so the selection highlight redraws without a
            // null dereference.
            if (!(this.fragment.fragmentAdapter == null || this.fragment.fragmentAdapter.getFragmentAt(this.fragment.viewPager.getCurrentItem()) == null || this.fragment.fragmentAdapter.getFragmentAt(this.fragment.viewPager.getCurrentItem()).getListAdapter() == null)) {
                this.fragment.fragmentAdapter.getFragmentAt(this.fragment.viewPager.getCurrentItem()).getListAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells Android that the menu built in onCreateActionMode was not changed.
        return false;
    }
}
