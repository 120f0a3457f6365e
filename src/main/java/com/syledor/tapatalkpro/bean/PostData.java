/*
 * Holds one post of a thread as data and runs that post's actions against the forum. The
 * serialised fields carry ids, texts, permission flags, the like and thank user lists and the
 * attachments. The transient fields hold view state (parsed BBCode elements, layouts, link and
 * card collections, image beans), which PostContentHost exposes to the content rendering. Most
 * actions come as one method that takes the fragment, activity or status as arguments and a short
 * form that delegates through outFragment and does nothing while it is null. Like, unlike and
 * thank change the local flags and user lists before the request is sent and redraw the adapter
 * when the answer comes; delete, undelete and move go through reload.
 */
package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.ThankLikeAction;
import com.syledor.tapatalkpro.action.topic.PostActionEngine;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadAdapter;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.forum.thread.ThreadPageAdapter;
import com.syledor.tapatalkpro.forum.thread.ThreadPageFragment;
import com.syledor.tapatalkpro.link.LinkBuilder;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.ui.UniversalCardView;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.forum.EngineListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One post of a thread: what the forum sent (author, time, BBCode split into elements, likes,
 * thanks, attachments, rights) plus the views built for it, and the post's actions (like, thank,
 * quote, edit, delete, moderate, report, share, copy). The actions come in two forms: the thread
 * host and its adapter passed in, or (older rows) the host and adapter the post was made with.
 */
public class PostData implements PostContentHost, Serializable {
    private static final long serialVersionUID = 1L;

    public String postId;
    public String topicId;
    public String title;
    public String content;
    public String authorName;
    public String authorDisplayName;
    private String authorId;
    private String iconUrl;
    public boolean isDeleted;
    public boolean isOnline;
    /**
     * Starts true, so a post without approval info shows the unapprove entry in the moderation
     * menu.
     */
    public boolean isApprove = true;
    public boolean isBan;
    public long timeStamp;
    public String replyTime;
    public long edit_time;
    public String edit_name;
    public String edit_reason;
    public boolean isDisableUnlike;
    public boolean canEdit;
    public boolean canDelete;
    public boolean canReport;
    public boolean canApprove;
    public boolean canMove;
    public boolean canBan;
    public boolean canLike;
    public boolean canThank;
    public boolean isLike;
    public boolean isThank;
    public boolean supportTapatalkLike;
    public int userIdentity;
    private int floor;
    private int attachmentAuthority;
    /**
     * Raw maps of the users who liked the post. addMe appends the current user here and removeMe
     * drops entries by userid; the list is serialised along with the post.
     */
    private ArrayList<HashMap> likeUsers = new ArrayList<HashMap>();
    private ArrayList<HashMap> thanksUsers = new ArrayList<HashMap>();
    private ArrayList<Attachment> bottomAttachments = new ArrayList<Attachment>();

    /**
     * After Java deserialisation every transient field here is null, because field initialisers
     * don't run when a Serializable class is read back.
     */
    public transient List<BBcodeUtil.BBElement> posts = new ArrayList<BBcodeUtil.BBElement>();
    public transient LinearLayout postContent;
    public transient LinearLayout attach;
    /**
     * The host fragment passed to the three-argument constructor. Every short action form reads it
     * and returns without doing anything while it is null.
     */
    public transient ThreadFragment2 outFragment;
    public transient ThreadPageAdapter mAdapter;
    public transient ThankLikeAction postThankAndLikeAction;
    private transient Set<String> needParsingLinkList = new HashSet<String>();
    private transient HashMap<String, UniversalCardInfo> universalCardsMap = new HashMap<String, UniversalCardInfo>();
    private transient ArrayList<UniversalCardView> universalCardViews = new ArrayList<UniversalCardView>();
    private transient ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();

    /**
     * Leaves outFragment null, so the short action forms do nothing until that field is assigned.
     */
    public PostData() {
    }

