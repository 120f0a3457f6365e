/*
 * Binds one forum post to a recycled list row: author line, timestamps, body, attachments, role
 * badges and the like/thank controls. getView drives everything, reusing a holder kept in the
 * row's tag and calling the private helpers for the body, background and count labels. Click
 * listeners made here change state on the PostData itself through its like, thank and quote
 * actions. setThreadData and setProfileFollowCache must both be called before the first getView,
 * because binding reads the thread fragment's selection, topic and flags and the adapter's follow
 * map without null checks.
 */
package com.syledor.tapatalkpro.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.ThankLikeAction;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.adapter.content.ForumContentViewBuilder;
import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.AttachmentViewBuilder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.chat.ChatSettings;
import com.syledor.tapatalkpro.follow.FollowListActivity;
import com.syledor.tapatalkpro.forum.thread.ForumSwitcher;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.forum.thread.ThreadPageAdapter;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.settings.TimeFormatSettingsFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public final class PostItemRenderer {
    /**
     * Thread screen state read on every bind: multi-select, topic, quote flag and profile mode.
     * Null until setThreadData is called.
     */
    ThreadFragment2 threadData;
    BaseActivity context;
    ForumStatus forumStatus;
    private ThankLikeAction forumAction;
    /**
     * Passed to ForumContentViewBuilder and used to look up a follow bean per author id. Null
     * until setProfileFollowCache is called.
     */
    private ThreadPageAdapter profileFollowCache;

    public PostItemRenderer(BaseActivity context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
        // One ThankLikeAction is built per renderer from the same context and forum status given
        // here.
        forumAction = new ThankLikeAction(this.context, forumStatus);
    }

    /**
     * Multi-select is decided by scanning selectedPosts for a post id equal to this post's,
     * compared with ==. A match sets the local flag unread and gives the row the theme background.
     */
    private void setPostBackground(View view, final PostData post) {
        boolean unread = false;
        if (threadData.multiSelect.selectedPosts != null) {
            for (int i = 0; i < threadData.multiSelect.selectedPosts.size(); i++) {
                if (threadData.multiSelect.selectedPosts.get(i).getPostId() == post.getPostId()) {
                    unread = true;
                }
            }
        }
        if (unread) {
            ThemeUtils.setThemeBackground(context, view);
        } else {
            // For a row that is not selected, an action mode whose selection list has become empty
            // is ended here, so clearing the last selection also closes the selection bar.
            if (threadData.multiSelect.actionMode != null) {
                if (threadData.multiSelect.selectedPosts.size() == 0) {
                    threadData.multiSelect.actionMode.finish();
                }
            }
            // Unselected rows get a fixed light or dark colour that matches the current theme.
            if (ThemeSettings.isLightTheme(context)) {
                view.setBackgroundColor(context.getResources().getColor(R.color.white_f8f8f8));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.background_black_2f3132));
            }
        }
    }

    /**
     * The upper-cased singular resource is used only for exactly one; zero and larger counts take
     * the plural. For example, 1 gives "1 " plus the singular and 3 gives "3 " plus the plural.
     */
    private void setLikeCountText(TextView textView, int likecount) {
        if (likecount == 1) {
            textView.setText(likecount + " " + context.getString(R.string.like).toUpperCase());
        } else {
            textView.setText(likecount + " " + context.getString(R.string.likes).toUpperCase());
        }
    }

    /**
     * Chooses one of three paths, in order: Tapatalk's own like, then the forum's native like,
     * then a forum thank. Only the first match runs.
     */
    private void toggleLikeOrThank(PostData post, Topic topic) {
        // Stays 0 when an existing Tapatalk like is removed and becomes 1 when one is added; it is
        // passed to getTapatalkLikeParameter.
        int likeFlag = 0;
        if (post.isSupportTapatalkLike()) {
            if (post.isLike()) {
                post.removeLikeuser();
            } else {
                likeFlag = 1;
                post.addLikeUser();
            }
            post.getTapatalkLikeParameter(likeFlag);
            StringUtils.isTapatalkLogin();
        } else if (post.isCanLike()) {
            // The native like is a toggle: liking when not yet liked, otherwise unliking.
            if (!post.isLike()) {
                post.discussionviewLikeAction();
                // Liking may also subscribe to the topic, but only if the auto-subscribe setting
                // is on and the topic is neither subscribed nor ignored in SubforumCache2. The
                // options menu is then invalidated so it is rebuilt.
                if (ChatSettings.isAutoSubscribeOnLike(context)
                        && SubforumCache2.getInstance().getSubscribedTopic(forumStatus.getForumId(), topic.getId()) == null
                        && !SubforumCache2.getInstance().isTopicIgnored(forumStatus.getForumId(), topic.getId())) {
                    new ForumSwitcher(context, forumStatus).sendPost(topic.getId(), 0, "like");
                    context.invalidateOptionsMenu();
                }
            } else {
                post.unlikePost();
            }
        } else if (post.isCanThank() && !post.isThank()) {
            post.discussionviewThankAction();
        }
    }

    /**
     * Same rule as setLikeCountText, using the thank resources: 1 takes the singular and every
     * other count takes the plural.
     */
    private void setThankCountText(TextView textView, int thankcount) {
        if (thankcount == 1) {
            textView.setText(thankcount + " " + context.getString(R.string.thank).toUpperCase());
        } else {
            textView.setText(thankcount + " " + context.getString(R.string.thanks).toUpperCase());
        }
    }

    /**
     * The body layout is built once and cached on the PostData as postContent. Later binds reuse
     * the same View instead of rebuilding it from post.posts.
     */
    private void buildPostContent(ThreadItemHolder holder, PostData post, int position) {
        if (post.postContent == null) {
            post.postContent = new LinearLayout(context);
            post.postContent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            post.postContent.setOrientation(LinearLayout.VERTICAL);
            // Null entries returned by the builder are skipped so that addView never receives
            // null.
            View[] contents = new ForumContentViewBuilder(context, profileFollowCache, forumStatus).buildViews(post.posts, post, position, false);
            for (View view : contents) {
                if (view != null) {
                    post.postContent.addView(view);
                }
            }
            // Bottom attachments get their own vertical layout, but only when the list is
            // non-empty and the attachment authority is 0. The layout is stored on the post
            // through setAttachLay.
            if (!StringUtils.isEmptyList(post.getBottomAttachments())&&post.getAttachment_authority()==0) {
                LinearLayout attachlay=new LinearLayout(context);
                attachlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                attachlay.setOrientation(LinearLayout.VERTICAL);
                for (Attachment ma : post.getBottomAttachments()) {
                    View attachView = new AttachmentViewBuilder().buildView(
                            context, forumStatus, ma, post);
                    attachlay.addView(attachView);
                }
                post.setAttachLay(attachlay);
            }
        }
        // A View can have only one parent, so the cached body is detached from whichever row last
        // showed it before being added here. The cast assumes that parent is a LinearLayout.
        if (post.postContent.getParent() != null) {
            ((LinearLayout) post.postContent.getParent()).removeView(post.postContent);
        }
        holder.postContent.addView(post.postContent);
    }


    /**
     * Returns the row view for one post. postPostion is passed to the content builder.
     * postItemPosition is shown as the floor number, and a value of 1 also shows the topic title.
     * topic is used for auto-subscribe and the OP badge and may be null.
     */
    public final View getView(View convertView, ViewGroup parent, final PostData postData, int postPostion, int postItemPosition, final Topic topic) {
        final PostData post=postData;
        final ThreadItemHolder holder;
        // A row is reused only when its tag is a ThreadItemHolder. Both containers are emptied
        // first because the cached body and attachment views are re-added further down.
        if (convertView != null && convertView.getTag() instanceof ThreadItemHolder) {
            holder = (ThreadItemHolder) convertView.getTag();
            holder.postContent.removeAllViews();
            holder.postAttach.removeAllViews();
        } else {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.threaditem, parent, false);
            holder = new ThreadItemHolder();
            holder.itemDivider = convertView.findViewById(R.id.itemdivice);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.icon_lay);
            holder.authorName = (TextView) convertView.findViewById(R.id.post_author_name);
            holder.replyTime = (TextView) convertView.findViewById(R.id.post_reply_time);
            holder.floorNumber = (TextView) convertView.findViewById(R.id.post_reply_floornumber);
            holder.topicTitle = (TextView) convertView.findViewById(R.id.topic_title);
            holder.postContent = (LinearLayout) convertView.findViewById(R.id.post_content);
            holder.postAttach = (LinearLayout) convertView.findViewById(R.id.post_attach);
            holder.onlineStatus =(ImageView) convertView.findViewById(R.id.onlineStatus);
            holder.approveIcon = (ImageView) convertView.findViewById(R.id.approve);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
            // The inflated view's original paint flags and reply-time colours are saved so the
            // deleted styling (gray, strike-through) can be undone when this holder is later bound
            // to a post that is not deleted.
            holder.authorNameFlags = holder.authorName.getPaintFlags();
            holder.replyTimeFlags = holder.replyTime.getPaintFlags();
            // The ColorStateList is kept as a keyed tag under the reply-time view id and read back
            // in the branch for posts that are not deleted.
            holder.replyTime.setTag(R.id.post_reply_time, holder.replyTime.getTextColors());
            holder.editReason = (TextView) convertView.findViewById(R.id.edit_reason);
            holder.tapatalkIcon=(ImageView)convertView.findViewById(R.id.tapatalk_icon);
            holder.quoteIcon= convertView.findViewById(R.id.quote_icon);
            holder.likeIcon= (ImageView) convertView.findViewById(R.id.like_icon);
            holder.thankIcon= (ImageView) convertView.findViewById(R.id.thank_icon);
            holder.followIcon=(ImageView) convertView.findViewById(R.id.follow_icon);
            holder.likeAction=(TextView) convertView.findViewById(R.id.like_action);
            holder.thankUserAction= (TextView) convertView.findViewById(R.id.thankuser_action);
            holder.vipIcon =(ImageView) convertView.findViewById(R.id.vip_icon) ;
            holder.moderatorLogo = convertView.findViewById(R.id.moderator_logo);
            holder.adminLogo = convertView.findViewById(R.id.admin_logo);
            holder.opLogo = convertView.findViewById(R.id.op_logo);
            // Quote and like icons start visible on a new row; the later branches hide them per
            // post.
            holder.quoteIcon.setVisibility(View.VISIBLE);
            holder.likeIcon.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        }
        // A deleted post gets gray text and a strike-through on both the author and the time,
        // added to the current flags.
        if (post.isDeleted) {
            holder.authorName.setTextColor(Color.GRAY);
            holder.replyTime.setTextColor(Color.GRAY);
            holder.authorName.setPaintFlags(holder.authorName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
            holder.replyTime.setPaintFlags(holder.replyTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        } else {
            // Posts that are not deleted restore the saved flags and colour, which clears styling
            // left behind by an earlier deleted post bound to this row.
            holder.authorName.setPaintFlags(holder.authorNameFlags);
            holder.replyTime.setPaintFlags(holder.replyTimeFlags);
            if (holder.replyTime.getTag(R.id.post_reply_time) instanceof ColorStateList) {
                holder.replyTime.setTextColor((ColorStateList) holder.replyTime.getTag(R.id.post_reply_time));
            }
        }
        // The display name takes priority, and the account name is used when it is empty.
        if (!StringUtils.isEmpty(post.authorDisplayName)) {
            holder.authorName.setText(post.authorDisplayName);
        } else {
            holder.authorName.setText(post.authorName);
        }

        // Set after the name so it replaces any gray left from a deleted post. Deleted posts keep
        // the gray.
        if (!post.isDeleted) {
            holder.authorName.setTextColor(ThemeUtils.getThemeTextColor(context));
        }

        if (post.isOnline) {
            holder.onlineStatus.setVisibility(View.VISIBLE);
            holder.onlineStatus.setImageResource(R.drawable.online);
        } else {
            holder.onlineStatus.setVisibility(View.GONE);
        }
        if (!post.isApprove) {
            holder.approveIcon.setVisibility(View.VISIBLE);
            holder.approveIcon.setImageResource(R.drawable.topic_wait);
        } else {
            holder.approveIcon.setVisibility(View.GONE);
        }
        // The floor label is "#" followed by the position, so position 5 shows "#5". Only position
        // 1 shows the topic title, taken from threadData.topic.
        holder.floorNumber.setText("#" + postItemPosition);
        if (postItemPosition == 1) {
            holder.topicTitle.setVisibility(View.VISIBLE);
            holder.topicTitle.setText(threadData.topic.getTitle());
        } else {
            holder.topicTitle.setVisibility(View.GONE);
        }
        // A timestamp of 0 means there is no numeric time, so the preformatted replyTime string is
        // shown as given. Otherwise the smart-time setting picks relative or absolute formatting.
        if (post.timeStamp != 0) {
            if(!TimeFormatSettingsFragment.isSmartTimeEnabled(context))
                holder.replyTime.setText(StringUtils.formatTime(context, post.timeStamp));
            else{
                holder.replyTime.setText(StringUtils.formatSmartTime(context, post.timeStamp));
            }
        } else {
            holder.replyTime.setText(post.replyTime);
        }
        // Returning false leaves the touch unconsumed, so the avatar and name click listeners
        // inside this layout still fire. Setting it also replaces any touch listener the recycled
        // row had.
        convertView.findViewById(R.id.userinfo_layout).setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Any exception between here and the end of the like/thank block is printed and then
        // skipped. The role and OP badges below are still bound, and the row is returned.
        try {
            // An edit time of 0 hides the edit line. Otherwise the line is "last edit by" plus the
            // editor's name and smart time, with ": reason" added only when a reason exists.
            if (post.edit_time != 0) {
                String reason = this.context.getResources().getString(R.string.edit_reason_last_edit_by)
                        + post.edit_name
                        + " "
                        + StringUtils.formatSmartTime(this.context, post.edit_time)
                        + (post.edit_reason == null ? "" : (": " + post.edit_reason));
                // The colour resource's int value is concatenated into the font tag, and the whole
                // string is parsed as HTML.
                holder.editReason.setText(Html.fromHtml("<small><i><font color=\"" + this.context.getResources().getColor(R.color.forum_title_color) + "\">" + reason + "</font><i></small>"));
                holder.editReason.setVisibility(View.VISIBLE);
            } else {
                holder.editReason.setVisibility(View.GONE);
            }
            buildPostContent(holder, post, postPostion);
            // The post's attach view is attached only when it has children, and it is detached
            // from any earlier row first for the same single-parent reason as the body.
            if (post.attach != null && post.attach.getChildCount() > 0) {
                if (post.attach.getParent() != null) {
                    ((LinearLayout) post.attach.getParent()).removeView(post.attach);
                }
                holder.postAttach.addView(post.attach);
            }
            setPostBackground(convertView, post);

            // With avatars turned off, the online dot is hidden too, which overrides the
            // visibility set earlier from isOnline.
            if (ThemeSettings.isShowAvatar(context)) {
                holder.avatar.setVisibility(View.VISIBLE);
                holder.onlineStatus.setVisibility(post.isOnline ? View.VISIBLE : View.GONE);
                ImageUtil.loadUserAvatar(forumStatus.getId(), post.getAuthorId(), post.getIcon_url(), holder.avatar,
                        ThemeSettings.isLightTheme(context) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
            } else {
                holder.avatar.setVisibility(View.GONE);
                holder.onlineStatus.setVisibility(View.GONE);
            }
            // Follow info for the author, from the adapter's map keyed by author id. It may be
            // null, and then profile clicks do nothing in Tapatalk-profile mode.
            final ProfilesCheckFollowBean bean=(ProfilesCheckFollowBean) profileFollowCache.getFollowBeans().get(post.getAuthorId());
            final String displayName= !StringUtils.isEmpty(post.authorDisplayName)?post.authorDisplayName:post.authorName;
            // Forum profile mode opens the forum's own profile from the name, id and avatar shown
            // here. Tapatalk mode opens a public profile, but only when the bean gives a target
            // id.
            if(!threadData.useTapatalkProfiles){
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new OpenForumProfileBuilder(context,forumStatus.getId()).setUserName(displayName).setUserId(post.getAuthorId()).setForum(forumStatus.tapatalkForum).setAvatarUrl(post.getIcon_url()).setTapatalkProfile(false).open();
                    }
                });
                holder.authorName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new OpenForumProfileBuilder(context,forumStatus.getId()).setUserName(displayName).setUserId(post.getAuthorId()).setForum(forumStatus.tapatalkForum).setAvatarUrl(post.getIcon_url()).setTapatalkProfile(false).open();
                    }
                });
            }else{
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bean!=null&&bean.getTarget_au_id()!=null){
                            PublicProfilesActivity.start(context,bean.getTarget_au_id(),null);
                        }

                    }
                });
                holder.authorName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bean!=null&&bean.getTarget_au_id()!=null){
                            PublicProfilesActivity.start(context,bean.getTarget_au_id(),null);
                        }

                    }
                });
            }


            // Java's && binds tighter than ||, so the quote icon is hidden either when this is a
            // VB forum with VB quotes hidden, or when the topic does not allow replies.
            if (threadData.hideVBQuote&&forumStatus.isVB()||!threadData.topic.isCanReply()) {
                holder.quoteIcon.setVisibility(View.GONE);
            } else {
                if (forumStatus.isLogin()) {
                    holder.quoteIcon.setVisibility(View.VISIBLE);
                    holder.quoteIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // quoteEnabled is cleared before quoting, so further taps do nothing
                            // while the flag stays false.
                            if (threadData.quoteEnabled) {
                                threadData.quoteEnabled = false;
                                TapatalkTracker.getInstance().trackEvent("Quote", TapatalkTracker.TrackerType.ALL);
                                post.actionQuote();
                            }
                        }
                    });
                } else {
                    holder.quoteIcon.setVisibility(View.GONE);
                }
            }

            StringUtils.isTapatalkLogin();
            // The follow icon is hidden for every post.
            holder.followIcon.setVisibility(View.GONE);

            // This branch runs when either like or thank is unavailable, meaning it is not allowed
            // and not already done. It uses a single combined button and label. For example,
            // canLike false with isLike false lands here even if thanking is allowed. The else
            // branch shows separate like and thank icons.
            if (((!post.canLike && !post.isLike()) || (!post.canThank && !post.isThank()))) {
                holder.thankIcon.setVisibility(View.GONE);
                holder.thankUserAction.setVisibility(View.GONE);
                // The label shows the like count when there are any likes and falls back to the
                // thank count. For example, 0 likes and 2 thanks shows the thank text for 2.
                if (post.getLikeUsers().size() > 0 || post.getThanksUsers().size() > 0) {
                    holder.likeAction.setVisibility(View.VISIBLE);
                    final int likeCount = post.getLikeUsers().size();
                    int thankCount = post.getThanksUsers().size();
                    if (likeCount > 0) {
                        setLikeCountText(holder.likeAction, likeCount);
                    } else if (thankCount > 0) {
                        setThankCountText(holder.likeAction, thankCount);
                    }
                    // Blue marks that the current user has already liked or thanked; otherwise a
                    // gray suited to the theme is used.
                    if (post.isLike() || post.isThank()) {
                        holder.likeAction.setTextColor(context.getResources().getColor(R.color.background_blue_l));
                    } else {
                        holder.likeAction.setTextColor(ThemeSettings.isLightTheme(context) ?
                                context.getResources().getColor(R.color.text_gray_99)
                                : context.getResources().getColor(R.color.text_gray_a8));
                    }


                    // likeCount was captured at bind time, so the click opens the likers when that
                    // count was above 0 and the thankers otherwise. In Tapatalk-profile mode the
                    // listener is cleared so a reused row keeps no old handler.
                    if(!threadData.useTapatalkProfiles){
                        holder.likeAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> users = likeCount > 0 ? post.getLikeUsers() : post.getThanksUsers();
                                FollowListActivity.start(context,
                                        forumStatus.getId(),
                                        StringUtils.parseUserId(forumStatus.getUserId()), users);
                            }
                        });
                    } else {
                        holder.likeAction.setOnClickListener(null);
                    }
                } else {
                    holder.likeAction.setVisibility(View.GONE);
                }


                // The button needs a login and is hidden when the post is liked and unliking is
                // disabled. After that it stays shown only if any like or thank route is supported
                // or already used.
                boolean showLike=forumStatus.isLogin()&&!(post.isLike&&post.isDisableUnlike);

                if(showLike){
                    if(post.isSupportTapatalkLike()){
                        showLike=true;
                    }else if(post.isCanLike()||post.isCanThank()){
                        showLike=true;
                    }else if(post.isLike()||post.isThank()){
                        showLike=true;
                    }else{
                        showLike=false;
                    }
                }

                if(!showLike){
                    holder.likeIcon.setVisibility(View.GONE);
                }else{
                    holder.likeIcon.setVisibility(View.VISIBLE);
                    // The icon picks liked, thanked, thank or like. An action already done takes
                    // precedence, and the thank image wins when a new thank is possible.
                    if (post.isLike()||post.isThank() ) {
                        holder.likeIcon.setImageResource(post.isLike()?R.drawable.post_liked: R.drawable.post_thanked);
                    } else {
                        holder.likeIcon.setImageResource(
                                post.isCanThank()?R.drawable.post_thank:R.drawable.post_like
                        );
                    }
                    holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The combined button goes through toggleLikeOrThank, which picks the
                            // Tapatalk, native-like or thank path.
                            toggleLikeOrThank(post, topic);
                        }
                    });
                }
            } else {
                holder.thankIcon.setVisibility(View.VISIBLE);
                // A like that cannot be undone hides the like icon entirely.
                if (post.isLike && post.isDisableUnlike) {
                    holder.likeIcon.setVisibility(View.GONE);
                } else {
                    holder.likeIcon.setVisibility(View.VISIBLE);
                }

                if ((post.isThank()) ) {
                    holder.thankIcon.setImageResource(R.drawable.post_thanked);
                } else {
                    holder.thankIcon.setImageResource(R.drawable.post_thank);
                }

                if (post.isLike()) {
                    holder.likeIcon.setImageResource(R.drawable.post_liked);
                } else {
                    holder.likeIcon.setImageResource(R.drawable.post_like);
                }



                // In this path a thank can only be added; tapping an already thanked icon does
                // nothing.
                holder.thankIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {
                        if (!post.isThank()) {
                            post.discussionviewThankAction();
                        }
                    }
                });
                holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Liking here repeats the native-like and auto-subscribe steps of
                        // toggleLikeOrThank. It also hides the icon at once when unlike is
                        // disabled, because the like cannot be reversed.
                        if (!post.isLike()) {
                            post.discussionviewLikeAction();
                            if (post.isDisableUnlike) {
                                holder.likeIcon.setVisibility(View.GONE);
                            }

                            if(ChatSettings.isAutoSubscribeOnLike(context)){
                                if (SubforumCache2.getInstance().getSubscribedTopic(forumStatus.getForumId(), topic.getId()) == null && !SubforumCache2.getInstance().isTopicIgnored(forumStatus.getForumId(), topic.getId())  ) {
                                    ForumSwitcher ks = new ForumSwitcher(context, forumStatus);
                                    ks.sendPost(topic.getId(), 0, "like");
                                    context.invalidateOptionsMenu();
                                }
                            }
                        } else {
                            post.unlikePost();
                        }
                    }
                });

                // Each label is shown only when its own list is non-empty. Text is set only for a
                // non-zero count, so a hidden label may keep its old text.
                if (post.getThanksUsers().size() > 0) {
                    holder.thankUserAction.setVisibility(View.VISIBLE);
                } else {
                    holder.thankUserAction.setVisibility(View.GONE);
                }
                if (post.getLikeUsers().size() > 0) {
                    holder.likeAction.setVisibility(View.VISIBLE);
                } else {
                    holder.likeAction.setVisibility(View.GONE);
                }

                int likeCount = post.getLikeUsers().size();
                int thankCount = post.getThanksUsers().size();

                if (likeCount > 0) {
                    setLikeCountText(holder.likeAction, likeCount);
                }
                if (thankCount > 0) {
                    setThankCountText(holder.thankUserAction, thankCount);
                }

                // Each label turns blue when the current user has done that action; otherwise it
                // uses the theme gray.
                if (post.isLike()) {
                    holder.likeAction.setTextColor(context.getResources().getColor(R.color.background_blue_l));
                } else {
                    holder.likeAction.setTextColor(ThemeSettings.isLightTheme(context) ?
                            context.getResources().getColor(R.color.text_gray_99)
                            : context.getResources().getColor(R.color.text_gray_a8));
                }

                if (post.isThank()) {
                    holder.thankUserAction.setTextColor(context.getResources().getColor(R.color.background_blue_l));
                } else {
                    holder.thankUserAction.setTextColor(ThemeSettings.isLightTheme(context) ?
                            context.getResources().getColor(R.color.text_gray_99)
                            : context.getResources().getColor(R.color.text_gray_a8));
                }

                // Each label opens the full user list for its own action with the forum id and the
                // parsed current user id.
                holder.likeAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> users = post.getLikeUsers();
                        FollowListActivity.start(context,
                                forumStatus.getId(),
                                StringUtils.parseUserId(forumStatus.getUserId()), users);
                    }
                });

                holder.thankUserAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> users = post.getThanksUsers();
                        FollowListActivity.start(context,
                                forumStatus.getId(),
                                StringUtils.parseUserId(forumStatus.getUserId()), users);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Identity 0 hides both badges, 1 shows moderator and 2 shows admin. Any other value
        // leaves both badges as the recycled row last had them.
        switch (post.getUserIndentity()) {
            case 0:
                holder.adminLogo.setVisibility(View.GONE);
                holder.moderatorLogo.setVisibility(View.GONE);
                break;
            case 1:
                holder.moderatorLogo.setVisibility(View.VISIBLE);
                holder.adminLogo.setVisibility(View.GONE);
                break;
            case 2:
                holder.moderatorLogo.setVisibility(View.GONE);
                holder.adminLogo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The OP badge shows when the post's display name, or its account name as a fallback,
        // equals the topic's author display name or author name. A null name leaves the badge
        // unchanged, and a null topic hides it.
        if (topic != null) {
            String authorDisplayName = !StringUtils.isEmpty(postData.authorDisplayName) ? postData.authorDisplayName : postData.authorName;
            if (authorDisplayName != null) {
                if (authorDisplayName.equals(topic.getAuthorDisplayName()) || authorDisplayName.equals(topic.getAuthorName())) {
                    holder.opLogo.setVisibility(View.VISIBLE);
                } else {
                    holder.opLogo.setVisibility(View.GONE);
                }
            }
        } else {
            holder.opLogo.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Must be set before getView, because content building and the follow lookup both read it.
     */
    public final void setProfileFollowCache(
            ThreadPageAdapter profileFollowCache) {
        this.profileFollowCache = profileFollowCache;
    }

    /**
     * Must be set before getView, because selection, topic title, quote and profile-mode checks
     * all dereference it.
     */
    public final void setThreadData(ThreadFragment2 threadData) {
        this.threadData = threadData;
    }
}
