/*
 * Shows one forum member's profile inside ProfilesActivity. onCreateView inflates a root view and
 * a separate header view. onActivityCreated reads the arguments and then fetches the forum, loads
 * its config, or calls loadProfile. The header shows the avatar, name, VIP or special badge,
 * follower counts, and follow and message buttons; taps reach onClick, which follows or unfollows,
 * opens follow lists, starts the avatar viewer or upload, or opens a conversation, private message
 * or chat. Results from other screens come back through onActivityResult, and the options menu is
 * rebuilt in onPrepareOptionsMenu and acted on in onOptionsItemSelected. Static helpers take the
 * fragment as an argument and read or change the fields these methods share, such as forumStatus,
 * followInfo and isFollowing.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braunster.chatsdk.dao.BUser;
import com.braunster.chatsdk.dao.BUserConnection;
import com.braunster.chatsdk.dao.BUserConnectionDao;
import com.braunster.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.action.ForumConfigAction;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.GetUserInfoAction;
import com.syledor.tapatalkpro.action.IgnoreUserAction;
import com.syledor.tapatalkpro.action.follow.FollowCheckTask;
import com.syledor.tapatalkpro.action.follow.FollowRecorder;
import com.syledor.tapatalkpro.action.follow.FollowUserTask;
import com.syledor.tapatalkpro.action.follow.UnfollowRecorder;
import com.syledor.tapatalkpro.action.follow.UnfollowUserTask;
import com.syledor.tapatalkpro.action.forum.ForumActionHelper;
import com.syledor.tapatalkpro.activity.directory.ics.MyActiveActivity;
import com.syledor.tapatalkpro.activity.vip.VipBadgeHelper;
import com.syledor.tapatalkpro.adapter.profile.ProfileAdapter;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.bean.ProfileUserInfoBean;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.CacheStore;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.email_invate.EmailContactListActivity;
import com.syledor.tapatalkpro.follow.FollowListActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkEmailActivity;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ForumProfileActions;
import com.syledor.tapatalkpro.util.PermissionRequester;
import com.syledor.tapatalkpro.util.PreferenceHelper;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ActionBarSetter;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.attachment.AttachmentInfo;
import com.syledor.tools.avatar.AvatarSourceDialog;
import com.syledor.tools.avatar.AvatarUploadListener;
import com.syledor.tools.avatar.AvatarUploader;
import com.syledor.tools.roundedimageview.RoundedImageView;
import com.syledor.tools.base.BaseActivity;

import de.greenrobot.dao.Property;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

/** Shows the user profiles */
@Deprecated
public final class ProfileFragment extends BaseFragment2 implements View.OnClickListener, AvatarUploadListener,
        ActionBarSetter {

    /**
     * Forum passed in the arguments; when forumStatus is not yet known it decides whether
     * onActivityCreated loads the forum config before anything else.
     */
    TapatalkForum mForum;
    /**
     * Created by loadProfile; its user field is read by getDisplayName, by the avatar tap and by
     * the ignore menu item, so those paths expect a profile load to have started.
     */
    GetUserInfoAction profileLoader;
    private RelativeLayout headLayout;
    private TtfTypeTextView followingsNumberView;
    private TtfTypeTextView followersNumberView;
    private TtfTypeTextView followingsLabelView;
    private TtfTypeTextView followersLabelView;
    private View followLayout;
    ImageView followButton;
    RelativeLayout messageButton;
    private View headView;
    /**
     * Forum-side id of the profiled user; checkUserId treats null, blank or "0" as invalid, and
     * comparing it with forumStatus.getUserId() decides whether this is the viewer's own profile.
     */
    String userId;
    /**
     * Set by onActivityResult from a picked or camera photo just before uploadAvatar reads it.
     */
    private Uri imageUri;
    String iconUrl;
    String tapatalkKey;
    /**
     * Read from the arguments; used only when neither mForum nor forumStatus is available, to
     * fetch the forum by id.
     */
    private int tapatalkForumId;
    /**
     * When true and mForum is present, onActivityCreated fetches the forum config before the
     * profile is loaded.
     */
    private boolean needGetConfig;
    private String extraKey;
    public ActionBar actionBar;
    private View followersAreaView;
    private View followingsAreaView;
    /**
     * Filled by hasUserConnection with the chat connection found for targetAuId, or null when none
     * exists.
     */
    private BUserConnection userConnection;
    /**
     * Chat user taken from ChatManager in onActivityCreated; hasUserConnection uses its id as the
     * connection owner.
     */
    private BUser currentUser;
    /**
     * Follow counts and the target account id of the profiled user; refreshFollowCount,
     * startMessage, the follow toggle and the follow-list taps all depend on it being set.
     */
    ProfilesCheckFollowBean followInfo;
    ForumActionHelper forumActionHelper;
    private boolean hasPermission;
    /**
     * Receives avatar upload results from onAvatarUpload; created in onActivityCreated.
     */
    ProfileHandler handler;
    /**
     * Attachment built from the chosen image; on the path without forum size limits it is
     * compressed and shown in the header instead of being uploaded.
     */
    public AttachmentInfo imageTask;
    public ProfilesActivity activity;
    public ForumStatus forumStatus;
    private View rootView;
    RoundedImageView avatarView;
    TtfTypeTextView usernameView;
    TextView userActivityView;
    LinearLayout contentLayout;
    View progressView;
    ImageView dividerView;
    private ImageView operatorHeadView;
    ImageView statusView;
    View moderatorLogoView;
    View adminLogoView;
    private UserSession tapatalkId;
    /**
     * Reset to an empty bean each time loadProfile runs; the adapter and showUserHead read it.
     */
    ProfileUserInfoBean profileInfo;
    private AvatarUploader avatarUploader;
    RecyclerView topicList = null;
    public ProfileAdapter profileAdapter = null;
    public String userName = "";
    /**
     * resetAuId, resetToken and newPasswordToken are copied from UserSession when the
     * reset-password dialog opens.
     */
    int resetAuId = 0;
    String resetToken = null;
    String newPasswordToken = null;
    /**
     * Current follow state; drives the follow button image and which branch the follow tap takes.
     */
    boolean isFollowing = false;
    boolean isVip = false;
    /**
     * Account id passed to the follow, unfollow and chat-connection calls.
     */
    String targetAuId = "";
    /**
     * Updated from the ban screen's result; onPrepareOptionsMenu offers Ban only while this and
     * the server ban flag are both false.
     */
    public boolean isBanned = false;
    /**
     * Set by loadProfile; while it is true onPrepareOptionsMenu adds no items.
     */
    public boolean isLoading = false;
    /**
     * When set, the header shows the message button and a profile logo, and unfollow records use
     * the account id instead of the forum user id.
     */
    public boolean isSpecialUser = false;
    public boolean isGuest = false;
    public boolean isChecking = false;
    /**
     * Avatar limits copied from the forum in uploadAvatar; a zero height or width sends the image
     * down the local-compress path.
     */
    private int avatarMaxSize = 0;
    private int avatarMaxWidth = 0;
    private int avatarMaxHeight = 0;
    boolean isLocalBlock = false;
    boolean isBlockedUser = false;
    boolean isFollowedByMe = false;
    /**
     * Set by markNeedsRefresh and cleared when a login event reloads the profile.
     */
    boolean needsRefresh = false;
    /**
     * When true, follow and unfollow taps also adjust the local follower count before
     * refreshFollowCount redraws it.
     */
    boolean countFollowers = false;
    boolean isRegistered = false;
    ForumLoader chatCache = new ForumLoader();
    private boolean isRefreshing = false;

    /**
     * Types 0 and 1 show a pick list handled by ConversationPickListener or
     * PrivateMessagePickListener; 2 and 3 open a conversation or a private message at once,
     * addressed by display name; 4 starts a chat using the loaded user and followInfo. Any other
     * type does nothing.
     */
    private void showChatOptions(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.profiles_chat_select));
        switch (type) {
            case 0: {
                builder.setItems(R.array.profile_chat_conversation_list, new ConversationPickListener(this));
                builder.create().show();
                break;
            }
            case 1: {
                builder.setItems(R.array.profile_chat_pm_list, new PrivateMessagePickListener(this));
                builder.create().show();
                break;
            }
            case 2:
                ForumProfileActions.sendPmToUsernameReordered(activity, getDisplayName(), forumStatus);
                break;
            case 3:
                ForumProfileActions.sendPmToUsername(activity, forumStatus, getDisplayName());
                break;
            case 4:
                ForumProfileActions.startChatWithUser(activity, forumStatus, profileLoader.user, followInfo, getDisplayName());
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the forum's config and hands the result to ForumConfigCallback, which receives this
     * fragment.
     */
    private void getForumConfig(Activity activity, TapatalkForum forum) {
        new ForumConfigAction(activity, forum).getConfig(true, new ForumConfigCallback(this));
    }

    /**
     * Static entry point that lets code holding only a fragment reference trigger the private
     * config fetch.
     */
    static void requestForumConfig(ProfileFragment fragment, Activity activity, TapatalkForum forum) {
        fragment.getForumConfig(activity, forum);
    }

    /**
     * Stores value under key through PreferenceHelper.
     */
    static void putBooleanPreference(ProfileFragment fragment, Context context, String key, boolean value) {
        PreferenceHelper.putBoolean(key, value);
    }

    /**
     * Needs followInfo and the header views to be set. A count of zero gets the disabled colour
     * for both number and label and disables its area, so a tap there does nothing. For example 0
     * followers and 5 followings greys and disables the follower side only.
     */
    private void refreshFollowCount() {
        if (ThemeSettings.isLightTheme(activity)) {
            if (followInfo.getFollowings() == 0) {
                followingsNumberView.setTextColor(getResources().getColor(R.color.grey_cccc));
                followingsLabelView.setTextColor(getResources().getColor(R.color.grey_cccc));
            } else {
                followingsLabelView.setTextColor(getResources().getColor(R.color.text_gray_a8));
                followingsNumberView.setTextColor(getResources().getColor(R.color.text_black));
            }
            if (followInfo.getFollowers() == 0) {
                followersNumberView.setTextColor(getResources().getColor(R.color.grey_cccc));
                followersLabelView.setTextColor(getResources().getColor(R.color.grey_cccc));
            } else {
                followersLabelView.setTextColor(getResources().getColor(R.color.text_gray_a8));
                followersNumberView.setTextColor(getResources().getColor(R.color.text_black));
            }
        } else {
            if (followInfo.getFollowings() == 0) {
                followingsNumberView.setTextColor(getResources().getColor(R.color.follow_disable_dark));
                followingsLabelView.setTextColor(getResources().getColor(R.color.follow_disable_dark));
            } else {
                followingsNumberView.setTextColor(getResources().getColor(R.color.text_white));
                followingsLabelView.setTextColor(getResources().getColor(R.color.text_gray_a8));
            }
            if (followInfo.getFollowers() == 0) {
                followersNumberView.setTextColor(getResources().getColor(R.color.follow_disable_dark));
                followersLabelView.setTextColor(getResources().getColor(R.color.follow_disable_dark));
            } else {
                followersNumberView.setTextColor(getResources().getColor(R.color.text_white));
                followersLabelView.setTextColor(getResources().getColor(R.color.text_gray_a8));
            }
        }
        // The int is concatenated into a String because TextView.setText with a plain int would
        // treat it as a string resource id.
        followersNumberView.setText("" + followInfo.getFollowers());
        followingsNumberView.setText("" + followInfo.getFollowings());
        followersAreaView.setEnabled(followInfo.getFollowers() != 0);
        followingsAreaView.setEnabled(followInfo.getFollowings() != 0);
        // When the theme hides following, the button, both count areas and the layout around them
        // are all hidden, whatever the counts are.
        if (ThemeSettings.isFollowHidden(activity)) {
            followButton.setVisibility(View.GONE);
            followersAreaView.setVisibility(View.GONE);
            followingsAreaView.setVisibility(View.GONE);
            followLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flags the fragment for a refresh and reports true.
     */
    static boolean markNeedsRefresh(ProfileFragment fragment, boolean value) {
        fragment.needsRefresh = true;
        return true;
    }

    /**
     * Runs only once followInfo is known. In both branches a conversation is preferred when the
     * forum supports it; otherwise a private message is used if enabled; if neither is available
     * nothing opens.
     */
    private void startMessage() {
        if (followInfo != null) {
            boolean canChat = !StringUtils.isEmpty(userId) && !StringUtils.isEmpty(followInfo.getTarget_au_id())
                    && !"0".equals(followInfo.getTarget_au_id()) && ChatManager.getInstance().getSession() != null;
            PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chat_profile_enabled", true);
            if (this.isSpecialUser && (isLocalBlock || isBlockedUser || !isRegistered)) {
                if (forumStatus.isSupportConversation()) {
                    showChatOptions(2);
                } else if (forumStatus.isPmEnable()) {
                    showChatOptions(3);
                }
            } else {
                if (canChat) {
                    StringUtils.hasChatPermission();
                }
                if (forumStatus.isSupportConversation()) {
                    showChatOptions(2);
                } else if (forumStatus.isPmEnable()) {
                    showChatOptions(3);
                }
            }
        }
    }

    static boolean markFollowedByMe(ProfileFragment fragment, boolean value) {
        fragment.isFollowedByMe = true;
        return true;
    }

    /**
     * Prefers the name passed in the arguments and falls back to the loaded user's name, which
     * needs profileLoader to exist.
     */
    private String getDisplayName() {
        return !StringUtils.isEmpty(userName) ? userName : profileLoader.user.getName();
    }

    /**
     * Called from onActivityCreated and onHiddenChanged, so the title is set back to the user name
     * whenever the fragment becomes visible again.
     */
    private void setupActionBar() {
        if (activity != null) {
            actionBar = activity.getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(userName);
        }
    }

    /**
     * Second step of a password reset: asks for the new password with a visible-password input
     * type, and NewPasswordListener reads the field when the positive button is pressed. Without
     * forumStatus no dialog is shown.
     */
    static void showResetPasswordInputDialog(ProfileFragment fragment) {
        if (fragment.forumStatus != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            LinearLayout layout = (LinearLayout) fragment.activity.getLayoutInflater()
                    .inflate(R.layout.joindialongresetpass1, null);
            TextView titleView = (TextView) layout.findViewById(R.id.titletext);
            EditText passwordEdit = (EditText) layout.findViewById(R.id.usernameedit);
            passwordEdit.requestFocus();
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            TextView bottomView = (TextView) layout.findViewById(R.id.botomtext);
            titleView.setText(fragment.activity.getString(R.string.joinforum_resetpassworddialog_title));
            bottomView.setText(fragment.activity.getString(R.string.joinforum_text_resetpassstep2_bottomtext));
            builder.setView(layout);
            builder.setPositiveButton(fragment.activity.getString(R.string.loginerrordialog_yes),
                    new NewPasswordListener(fragment, passwordEdit));
            builder.create().show();
        }
    }

    /**
     * When the forum reports both a maximum avatar height and width, AvatarUploader resizes and
     * uploads the image and reports back through onAvatarUpload. Otherwise the image is only
     * compressed to the forum's JPEG size and shown in the header. For example height 200 with
     * width 0 takes the local path.
     */
    private void uploadAvatar() {
        if (forumStatus != null) {
            imageTask = new AttachmentInfo(activity, imageUri);
            if (forumStatus != null) {
                avatarMaxSize = forumStatus.tapatalkForum.getMax_avatar_size();
                avatarMaxHeight = forumStatus.tapatalkForum.getMax_avatar_height();
                avatarMaxWidth = forumStatus.tapatalkForum.getMax_avatar_width();
            }
            if (avatarMaxHeight != 0 && avatarMaxWidth != 0) {
                // One uploader is kept and reused for later uploads; the listener is set again
                // before each upload.
                if (avatarUploader == null) {
                    avatarUploader = new AvatarUploader(activity, forumStatus);
                }
                avatarUploader.setListener(this);
                avatarUploader.upload(imageUri, avatarMaxHeight, avatarMaxWidth, avatarMaxSize);
            } else {
                imageTask.compress(forumStatus.getMaxJpgSize());
                if (profileAdapter != null && profileAdapter.headHolder != null
                        && profileAdapter.headHolder.avatarHolder != null) {
                    profileAdapter.headHolder.avatarHolder.setAvatar(imageTask);
                    profileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends the unfollow request, whose reply goes to UnfollowSentCallback, and records the
     * unfollow locally right away without waiting for that reply.
     */
    private void unfollowUser() {
        if (forumStatus != null) {
            new UnfollowUserTask(activity).unfollow(forumStatus.getForumId(), userId, targetAuId,
                    new UnfollowSentCallback(this));
            isFollowing = false;
            // Special users are recorded by account id; ordinary users by forum user id within
            // this forum.
            if (isSpecialUser) {
                UnfollowRecorder.record(activity, StringUtils.parseId(targetAuId), userName);
            } else {
                UnfollowRecorder.record(activity, forumStatus, StringUtils.parseId(userId), userName);
            }
        }
    }

    /**
     * Rejects null, "0" and whitespace-only ids with a toast, so for example "  " returns false
     * and the caller does nothing.
     */
    private boolean checkUserId() {
        boolean valid;
        if (userId != null && !"0".equals(userId) && userId.trim().length() != 0) {
            valid = true;
        } else {
            Toast.makeText(activity, R.string.forumnavigateactivity_string_invalid_user, Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Wraps the name, id and icon URL passed to the fragment into a ForumUser.
     */
    static ForumUser buildForumUser(ProfileFragment fragment) {
        ForumUser user = new ForumUser();
        user.setName(fragment.userName);
        user.setId(fragment.userId);
        user.setIconUrl(fragment.iconUrl);
        return user;
    }

    /**
     * Hides the spinner and pushes the current profileInfo into the adapter, which must already
     * exist.
     */
    static void showProfileInfo(ProfileFragment fragment) {
        fragment.progressView.setVisibility(View.GONE);
        fragment.profileAdapter.setProfileInfo(fragment.profileInfo);
        fragment.profileAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for follow information about userId; the answer goes to FollowCheckCallback
     * with this fragment.
     */
    static void checkFollow(ProfileFragment fragment) {
        new FollowCheckTask(fragment.activity).check(fragment.forumStatus, fragment.userId, 1, 1,
                new FollowCheckCallback(fragment.activity, fragment));
    }

    static void checkFollowHidden(ProfileFragment fragment) {
        if (ThemeSettings.isFollowHidden(fragment.activity)) {
        }
    }

    /**
     * Logged-in viewers and guests get only the topic list; anyone else also sees the content
     * layout.
     */
    static void updateContentVisibility(ProfileFragment fragment) {
        if (fragment.forumStatus.isLogin()) {
            fragment.topicList.setVisibility(View.VISIBLE);
            fragment.contentLayout.setVisibility(View.GONE);
        } else if (fragment.isGuest) {
            fragment.contentLayout.setVisibility(View.GONE);
            fragment.topicList.setVisibility(View.VISIBLE);
        } else {
            fragment.contentLayout.setVisibility(View.VISIBLE);
            fragment.topicList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits for followInfo because refreshFollowCount reads it. Builds the adapter, attaches the
     * inflated header as its header view, sets it on the list, and then draws the counts.
     */
    static void initAdapter(ProfileFragment fragment) {
        if (fragment.followInfo != null) {
            fragment.profileAdapter = new ProfileAdapter(fragment.activity, fragment.userName, fragment.userId,
                    fragment.forumStatus);
            fragment.profileAdapter.setProfileInfo(fragment.profileInfo);
            fragment.profileAdapter.setHeaderView(fragment.headView);
            fragment.topicList.setAdapter(fragment.profileAdapter);
            fragment.refreshFollowCount();
        }
    }

    /**
     * Returns early when the fragment is no longer attached, so views are not updated after it
     * leaves its activity.
     */
    static void showUserHead(ProfileFragment fragment) {
        if (fragment.activity != null && fragment.isAdded()) {
            ImageUtil.loadImageWithPlaceholder(fragment.activity, fragment.iconUrl, fragment.avatarView,
                    ThemeSettings.isLightTheme(fragment.activity) ? R.drawable.default_avatar
                            : R.drawable.default_avatar_dark);
            fragment.usernameView.setText(fragment.userName);
            fragment.dividerView.setBackgroundResource(ThemeUtils.selectByTheme(fragment.activity,
                    R.drawable.forum_item_diver, R.drawable.forum_item_diver_dark));
            if (fragment.isFollowing) {
                fragment.followButton.setImageResource(R.drawable.profile_following);
            } else {
                fragment.followButton.setImageResource(R.drawable.profile_unfollow);
            }
            // A VIP badge takes precedence over the special-user logo; users who are neither get
            // no message button and no badge.
            if (fragment.isVip) {
                fragment.messageButton.setVisibility(View.VISIBLE);
                fragment.statusView.setVisibility(View.VISIBLE);
                fragment.statusView.setImageResource(R.drawable.ic_vip);
            } else if (fragment.isSpecialUser) {
                fragment.messageButton.setVisibility(View.VISIBLE);
                fragment.statusView.setVisibility(View.VISIBLE);
                fragment.statusView.setImageResource(R.drawable.profile_logo);
            } else {
                fragment.messageButton.setVisibility(View.GONE);
                fragment.statusView.setVisibility(View.GONE);
            }
            // The activity line shows only when the loaded user has non-blank current activity
            // text.
            if (fragment.profileInfo != null && fragment.profileInfo.getUser() != null) {
                if (fragment.profileInfo.getUser().getCurrentActivity() != null
                        && fragment.profileInfo.getUser().getCurrentActivity().trim().length() != 0) {
                    fragment.userActivityView.setVisibility(View.VISIBLE);
                    fragment.userActivityView.setText(fragment.profileInfo.getUser().getCurrentActivity());
                } else {
                    fragment.userActivityView.setVisibility(View.GONE);
                }
            } else {
                fragment.userActivityView.setVisibility(View.GONE);
            }
            ForumUser user = fragment.profileInfo.getUser();
            if (user != null) {
                // Identity 1 shows the moderator logo and 2 shows the admin logo; other values
                // leave both as they are.
                switch (user.getUserIdentity()) {
                    case 1:
                        fragment.moderatorLogoView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        fragment.adminLogoView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** Hands the avatar upload result over to the handler. */
    @Override
    public final void onAvatarUpload(int code, Object result) {
        // Packs the upload code into arg1 and the result into obj, with what set to 1298, and
        // hands them to ProfileHandler, so the result is processed through the handler's queue
        // rather than inside the uploader's callback.
        Message message = Message.obtain();
        message.what = 1298;
        message.obj = result;
        message.arg1 = code;
        handler.sendMessage(message);
    }

    @Override
    public final void setupActionBar(BaseActivity baseActivity) {
        if (baseActivity != null) {
            actionBar = baseActivity.getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setTitle(userName);
        }
    }

    /**
     * Looks up a chat connection owned by the current chat user whose entity is targetAuId and
     * whose type is 2, and keeps it in userConnection. It needs currentUser to be non-null.
     */
    public final boolean hasUserConnection() {
        userConnection = DaoCore.fetchEntityWithProperties(BUserConnection.class,
                new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.EntityID,
                        BUserConnectionDao.Properties.Type}, currentUser.getId(), targetAuId, Integer.valueOf(2));
        return userConnection != null;
    }

    /**
     * Runs the load only with a non-empty userId and an attached activity. It marks loading,
     * starts from an empty profileInfo, and keeps the GetUserInfoAction as profileLoader;
     * ProfileInfoCallback receives the result. ForumActionHelper is rebuilt whenever forumStatus
     * exists, even if the load was skipped.
     */
    public final void loadProfile() {
        if (userId != null && !"".equals(userId) && this.activity != null) {
            isLoading = true;
            profileInfo = new ProfileUserInfoBean();
            this.forumStatus.getUrl();
            profileLoader = new GetUserInfoAction(activity, userName, userId, forumStatus, this);
            profileLoader.getUserInfo(this.userName, userId, new ProfileInfoCallback(this));
        }
        if (this.forumStatus != null) {
            forumActionHelper = new ForumActionHelper(forumStatus, activity);
        }
    }

    /**
     * First step of a password reset. The viewer's username is filled in and made read-only, and
     * the tip names the registered email. The tokens and account id are copied from UserSession so
     * ResetPasswordConfirmListener can use them. Nothing is shown without forumStatus.
     */
    public final void showResetPasswordDialog() {
        if (forumStatus != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
                    .inflate(R.layout.joindialongresetpass, null);
            TextView titleView = (TextView) layout.findViewById(R.id.titletext);
            EditText usernameEdit = (EditText) layout.findViewById(R.id.usernameedit);
            usernameEdit.setText(forumStatus.tapatalkForum.getUserNameOrDisplayName());
            usernameEdit.setFocusable(false);
            TextView bottomView = (TextView) layout.findViewById(R.id.botomtext);
            titleView.setText(activity.getString(R.string.joinforum_resetpassworddialog_title));
            bottomView.setText(String.format(activity.getString(R.string.joinforum_resetpassworddialog_tips),
                    forumStatus.getRegisterEmail()));
            AppPrefs.getDefaultPrefs(activity);
            if (forumStatus != null) {
                resetToken = tapatalkId.getToken();
                newPasswordToken = tapatalkId.getToken();
                resetAuId = tapatalkId.getAuid();
            }
            builder.setView(layout);
            builder.setPositiveButton(activity.getString(R.string.loginerrordialog_yes),
                    new ResetPasswordConfirmListener(this, usernameEdit));
            builder.setNegativeButton(activity.getResources()
                            .getString(R.string.joinforum_resetpassworddialog_cancel),
                    new ResetDialogCancelListener(this));
            builder.create().show();
        }
    }

    /**
     * Reloads the user info behind a progress dialog that cannot be dismissed by tapping outside.
     * The dialog is handed to ProfileReloadCallback, and profileLoader is left unchanged.
     */
    public final void reloadProfile() {
        if (this.activity != null) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(this.activity.getResources().getString(R.string.processing));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            this.forumStatus.getUrl();
            new GetUserInfoAction(activity, userName, userId, forumStatus, this)
                    .getUserInfo(this.userName, userId, new ProfileReloadCallback(this, dialog));
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ProfilesActivity) getActivity();
        handler = new ProfileHandler(activity, this);
        hasPermission = StringUtils.hasChatPermission();
        tapatalkId = UserSession.getInstance();
        currentUser = ChatManager.getInstance().getCurrentUser();
        hasPermission = StringUtils.hasChatPermission();
        if (activity != null) {
            forumStatus = activity.forumStatus;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            tapatalkForumId = arguments.getInt("tapatalk_forum_id", 0);
            userName = (String) arguments.get("iconusername");
            userId = (String) arguments.get("userid");
            mForum = (TapatalkForum) arguments.getSerializable("forum");
            iconUrl = arguments.getString("usericon");
            extraKey = arguments.getString(ProfilesActivity.EXTRA_KEY);
            needGetConfig = (Boolean) arguments.get("need_get_config");
        }
        if (ThemeSettings.isLightTheme(activity)) {
            contentLayout.setBackgroundResource(R.color.gray_e8);
        } else {
            contentLayout.setBackgroundResource(R.color.dark_bg_color);
        }
        progressView.setVisibility(View.VISIBLE);
        // These checks are exclusive and tried in order, so a known forumStatus skips the config
        // fetch unless needGetConfig is set and mForum is present.
        if (mForum == null && forumStatus == null) {
            new ForumFetcher(activity).fetchForum(String.valueOf(tapatalkForumId), new ProfileForumCallback(this));
        } else if (needGetConfig && mForum != null) {
            activity.showLoading();
            getForumConfig(activity, mForum);
        } else if (forumStatus != null) {
            activity.showLoading();
            loadProfile();
        }
        if (forumStatus != null) {
            forumActionHelper = new ForumActionHelper(forumStatus, activity);
        }
        setupActionBar();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picked from the photo selector
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            try {
                Image image = (Image) data.getExtras().get("image");
                if (image != null) {
                    // The selected image's file path becomes a file URI for uploadAvatar.
                    imageUri = Uri.fromFile(new File(image.getPath()));
                }
                if (imageUri != null) {
                    uploadAvatar();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // taken with the camera
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The camera writes to a fixed cache path; inserting that file into MediaStore
                    // gives a content URI, and a null result skips the upload.
                    File file = new File(CacheStore.getCameraPhotoPath(activity));
                    file.length();
                    String insertedUri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                            file.getAbsolutePath(), null, null);
                    imageUri = insertedUri != null ? Uri.parse(insertedUri) : null;
                    if (imageUri != null) {
                        uploadAvatar();
                    }
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == 21) {
            if (data != null && data.getExtras() != null) {
                try {
                    Bundle extras = data.getExtras();
                    imageTask = new AttachmentInfo(activity, (Uri) extras.getParcelable("uri"));
                    imageTask.compress(forumStatus.getMaxJpgSize());
                    if (profileAdapter != null && profileAdapter.headHolder != null
                            && profileAdapter.headHolder.avatarHolder != null) {
                        profileAdapter.headHolder.avatarHolder.setAvatar(imageTask);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == 500) {
            if (data != null) {
                isBanned = data.getBooleanExtra("isBan", false);
            }
            activity.invalidateOptionsMenu();
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                int followCount = data.getIntExtra("tag_follow_count", 0);
                int followerCount = data.getIntExtra("tag_follower_count", 0);
                if (forumStatus != null && !StringUtils.isEmpty(userId) && userId.equals(forumStatus.getUserId())
                        && followInfo != null) {
                    followInfo.setFollowings(followInfo.getFollowings() - followCount + followerCount);
                    refreshFollowCount();
                }
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            boolean isBlock = data.getBooleanExtra("tag_isblock_user", false);
            data.getStringExtra("tag_block_auid");
            boolean isFollow = data.getBooleanExtra("tag_user_isfollow", true);
            if (forumStatus != null && !forumStatus.getUserId().equalsIgnoreCase(userId)) {
                isBlockedUser = isBlock;
                isFollowing = isFollow;
                if (isFollowing) {
                    followButton.setImageResource(R.drawable.profile_following);
                } else {
                    followButton.setImageResource(R.drawable.profile_unfollow);
                }
                if (profileAdapter != null && activity != null) {
                    profileAdapter.notifyDataSetChanged();
                    if (isBlockedUser && this.isSpecialUser) {
                        followButton.setVisibility(View.GONE);
                    } else {
                        followButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_item_follower_area:
                // The follow-list screens are opened with the numeric account id from followInfo
                // and the current count.
                if (activity != null && followInfo != null && forumStatus != null && !StringUtils.isEmpty(userId)) {
                    FollowListActivity.startFollowerList(activity, Integer.parseInt(followInfo.getTarget_au_id()),
                            followInfo.getFollowers());
                }
                break;
            case R.id.profile_item_following_area:
                if (activity != null && followInfo != null && forumStatus != null && !StringUtils.isEmpty(userId)) {
                    FollowListActivity.startFollowingList(activity, Integer.parseInt(followInfo.getTarget_au_id()),
                            followInfo.getFollowings());
                }
                break;
            case R.id.profile_user_status:
                if (isVip) {
                    VipBadgeHelper.showVipInfo(activity, statusView);
                }
                break;
            case R.id.profile_rv_avatar: {
                // On the viewer's own logged-in profile, the avatar opens the photo source dialog,
                // but only if the forum supports avatar upload and the permission check passes;
                // other profiles open the full-screen viewer.
                if (forumStatus.isLogin() && forumStatus.getUserId().equalsIgnoreCase(userId)) {
                    if (forumStatus.isSupportUploadAvatar() && StringUtils.checkPermission(activity, this)) {
                        AvatarSourceDialog.create(activity, null).show();
                    }
                    break;
                }
                // The viewer prefers the loaded user's icon over the icon passed in; with neither,
                // nothing opens.
                String avatarUrl = "";
                if (!StringUtils.isEmpty(profileLoader.user.getIconUrl())) {
                    avatarUrl = profileLoader.user.getIconUrl();
                } else if (!StringUtils.isEmpty(iconUrl)) {
                    avatarUrl = iconUrl;
                }
                if (!StringUtils.isEmpty(avatarUrl)) {
                    Intent intent = new Intent(activity, ImageViewFullScreenActivity.class);
                    intent.putExtra("tag_string_avatar", avatarUrl);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
                break;
            }
            case R.id.profile_iv_follow:
                if (checkUserId() && followInfo != null) {
                    // The button and flag change before the request is sent. When counting is on,
                    // an unfollow never lowers the follower count below zero, so 0 stays 0.
                    if (isFollowing) {
                        TapatalkTracker.getInstance();
                        TapatalkTracker.trackEvent("Forum Profile: : Unfollow", TapatalkTracker.TrackerType.ALL);
                        isFollowing = false;
                        followButton.setImageResource(R.drawable.profile_unfollow);
                        unfollowUser();
                        if (countFollowers) {
                            if (followInfo.getFollowers() == 0) {
                                followInfo.setFollowers(0);
                            } else {
                                followInfo.setFollowers(followInfo.getFollowers() - 1);
                            }
                        }
                    } else {
                        followButton.setImageResource(R.drawable.profile_following);
                        TapatalkTracker.getInstance();
                        TapatalkTracker.trackEvent("Forum Profile: Follow", TapatalkTracker.TrackerType.ALL);
                        isFollowing = true;
                        if (forumStatus != null) {
                            new FollowUserTask(activity).follow(forumStatus.getForumId(), userId, targetAuId, userName,
                                    StringUtils.parseId(forumStatus.getUserId()),
                                    forumStatus.tapatalkForum.getDisplayNameOrUsername(), false,
                                    new FollowSentCallback(this));
                            // The follow is recorded locally only when followInfo marks the forum
                            // profile as enabled and not a tid profile.
                            if (followInfo != null && !followInfo.isTid() && followInfo.isForumProfileEnable()) {
                                FollowRecorder.record(activity, forumStatus, userId, userName);
                            }
                            isFollowing = true;
                        }
                        if (countFollowers) {
                            followInfo.setFollowers(followInfo.getFollowers() + 1);
                        }
                    }
                    refreshFollowCount();
                }
                break;
            case R.id.profile_rl_message:
                if (checkUserId()) {
                    // Logged-in viewers and guests go through startMessage; any other viewer is
                    // offered chat only.
                    if (forumStatus.isLogin()) {
                        startMessage();
                        break;
                    }
                    if (isGuest) {
                        startMessage();
                        break;
                    }
                    if (followInfo != null) {
                        // && binds tighter than ||, so canChat is true either when the forum
                        // supports comet chat or when the user id, a non-zero account id and a
                        // chat session with a user are all present.
                        boolean canChat = forumStatus.tapatalkForum.ismIsSupportCometChat()
                                || !StringUtils.isEmpty(userId)
                                && !StringUtils.isEmpty(followInfo.getTarget_au_id())
                                && !"0".equals(followInfo.getTarget_au_id())
                                && ChatManager.getInstance().getSession() != null
                                && ChatManager.getInstance().getSession().getUser() != null;
                        // Because canChat already includes comet chat support, this leaves without
                        // a dialog exactly when canChat is false; otherwise chat option 4 starts.
                        if (!forumStatus.tapatalkForum.ismIsSupportCometChat() && !canChat) {
                            break;
                        }
                        showChatOptions(4);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (topicList != null) {
            int margin = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            topicList.setPadding(margin, 0, margin, 0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profilesview, null);
        headView = inflater.inflate(R.layout.profileheadview, null);
        topicList = (RecyclerView) rootView.findViewById(R.id.profile_topic);
        progressView = rootView.findViewById(R.id.progress);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.profile_content);
        messageButton = (RelativeLayout) headView.findViewById(R.id.profile_rl_message);
        messageButton.setOnClickListener(this);
        followButton = (ImageView) headView.findViewById(R.id.profile_iv_follow);
        followButton.setOnClickListener(this);
        dividerView = (ImageView) headView.findViewById(R.id.profiles_diver);
        avatarView = (RoundedImageView) headView.findViewById(R.id.profile_rv_avatar);
        avatarView.setOnClickListener(this);
        usernameView = (TtfTypeTextView) headView.findViewById(R.id.profile_tv_username);
        userActivityView = (TextView) headView.findViewById(R.id.profile_user_activity);
        operatorHeadView = (ImageView) headView.findViewById(R.id.profile_operator_head);
        headLayout = (RelativeLayout) headView.findViewById(R.id.profile_rl_userhead);
        followersNumberView = (TtfTypeTextView) headView.findViewById(R.id.profile_item_follower_number);
        followingsNumberView = (TtfTypeTextView) headView.findViewById(R.id.profile_item_following_number);
        followersAreaView = headView.findViewById(R.id.profile_item_follower_area);
        followersAreaView.setOnClickListener(this);
        followingsAreaView = headView.findViewById(R.id.profile_item_following_area);
        followingsAreaView.setOnClickListener(this);
        statusView = (ImageView) headView.findViewById(R.id.profile_user_status);
        statusView.setOnClickListener(this);
        followingsLabelView = (TtfTypeTextView) headView.findViewById(R.id.profile_item_following_text);
        followersLabelView = (TtfTypeTextView) headView.findViewById(R.id.profile_item_follower_text);
        followLayout = headView.findViewById(R.id.profile_follow_layout);
        moderatorLogoView = headView.findViewById(R.id.moderator_logo);
        adminLogoView = headView.findViewById(R.id.admin_logo);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onEvent(RequestParams event) {
        if ("com.syledor.tapatalksdnmcharge.activity|forum_profile_follow_forum".equals(event.getBaseUrl())
                && this.forumStatus != null) {
            String forumId = event.getStringParam("forumid");
            event.getBooleanParam("isfollow").booleanValue();
            this.forumStatus.getForumId().equals(forumId);
        }
        // A login for the forum being shown replaces forumStatus with the cached status, shows the
        // spinner, posts a sliding-menu login event for the same forum, and reloads the profile.
        if ("com.syledor.tapatalksdnmcharge.activity|login_request".equals(event.getBaseUrl())) {
            int forumId = event.getIntParam("forumid");
            if (this.forumStatus != null && this.forumStatus.getId().equals(forumId)) {
                this.forumStatus = ForumStatusCache.getInstance().getStatus(forumId);
                needsRefresh = false;
                progressView.setVisibility(View.VISIBLE);
                ForumStatus status = this.forumStatus;
                if (activity != null) {
                    RequestParams loginEvent = new RequestParams(
                            "com.syledor.tapatalksdnmcharge.activity|sliding_menu_fliter_login");
                    loginEvent.putParam("forumid", status.getId());
                    EventBus.getDefault().post(loginEvent);
                }
                loadProfile();
            }
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setupActionBar();
    }

    /**
     * Ids match the items added in onPrepareOptionsMenu: 0 change password, 1 update email, 2
     * reset password, 54 ban, 55 lift ban, 57 ignore toggle. Handled ids return true at once.
     * 3, 4 and 5 open my history, photos and attachments, 6 finds friends among the contacts.
     * Home, 57 and unknown ids fall through to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Id 1060 opens a new conversation if the forum supports them, otherwise a private
        // message, addressed by username and avatar. Id 57 flips the ignore state on the server,
        // without a callback, and in the loaded user, then invalidates the menu so the label
        // switches. Id 55 asks for confirmation before LiftBanListener lifts the ban.
        boolean handled = true;
        if (activity != null) {
            switch (item.getItemId()) {
                case 0: {
                    Intent intent = new Intent(activity, TapatalkEmailActivity.class);
                    intent.putExtra("tapatalk_forum_id", forumStatus.getId());
                    intent.putExtra("update", false);
                    activity.startActivity(intent);
                    return handled;
                }
                case 1: {
                    Intent intent = new Intent(activity, TapatalkEmailActivity.class);
                    intent.putExtra("tapatalk_forum_id", forumStatus.getId());
                    intent.putExtra("update", true);
                    activity.startActivity(intent);
                    return handled;
                }
                case 2:
                    showResetPasswordDialog();
                    return handled;
                case 3:
                    MyActiveActivity.openHistory(activity);
                    return handled;
                case 4:
                    MyActiveActivity.openPhotos(activity, forumStatus.getId(), userId);
                    return handled;
                case 5:
                    MyActiveActivity.openAttachments(activity, forumStatus.getId(), userId);
                    return handled;
                case 6:
                    activity.startActivity(new Intent(activity, EmailContactListActivity.class));
                    return handled;
                case 54: {
                    Intent intent = new Intent(activity, BanUserActivity.class);
                    intent.putExtra("username", userName);
                    intent.putExtra("tapatalk_forum_id", forumStatus.getId());
                    intent.putExtra("isBan", isBanned);
                    activity.startActivityForResult(intent, 500);
                    return handled;
                }
                case 55:
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getResources().getString(R.string.profiles_lift_dialog_title))
                            .setMessage(activity.getResources().getString(R.string.profiles_lift_dialog_message))
                            .setPositiveButton(activity.getResources()
                                            .getString(R.string.profiles_lift_dialog_lift_ban),
                                    new LiftBanListener(this))
                            .setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                            .create().show();
                    return handled;
                case 57:
                    if (profileLoader.user.isIgnoreUser()) {
                        new IgnoreUserAction(activity, forumStatus).unignoreUser(userId, null);
                        profileLoader.user.setIgnoreUser(false);
                        String text = String.format(activity.getResources()
                                .getString(R.string.unignore_user_success), getDisplayName());
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    } else {
                        new IgnoreUserAction(activity, forumStatus).ignoreUser(userId, null);
                        profileLoader.user.setIgnoreUser(true);
                        String text = String.format(activity.getResources()
                                .getString(R.string.ignore_user_success), getDisplayName());
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                    activity.invalidateOptionsMenu();
                    break;
                case 1060: {
                    UserBean bean = new UserBean();
                    bean.setForumUsername(userName);
                    bean.setForumAvatarUrl(iconUrl);
                    if (forumStatus.isSupportConversation()) {
                        CreateMessageActivity.startConversation(activity, forumStatus.getId(), bean, null);
                        return handled;
                    }
                    CreateMessageActivity.startPrivateMessage(activity, forumStatus.getId(), bean, null);
                    return handled;
                }
                case android.R.id.home:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.removeGroup(0);
        if (activity != null && forumStatus != null && forumStatus.isLogin() && !isLoading) {
            // For another user's profile: an admin who may ban gets Ban when the user is not
            // banned, and Lift Ban otherwise, but only on XF forums; if the forum supports
            // ignoring, the ignore item's label follows the loaded user's current state.
            if (profileAdapter != null && !userId.equalsIgnoreCase(forumStatus.getUserId())) {
                if ("admin".equals(forumStatus.getUserType()) && profileAdapter.headHolder.userInfo.isCanBan()) {
                    if (!profileAdapter.headHolder.userInfo.isBan() && !isBanned) {
                        MenuItem item = menu.add(0, 54, 0, activity.getString(R.string.ban));
                        item.setIcon(R.drawable.bubble_ban_dark);
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    } else if (forumStatus.isXF()) {
                        MenuItem item = menu.add(0, 55, 0, activity.getString(R.string.profiles_lift_dialog_lift_ban));
                        item.setIcon(R.drawable.bubble_unban_dark);
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }
                if (forumStatus.isSupportIgnoreUser() && profileLoader.user != null) {
                    if (profileLoader.user.isIgnoreUser()) {
                        MenuItem item = menu.add(0, 57, 0, activity.getString(R.string.profile_unignore_user));
                        item.setIcon(R.drawable.bubble_unban_dark);
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    } else {
                        MenuItem item = menu.add(0, 57, 0, activity.getString(R.string.profile_ignore_user));
                        item.setIcon(R.drawable.bubble_unban_dark);
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                }
            }
            String email = AppPrefs.getDefaultPrefs(activity).getString("email", null);
            // Own profile, matched by current username ignoring case: Reset Password appears only
            // when the saved email equals the forum's registered email and the forum allows
            // resets; the other account items are added whenever the fragment is attached.
            if (forumStatus != null && userName != null && forumStatus.getCurrentUserName() != null
                    && forumStatus.getCurrentUserName().equalsIgnoreCase(userName)) {
                if (email != null && forumStatus != null && StringUtils.canResetPassword(activity, forumStatus.tapatalkForum)
                        && email.equals(forumStatus.getRegisterEmail()) && activity != null && isAdded()) {
                    menu.add(0, 2, 0, getString(R.string.tapatalk_resetpassword))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
                if (activity != null && isAdded()) {
                    menu.add(0, 0, 0, getString(R.string.change_password))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menu.add(0, 1, 0, getString(R.string.update_email))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menu.add(0, 3, 0, getString(R.string.my_history)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menu.add(0, 4, 0, getString(R.string.my_photos)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menu.add(0, 5, 0, getString(R.string.my_attachments)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menu.add(0, 6, 0, getString(R.string.find_friends)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] != 0) {
            new PermissionRequester(activity, 2).show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (profileAdapter != null) {
            profileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tapatalk_forum_id", tapatalkForumId);
        outState.putString("iconusername", userName);
        outState.putSerializable("forum", mForum);
        outState.putString("userid", userId);
        outState.putString("usericon", iconUrl);
        outState.putBoolean("need_get_config", needGetConfig);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