    public PostData(ThreadFragment2 outFragment, ThreadPageAdapter adapter, String topicId) {
        this.outFragment = outFragment;
        this.mAdapter = adapter;
        this.topicId = topicId;
    }

    public String getPostId() {
        return postId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getIcon_url() {
        return iconUrl;
    }

    public void setIcon_url(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** The login name, which the forum's moderation calls (ban) take; the display name as fallback. */
    public String getRealName() {
        // An empty login name counts as missing: authorName "" with display name "x" gives "x",
        // and two nulls give null.
        return authorName != null && authorName.length() > 0 ? authorName : authorDisplayName;
    }

    /** 0 user, 1 moderator, 2 administrator. */
    public int getUserIndentity() {
        return userIdentity;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getFloor() {
        return floor;
    }

    public List<Attachment> getBottomAttachments() {
        return bottomAttachments;
    }

    /** 0: the viewer may open the attachments. */
    public int getAttachment_authority() {
        return attachmentAuthority;
    }

    public void setAttachLay(LinearLayout attach) {
        this.attach = attach;
    }

    public boolean isSupportTapatalkLike() {
        return supportTapatalkLike;
    }

    public boolean isLike() {
        return isLike;
    }

    public boolean isCanLike() {
        return canLike;
    }

    public boolean isThank() {
        return isThank;
    }

    public boolean isCanThank() {
        return canThank;
    }

    /** The users who liked the post: maps with "userid" and "username" (raw: read as either form by the callers). */
    public ArrayList getLikeUsers() {
        return likeUsers;
    }

    /** The users who thanked the post, as getLikeUsers. */
    public ArrayList getThanksUsers() {
        return thanksUsers;
    }

    /** Query part of the app-side like request: post, topic and 1 like / 0 unlike. */
    public String getTapatalkLikeParameter(int flag) {
        // Example: postId "12", topicId "3" and flag 1 give "&pid=12&tid=3&like=1". The values are
        // appended as they are, without encoding, and a null id shows up as the text "null".
        return "&pid=" + postId + "&tid=" + topicId + "&like=" + flag;
    }

    // PostContentHost
    @Override
    public LinearLayout getContentLayout() {
        return postContent;
    }

    @Override
    public boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public Set<String> getNeedParsingLinkList() {
        return needParsingLinkList;
    }

    @Override
    public void setNeedParsingLinkList(Set<String> needParsingLinkList) {
        this.needParsingLinkList = needParsingLinkList;
    }

    @Override
    public Map<String, UniversalCardInfo> getUniversalCardsMap() {
        return universalCardsMap;
    }

    @Override
    public ArrayList<ImageBean> getImageBeansFinished() {
        return imageBeans;
    }

    @Override
    public void addImageBeanToFinished(ImageBean imageBean) {
        imageBeans.add(imageBean);
    }

    @Override
    public void addUniversalCardViews(UniversalCardView universalCardView) {
        universalCardViews.add(universalCardView);
    }

    public List<UniversalCardView> getUniversalCardViews() {
        return universalCardViews;
    }

    /**
     * A null status gives a null name rather than throwing.
     */
    private static String myName(ForumStatus fs) {
        return fs == null ? null : fs.getCurrentUserName();
    }

    /**
     * Builds a map with the "userid" and "username" keys that getLikeUsers describes. fs must not
     * be null here, because getUserId is called on it directly.
     */
    private void addMe(ArrayList<HashMap> list, ForumStatus fs) {
        HashMap me = new HashMap();
        me.put("userid", fs.getUserId());
        me.put("username", myName(fs));
        list.add(me);
    }

    private void removeMe(ArrayList<HashMap> list, ForumStatus fs) {
        // Runs backward so that removing an entry doesn't shift the ones still to visit. Ids are
        // compared as strings, so an Integer 7 matches the text "7", and every matching entry is
        // removed, not only the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            Object uid = list.get(i).get("userid");
            if (uid != null && String.valueOf(uid).equals(String.valueOf(fs.getUserId()))) {
                list.remove(i);
            }
        }
    }

    /**
     * The listener ignores what the response holds and only redraws. With a null adapter the
     * request still runs, but nothing is refreshed.
     */
    private static EngineListener refresh(final ThreadAdapter adapter) {
        return new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    // ---- like / thank (app-side like list) ----
    public void addLikeUser(Activity activity, ProfilesCheckFollowBean followBean, ThreadAdapter adapter, ForumStatus fs) {
        // Doesn't check isLike first, so each call appends the current user again and sends
        // another like request.
        isLike = true;
        addMe(likeUsers, fs);
        new ThankLikeAction(activity, fs).like(postId, refresh(adapter));
    }

    public void removeLikeuser(ForumStatus fs, ThreadAdapter adapter) {
        isLike = false;
        removeMe(likeUsers, fs);
        // The local flag and list change even when outFragment is null; in that case only the
        // unlike request is skipped.
        if (outFragment != null) {
            new ThankLikeAction(outFragment.getActivity(), fs).unlike(postId, refresh(adapter));
        }
    }

    public void addLikeUser() {
        discussionviewLikeAction();
    }

    public void removeLikeuser() {
        unlikePost();
    }

    // ---- like / unlike / thank through the forum ----
    public void discussionviewLikeAction(Activity activity, ForumStatus fs, ThreadAdapter adapter, ThreadFragment2 fragment) {
        // While the post is already liked, the guard stops a repeat call from adding the user
        // twice or sending a second like.
        if (isLike) {
            return;
        }
        isLike = true;
        addMe(likeUsers, fs);
        new ThankLikeAction(activity, fs).like(postId, refresh(adapter));
    }

    public void discussionviewLikeAction(Activity activity, ForumStatus fs, String postId, ThreadFragment2 fragment) {
        // The request goes out for this post's own postId field. The adapter comes from the
        // fragment, or is null (no redraw) when the fragment is null.
        discussionviewLikeAction(activity, fs, fragment == null ? null : fragment.getCurrentAdapter(), fragment);
    }

    public void discussionviewLikeAction() {
        if (outFragment != null) {
            discussionviewLikeAction(outFragment.getActivity(), outFragment.forumStatus, outFragment.getCurrentAdapter(), outFragment);
        }
    }

    public void unlikePost(Activity activity, ForumStatus fs, ThreadAdapter adapter) {
        if (!isLike) {
            return;
        }
        // Mirrors the like path: the flag and list change at once, and the adapter is redrawn only
        // after the answer.
        isLike = false;
        removeMe(likeUsers, fs);
        new ThankLikeAction(activity, fs).unlike(postId, refresh(adapter));
    }

    public void unlikePost(Activity activity, ForumStatus fs, String postId) {
        unlikePost(activity, fs, outFragment == null ? null : outFragment.getCurrentAdapter());
    }

    public void unlikePost() {
        if (outFragment != null) {
            unlikePost(outFragment.getActivity(), outFragment.forumStatus, outFragment.getCurrentAdapter());
        }
    }

    public void discussionviewThankAction(Activity activity, ForumStatus fs, ThreadAdapter adapter) {
        if (isThank) {
            return;
        }
        isThank = true;
        // Thanking also clears canThank, while the like path leaves canLike unchanged.
        canThank = false;
        addMe(thanksUsers, fs);
        new ThankLikeAction(activity, fs).thank(postId, refresh(adapter));
    }

    public void discussionviewThankAction(Activity activity, ForumStatus fs, String postId) {
        discussionviewThankAction(activity, fs, outFragment == null ? null : outFragment.getCurrentAdapter());
    }

    public void discussionviewThankAction() {
        if (outFragment != null) {
            discussionviewThankAction(outFragment.getActivity(), outFragment.forumStatus, outFragment.getCurrentAdapter());
        }
    }

    // ---- quote ----
    public void singleActionQuote(Activity activity, ForumStatus fs, ThreadAdapter adapter, ThreadFragment2 fragment) {
        // Quoting is handed entirely to fragment.quotePosts with this post, so fragment must not
        // be null.
        fragment.quotePosts(this);
    }

    public void singleActionQuote(Activity activity, ForumStatus fs, String postId, ThreadFragment2 fragment) {
        fragment.quotePosts(this);
    }

    public void actionQuote() {
        if (outFragment != null) {
            outFragment.quotePosts(this);
        }
    }

    // ---- edit ----
    public void actionEdit(ThreadFragment2 fragment, ForumStatus fs) {
        // Progress is shown before the raw text is fetched. PostRawCallback receives the answer
        // together with this post and the fragment.
        fragment.showProgress();
        new PostActionEngine(fs, fragment.getActivity()).getRawPost(postId, new PostRawCallback(this, fragment));
    }

    public void actionEdit(ForumStatus fs) {
        if (outFragment != null) {
            actionEdit(outFragment, fs);
        }
    }

    /** Loads the post's own text (get_raw_post) and opens the composer to edit it. */
    public void loadPostContent(Activity activity, ThreadFragment2 fragment, String postId) {
        // Unlike actionEdit, this shows no progress and takes the forum status from the fragment
        // instead of from an argument.
        new PostActionEngine(fragment.forumStatus, activity).getRawPost(postId, new PostRawCallback(this, fragment));
    }

    public void getPostContent(String postId) {
        if (outFragment != null) {
            loadPostContent(outFragment.getActivity(), outFragment, postId);
        }
    }

    /** Opens the composer in edit mode with the raw post. */
    public void openEditPost(ThreadFragment2 fragment, String pid, String title, String content, String editReason, boolean showReason) {
        // A fragment detached from its activity gets nothing, because the intent needs that
        // activity as its context.
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), CreateTopicActivity.class);
        intent.putExtra("modifytype", CreateTopicActivity.MODE_EDIT);
        intent.putExtra("tapatalk_forum_id", fragment.forumStatus.getId());
        intent.putExtra("postid", pid);
        intent.putExtra("topicid", topicId);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("edit_reason", editReason);
        intent.putExtra("show_reason", showReason);
        // Upload is allowed only when the topic is known and permits it; a null topic means no
        // upload.
        intent.putExtra("canUpload", fragment.topic != null && fragment.topic.isCanUpload());
        // Started for a result, so the fragment's onActivityResult later receives REQUEST_EDIT as
        // the request code.
        fragment.startActivityForResult(intent, CreateTopicActivity.REQUEST_EDIT);
    }

    // ---- moderate ----
    /** The moderation / own-post menu: edit, delete, undelete, approve, unapprove, ban, move. */
    public void actionModify(ThreadFragment2 fragment, ForumStatus fs, PostData holder) {
        Activity activity = fragment.getActivity();
        // The conditions below decide which position each entry takes in the dialog, and the
        // listener is given only the position that was picked.
        ArrayList<String> items = new ArrayList<String>();
        if (canEdit) {
            items.add(activity.getString(R.string.QuickAction_Edit));
        }
        // Delete and undelete exclude each other: a deleted post offers only undelete.
        if (canDelete && !isDeleted) {
            items.add(activity.getString(R.string.ThreadActivity_dlgitem_delete));
        }
        if (canDelete && isDeleted) {
            items.add(activity.getString(R.string.ThreadActivity_dlgitem_undelete));
        }
        // A forum-wide moderator sees the approve toggle even without canApprove on the post;
        // isApprove picks which label it shows.
        if (canApprove || fs.isCanModerate()) {
            items.add(activity.getString(isApprove ? R.string.ThreadActivity_dlgitem_unapprove : R.string.ThreadActivity_dlgitem_approve));
        }
        // Hidden when the author's name equals the current user's name. Otherwise the label is the
        // ban string, a space and the author's name.
        if (canBan && getRealName() != null && !getRealName().equals(fs.getCurrentUserName())) {
            items.add(activity.getString(R.string.ban) + " " + getRealName());
        }
        if (canMove) {
            items.add(activity.getString(R.string.move));
        }
        // With no rights at all, no dialog is shown rather than an empty one.
        if (items.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(items.toArray(new String[items.size()]),
                        new PostMenuWithThreadListener(this, fs, fragment, fragment.getCurrentPage()))
                .create().show();
    }

    public void actionModify(ForumStatus fs) {
        if (outFragment != null) {
            actionModify(outFragment, fs, this);
        }
    }

    public void actionDelete(ThreadFragment2 fragment, ThreadPageFragment pageFragment) {
        fragment.showProgress();
        // Progress is shown before the delete; reload hides it when the answer arrives.
        new PostActionEngine(fragment.forumStatus, fragment.getActivity()).deletePost(postId, reload(fragment, pageFragment));
    }

    /** Hides the progress, then reloads the page (ReloadCallback). */
    private EngineListener reload(final ThreadFragment2 fragment, ThreadPageFragment pageFragment) {
        final ReloadCallback callback = new ReloadCallback(this, pageFragment, fragment);
        return new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                fragment.hideProgress();
                // A toast appears only for a failed answer that carries a message, and only while
                // the fragment still has an activity. The callback runs in every case, including a
                // null response.
                if (response != null && !response.isSuccess() && response.getErrorMessage() != null && fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                callback.onResponse(response);
            }
        };
    }

    public void actionDelete() {
        if (outFragment != null) {
            actionDelete(outFragment, outFragment.getCurrentPage());
        }
    }

    public void confirmDelete(final ThreadFragment2 fragment, ForumStatus fs) {
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(R.string.ThreadActivity_dlgitem_delete)
                .setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The current page is read when yes is tapped, not when the dialog is
                        // built.
                        actionDelete(fragment, fragment.getCurrentPage());
                    }
                })
                .setNegativeButton(R.string.cancel, new NoOpDialogListener(this))
                .create().show();
    }

    public void confirmDelete(ForumStatus fs) {
        if (outFragment != null) {
            confirmDelete(outFragment, fs);
        }
    }

    public void unDeletePost(ThreadFragment2 fragment, ThreadPageFragment pageFragment) {
        // No progress is shown here, though reload still calls hideProgress when the answer
        // arrives.
        new PostActionEngine(fragment.forumStatus, fragment.getActivity()).undeletePost(postId, reload(fragment, pageFragment));
    }

    public void unDeletePost() {
        if (outFragment != null) {
            unDeletePost(outFragment, outFragment.getCurrentPage());
        }
    }

    public void approvePost(boolean approve, ThreadFragment2 fragment, ThreadAdapter adapter) {
        // Passing true approves and false unapproves. PostApproveCallback handles the answer with
        // this post, the fragment and the adapter.
        new PostActionEngine(fragment.forumStatus, fragment.getActivity()).approvePost(postId, approve, new PostApproveCallback(this, fragment, adapter));
    }

    public void approvePost(boolean approve) {
        if (outFragment != null) {
            approvePost(approve, outFragment, outFragment.getCurrentAdapter());
        }
    }

    /** Move in place (SMF): into a new topic named after this post, in the same subforum. */
    public void movePost(ThreadFragment2 fragment) {
        fragment.showProgress();
        // The new topic's title: the post's own title when non-empty, else the topic's title, else
        // "".
        String newTitle = title != null && title.length() > 0 ? title : (fragment.topic == null ? "" : fragment.topic.getTitle());
        new PostActionEngine(fragment.forumStatus, fragment.getActivity()).movePost(postId, "", newTitle,
                fragment.topic == null ? "" : fragment.topic.getForumId(), reload(fragment, fragment.getCurrentPage()));
    }

    public void movePost() {
        if (outFragment != null) {
            movePost(outFragment);
        }
    }

    // ---- report ----
    public void actionReport(ThreadFragment2 fragment, ForumStatus fs) {
        Activity activity = fragment.getActivity();
        // The same EditText goes to both listeners, and it holds whatever reason was typed.
        EditText reason = new EditText(activity);
        reason.setHint(R.string.ThreadActivity_dlgitem_report);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ThreadActivity_dlgitem_report)
                .setView(reason)
                .setPositiveButton(R.string.ThreadActivity_dlgitem_report, new ReportSubmitListener(this, fs, fragment, reason))
                .setNegativeButton(R.string.cancel, new ReportCancelListener(this, fragment, reason))
                .create().show();
    }

    public void actionReport(ForumStatus fs) {
        if (outFragment != null) {
            actionReport(outFragment, fs);
        }
    }

    // ---- share / copy / open ----
    private String postUrl(ThreadFragment2 fragment, ForumStatus fs) {
        // Built from the forum status and this post's topicId and postId.
        return LinkBuilder.buildPostLink(fs, topicId, postId);
    }

    public void actionShare(ThreadFragment2 fragment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String subject = fragment.topic == null ? "" : fragment.topic.getTitle();
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The text is the link, a CRLF and the topic title, and the title also goes into
        // EXTRA_SUBJECT. With no topic, both hold empty strings.
        intent.putExtra(Intent.EXTRA_TEXT, postUrl(fragment, fragment.forumStatus) + "\r\n" + subject);
        fragment.getActivity().startActivity(Intent.createChooser(intent, fragment.getActivity().getString(R.string.QuickAction_Share)));
    }

    public void actionShare() {
        if (outFragment != null) {
            actionShare(outFragment);
        }
    }

    private void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the text on the system clipboard under the label "post", then confirms it with a
        // short toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("post", text));
        Toast.makeText(context, R.string.copy, Toast.LENGTH_SHORT).show();
    }

    public void actionCopyPost(ThreadFragment2 fragment) {
        // Copies the stored content as it is, and "" when it is null.
        copy(fragment.getActivity(), content == null ? "" : content);
    }

    public void actionCopyPost() {
        if (outFragment != null) {
            actionCopyPost(outFragment);
        }
    }

    public void actionCopyUrl(ThreadFragment2 fragment, ForumStatus fs) {
        copy(fragment.getActivity(), postUrl(fragment, fs));
    }

    public void actionCopyUrl(ForumStatus fs) {
        if (outFragment != null) {
            actionCopyUrl(outFragment, fs);
        }
    }

    public void actionOpenPostInBrowser(ThreadFragment2 fragment, ForumStatus fs) {
        try {
            // Any exception from startActivity, such as having no app for the link, becomes a
            // toast instead of a crash.
            fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(postUrl(fragment, fs))));
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity(), R.string.no_app_to_handle_intent, Toast.LENGTH_SHORT).show();
        }
    }

    public void actionOpenPostInBrowser(ForumStatus fs) {
        if (outFragment != null) {
            actionOpenPostInBrowser(outFragment, fs);
        }
    }

    public void actionViewProfile(ThreadFragment2 fragment, ForumStatus fs) {
        // Opens the author's profile with the name from getRealName, the author id and the avatar
        // url, inside this forum.
        new OpenForumProfileBuilder(fragment.getActivity(), fs.getId()).setUserName(getRealName()).setUserId(authorId)
                .setForum(fs.tapatalkForum).setAvatarUrl(iconUrl).setFromCard(false).open();
    }

    public void actionViewProfile(ForumStatus fs) {
        if (outFragment != null) {
            actionViewProfile(outFragment, fs);
        }
    }

    /** Conversations and private messages start from the author's profile. */
    public void actionConvo(ThreadFragment2 fragment) {
        actionViewProfile(fragment, fragment.forumStatus);
    }

    public void actionConvo(ForumStatus fs) {
        actionViewProfile(fs);
    }

    public void actionPm(ThreadFragment2 fragment) {
        actionViewProfile(fragment, fragment.forumStatus);
    }

    public void actionPm(ForumStatus fs) {
        actionViewProfile(fs);
    }
}
