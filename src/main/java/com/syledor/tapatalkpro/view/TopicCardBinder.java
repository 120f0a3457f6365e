/*
 * Binds topic data onto discussion card views. Two kinds of card share the discussioncard_layout:
 * createOrBindView inflates or recycles a forum topic card, while bindCard fills a feed card held
 * in a TopicCardHolder through bindCardContent. Display preferences are read once into boolean
 * fields when a binder is constructed, and they steer avatar, image, short content, time format
 * and read-dimming choices for every later bind. Rendered title and short content spans are cached
 * on the Topic, so formatting and emoji parsing run only on a card's first bind. Clicks reach
 * onClick with a list position, which resolves the Topic from the items list and routes to
 * profile, forum, topic or action dialogs.
 */
package com.syledor.tapatalkpro.view;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.adapter.ActionListAdapter;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.ForumListCallback;
import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListDialog;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ListTagHandler;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.feed.FeedDialogLauncher;
import com.syledor.tapatalkpro.helper.UsernameHelper;
import com.syledor.tapatalkpro.settings.SlowConnectionSettingsFragment;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.settings.TimeFormatSettingsFragment;
import com.syledor.tapatalkpro.settings.UnreadSettingsFragment;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.CardPositionStatus;
import com.syledor.tapatalkpro.util.EmojiImageGetter;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.TopicActionHandler;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageCallback;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.net.NetworkUtil;
import com.syledor.tools.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One binder serves one activity and one list, and it keeps no per-card state: everything a bind
 * produces is written into the holder's views or back onto the Topic.
 */
public final class TopicCardBinder {
    /**
     * Feed type value that some checks compare with exact equals and others with equalsIgnoreCase.
     * A differently cased value therefore matches isFollowFeed and the follow branches in
     * bindCard, but not the reply count, view count or subforum checks.
     */
    private static final String FOLLOWS_TT_TOPIC = "follows_tt_topic";
    /**
     * Backing list that onClick indexes by position. Only the multi-argument constructors set it,
     * and getItems creates an empty list when it is null, so lookups on an empty list simply fail
     * the bounds check.
     */
    private List<Object> items;
    Activity activity;
    /**
     * Forum context used by onClick, openMoreActions and the openUserProfile fallback; the one-
     * and three-argument constructors leave it null. createOrBindView takes its own forumStatus
     * parameter, which shadows this field inside that method.
     */
    private ForumStatus forumStatus;

    /**
     * Settings snapshot filled by loadSettings during construction. A binder keeps these values
     * for its lifetime, so a changed preference takes effect only in a binder created afterwards.
     */
    private boolean isLightTheme;
    private boolean showImagePreview;
    private boolean loadImagesOnWifi;
    private boolean dimReadTopics;
    private boolean hideFollowButtons;
    private boolean showShortContent;
    private boolean showAvatars;
    private boolean showTopicIcon;
    private boolean useRelativeTime;
    /**
     * Callback handed to the action handler and the more-actions dialogs; it is null when the
     * one-argument constructor is used.
     */
    private ImageCallback feedCallback;

    /**
     * Leaves items, forumStatus and feedCallback null, so onClick on a binder built this way finds
     * an empty list and returns without acting.
     */
    public TopicCardBinder(Activity activity) {
        this.activity = activity;
        loadSettings();
    }

    public TopicCardBinder(Activity activity, ArrayList<Object> items, ImageCallback feedCallback) {
        this.activity = activity;
        this.items = items;
        this.feedCallback = feedCallback;
        loadSettings();
    }

    /**
     * Keeps the caller's list reference itself, so positions passed to onClick index the same list
     * the caller changes.
     */
    public TopicCardBinder(Activity activity, List items, ForumStatus forumStatus, ImageCallback feedCallback) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.feedCallback = feedCallback;
        this.items = items;
        loadSettings();
    }

    /**
     * Wraps the HTML in a font tag so the whole fragment takes one colour, then parses it with the
     * emoji image getter and a list tag handler. For html "hi" and color "888888", the parsed
     * string is <font size = 14 color = #888888>hi</font>. Callers pass the colour as six hex
     * digits without the #, which this method prepends.
     */
    private static Spanned toColoredHtml(String html, EmojiImageGetter imageGetter, String color) {
        return Html.fromHtml("<font size = 14 color = #" + color + ">" + html + "</font>", imageGetter, new ListTagHandler());
    }

    /**
     * Returns null for a null topic or an empty reply list, so callers test the result instead of
     * the list; otherwise it casts the first element to TopicReplyInfoBean.
     */
    private static TopicReplyInfoBean getFirstReply(Topic topic) {
        return (topic == null || StringUtils.isEmptyList(topic.getReplyList())) ? null : (TopicReplyInfoBean) topic.getReplyList().get(0);
    }

    /**
     * Creates the list lazily so onClick can index it even when no list was supplied.
     */
    private List<Object> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    // Looks up the header, title, status and tag views of a card
    static void findCardViews(View view, TopicCardHolder holder) {
        // The lookups below that start from cardStatusLayout depend on it being assigned here
        // first; a layout without cardstatus_layout makes those calls throw a
        // NullPointerException.
        holder.cardView = (CardView) view.findViewById(R.id.cardview_layout);
        holder.forumOrUserInfoLayout = (RelativeLayout) view.findViewById(R.id.forum_or_user_info_layout);
        holder.forumOrUserIcon = (RoundedImageView) view.findViewById(R.id.forum_or_user_icon);
        holder.forumOrUserName = (TextView) view.findViewById(R.id.forum_or_user_name);
        holder.photo = (ImageView) view.findViewById(R.id.photo);
        // Title and content are cast to the custom NewTitleTextView and ShortContentView types,
        // which the binding code relies on for setTitleState and the content setters.
        holder.title = (NewTitleTextView) view.findViewById(R.id.title);
        holder.content = (ShortContentView) view.findViewById(R.id.content);
        holder.cardStatusLayout = (RelativeLayout) view.findViewById(R.id.cardstatus_layout);
        holder.time = (TextView) holder.cardStatusLayout.findViewById(R.id.time);
        holder.subforumPoint = (ImageView) holder.cardStatusLayout.findViewById(R.id.subforum_point);
        holder.subforumName = (TextView) holder.cardStatusLayout.findViewById(R.id.subforum_name);
        holder.replyPoint = (ImageView) holder.cardStatusLayout.findViewById(R.id.reply_point);
        holder.replyNumber = (TextView) holder.cardStatusLayout.findViewById(R.id.reply_number);
        holder.viewPoint = (ImageView) holder.cardStatusLayout.findViewById(R.id.view_point);
        holder.viewNumber = (TextView) holder.cardStatusLayout.findViewById(R.id.view_number);
        holder.statusIconLayout = (RelativeLayout) holder.cardStatusLayout.findViewById(R.id.statusicon_layout);
        holder.statusPoint = (ImageView) holder.cardStatusLayout.findViewById(R.id.point);
        holder.subscribeIcon = (ImageView) holder.cardStatusLayout.findViewById(R.id.cardtag_icon);
        holder.moreActionIcon = (ImageView) view.findViewById(R.id.moreaction_icon);
        holder.markReadIcon = (ImageView) view.findViewById(R.id.markread_icon);
        holder.cardTagIcon = (ImageView) view.findViewById(R.id.cardtag_icon);
        holder.cardTagName = (TextView) view.findViewById(R.id.cardtag_name);
        holder.recommendTagHeadLayout = (RelativeLayout) view.findViewById(R.id.recommendtag_headlayout);
        holder.recommendTagMoreActionIcon = (ImageView) view.findViewById(R.id.recommendtag_moreaction_icon);
    }

    // Looks up the topic status icons, the unread tag and the bottom divider
    static void findStatusIconViews(View view, TopicCardHolder holder) {
        // Reads holder.cardStatusLayout, so findCardViews must already have run on the same
        // holder.
        holder.redirectIcon = (ImageView) holder.cardStatusLayout.findViewById(R.id.redirect_icon);
        holder.lockIcon = (ImageView) holder.cardStatusLayout.findViewById(R.id.lock_icon);
        holder.waitIcon = (ImageView) holder.cardStatusLayout.findViewById(R.id.wait_icon);
        holder.stickIcon = (ImageView) holder.cardStatusLayout.findViewById(R.id.stick_icon);
        holder.annIcon = (ImageView) holder.cardStatusLayout.findViewById(R.id.ann_icon);
        // The unread tag and divider are kept as plain View, since the binding code only toggles
        // their visibility.
        holder.unreadTag = view.findViewById(R.id.unread_tag);
        holder.bottomDivider = view.findViewById(R.id.bootom_divider);
    }

    // Looks up the feed type icon and the reply block views
    static void findFeedViews(View view, TopicCardHolder holder) {
        holder.feedCardTypePoint = (ImageView) view.findViewById(R.id.feedcard_typepoint);
        holder.feedCardTypeIcon = (ImageView) view.findViewById(R.id.feedcard_typeicon);
        // replyLayout is assigned before its children are looked up, and the reply views are
        // searched only inside that layout.
        holder.replyLayout = (RelativeLayout) view.findViewById(R.id.reply_layout);
        holder.replyAuthorIcon = (RoundedImageView) holder.replyLayout.findViewById(R.id.reply_author_icon);
        holder.replyAuthorName = (TextView) holder.replyLayout.findViewById(R.id.reply_author_name);
        holder.replyAuthorPoint = (ImageView) holder.replyLayout.findViewById(R.id.reply_author_point);
        holder.replyAuthorFollow = (ImageView) holder.replyLayout.findViewById(R.id.reply_author_follow);
        holder.replyContent = (TextView) holder.replyLayout.findViewById(R.id.reply_content);
    }

    /**
     * Shows the avatar only when the avatar setting is on and either showTopicIcon is set or the
     * network type equals ConnectivityManager.TYPE_WIFI. Otherwise the view is GONE and no image
     * request starts. The placeholder follows the theme.
     */
    private void loadAvatar(ImageView avatarView, String url) {
        if (showAvatars && (showTopicIcon || NetworkUtil.getNetworkType(activity) == android.net.ConnectivityManager.TYPE_WIFI)) {
            avatarView.setVisibility(View.VISIBLE);
            ImageUtil.loadImageWithPlaceholder(activity, url, avatarView,
                    isLightTheme ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        } else {
            avatarView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the first colour pair when the topic has a new post or dimming is off, and the second
     * pair only for a read topic with dimming on; selectByThemeInverse chooses within each pair by
     * theme.
     */
    private void applyReadColor(TextView textview, Topic topic) {
        if (topic.getNewPost() || !dimReadTopics) {
            textview.setTextColor(activity.getResources().getColor(ThemeUtils.selectByThemeInverse(activity, R.color.text_gray_88, R.color.text_gray_cc)));
        } else {
            textview.setTextColor(activity.getResources().getColor(ThemeUtils.selectByThemeInverse(activity, R.color.text_gray_a8, R.color.text_gray_7b)));
        }
    }

    /**
     * User feed topics show their photo whenever they have one, ignoring the preview setting and
     * the network type. For other topics, network types 0 and 2 show the image only when
     * loadImagesOnWifi is set, and type 1 always shows it. Any other type hides the view.
     */
    private void loadTopicImage(Topic topic, ImageView topicImage) {
        if (topic.isUserFeedTopic()) {
            if (topic.isHasPhoto()) {
                topicImage.setVisibility(View.VISIBLE);
                ImageUtil.loadImage(topicImage.getContext(), topic.getTopicImgUrl(), topicImage);
            } else {
                topicImage.setVisibility(View.GONE);
            }
        } else if (showImagePreview && StringUtils.isValidUrl(topic.getTopicImgUrl())) {
            // The network type is read on every bind, so the same card can show or hide its photo
            // as the connection changes between binds.
            int networkType = NetworkUtil.getNetworkType(activity);
            if (networkType == 0 || networkType == 2) {
                if (loadImagesOnWifi) {
                    topicImage.setVisibility(View.VISIBLE);
                    ImageUtil.loadImage(topicImage.getContext(), topic.getTopicImgUrl(), topicImage);
                } else {
                    topicImage.setVisibility(View.GONE);
                }
            } else if (networkType == 1) {
                ImageUtil.loadImage(topicImage.getContext(), topic.getTopicImgUrl(), topicImage);
                topicImage.setVisibility(View.VISIBLE);
            } else {
                topicImage.setVisibility(View.GONE);
            }
        } else {
            // Reached when previews are off or the image URL is not valid, so a recycled view
            // never keeps a photo from an earlier topic.
            topicImage.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the numeric timestamp and parses getLastReplyTime only when the timestamp is 0. With
     * neither, the text is set to an empty string, which also clears text left by a recycled view.
     * The read colour is applied whether or not a time was found.
     */
    private void setTimeText(Topic topic, TextView time) {
        String replyTime = "";
        if (topic.getTimeStamp() != 0) {
            replyTime = useRelativeTime
                    ? StringUtils.formatRelativeTime(activity, topic.getTimeStamp())
                    : StringUtils.formatTime(activity, topic.getTimeStamp());
        } else if (topic.getLastReplyTime() != null) {
            replyTime = !useRelativeTime
                    ? StringUtils.formatTime(activity, StringUtils.parseTime(topic.getLastReplyTime()))
                    : StringUtils.formatRelativeTime(activity, StringUtils.parseTime(topic.getLastReplyTime()));
        }
        applyReadColor(time, topic);
        time.setText(replyTime);
    }

    private void openUserProfile(String username, String id, String icon, int auid, Topic topic) {
        // Records the click with the card position and a page number derived as position / 20 + 1:
        // position 45 gives 45 / 20 = 2, so page 3, and positions 0 to 19 give page 1.
        TapatalkTracker.getInstance().trackCardEvent("Forum", topic.getCardPosition(), topic.getCardPosition() / 20 + 1, "UserAvatarName", TapatalkTracker.TrackerType.ALL);

        UserInfo userInfo = new UserInfo();
        userInfo.initUserInfo(username, id, icon, auid);

        // Forum feed topics and users without a positive auid open the forum-specific profile; any
        // positive auid on another topic opens the public profile keyed by that auid.
        if (topic.isForumFeedTopic() || auid <= 0) {
            TapatalkForum tapatalkForum = topic.getTapatalkForum();
            // Falls back to the binder's forumStatus, so a topic without its own forum must come
            // from a binder constructed with a non-null forumStatus.
            if (tapatalkForum == null) {
                tapatalkForum = forumStatus.tapatalkForum;
            }
            new OpenForumProfileBuilder(activity, tapatalkForum.getId())
                    .setUserName(userInfo.getUsername())
                    .setUserId(userInfo.getUserid())
                    .setForum(tapatalkForum)
                    .setOwnProfile(false)
                    .open();
        } else {
            // The auid is passed as a decimal string together with a fixed source label.
            PublicProfilesActivity.start(activity, String.valueOf(auid), "data_from_feed_card");
        }
    }

    /**
     * True for tag, trending and global_trend feeds whether or not they have replies; for other
     * types, true only when replies exist and the type is not follows_feed, so a follows_feed
     * topic with replies gives false. The result chooses the forum-style header, hides the feed
     * type icon and routes header clicks to the forum.
     */
    private static boolean shouldShowReplyBlock(Topic topic) {
        return "tag".equals(topic.getFeedType())
                || "trending".equals(topic.getFeedType())
                || "global_trend".equals(topic.getFeedType())
                || (!StringUtils.isEmptyList(topic.getReplyList()) && !"follows_feed".equals(topic.getFeedType()));
    }


    /* Inflate & Bind card root*/
    public final View createOrBindView(View convertView, ViewGroup parent, final Topic topic, ForumStatus forumStatus) {
        TopicCardHolder holder;
        // Reuses the holder only when the recycled view's tag is a TopicCardHolder; any other
        // view, including an untagged one, is discarded and a fresh card is inflated.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof TopicCardHolder) {
            holder = (TopicCardHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.discussioncard_layout, parent, false);
            holder = new TopicCardHolder(convertView);
            // Only freshly inflated cards hide the bottom divider here. A recycled view keeps
            // whatever visibility its previous bind left, for example VISIBLE after bindCard.
            holder.bottomDivider.setVisibility(View.GONE);
            convertView.setTag(holder);
        }

        // The formatted counts are recomputed and stored on the topic on every bind, then read
        // back by bindReplyCount and the view-count text below.
        topic.setDisplayViewNumber(StringUtils.formatCount(topic.getViewCount()));
        topic.setDisplayReplyNumber(StringUtils.formatCount(topic.getReplyCount()));

        loadAvatar(holder.forumOrUserIcon, topic.getIconUrl());
        holder.forumOrUserName.setText(resolveDisplayUsername(topic));

        loadTopicImage(topic, holder.photo);

        // Show time & status
        setTimeText(topic, holder.time);
        // Set true when any of the six status icons is shown, so the shared container and its dot
        // appear only when at least one icon does.
        boolean showStatusLayout = false;

        if (topic.isSubscribe()) {
            holder.subscribeIcon.setVisibility(View.VISIBLE);
            showStatusLayout = true;
        } else {
            holder.subscribeIcon.setVisibility(View.GONE);
        }
        if (topic.isRedirect()) {
            holder.redirectIcon.setVisibility(View.VISIBLE);
            showStatusLayout = true;
        } else {
            holder.redirectIcon.setVisibility(View.GONE);
        }
        if (topic.isClosed()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            showStatusLayout = true;
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
        // The test is inverted: the wait icon marks topics that are not approved.
        if (!topic.isApproved()) {
            holder.waitIcon.setVisibility(View.VISIBLE);
            showStatusLayout = true;
        } else {
            holder.waitIcon.setVisibility(View.GONE);
        }
        if (topic.isSticked()) {
            holder.stickIcon.setVisibility(View.VISIBLE);
            showStatusLayout = true;
        } else {
            holder.stickIcon.setVisibility(View.GONE);
        }
        if (topic.isAnn()) {
            holder.annIcon.setVisibility(View.VISIBLE);
            showStatusLayout = true;
        } else {
            holder.annIcon.setVisibility(View.GONE);
        }
        // show or hide status layout
        if (showStatusLayout) {
            holder.statusIconLayout.setVisibility(View.VISIBLE);
            holder.statusPoint.setVisibility(View.VISIBLE);
        } else {
            holder.statusIconLayout.setVisibility(View.GONE);
            holder.statusPoint.setVisibility(View.GONE);
        }

        // Bind Topic Title
        if (topic.isPostSearchCard()) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(topic.getTitle());
        }

        // Bind short content
        ShortContentView shortContent = holder.content;
        // Shows only when the setting is on and the topic has text. A span cached by an earlier
        // bind is reused as is, so its colour reflects the read state at first render, and the
        // paint flags stay as the view's last bind set them.
        if (showShortContent && !StringUtils.isEmpty(topic.getShortContent())) {
            shortContent.setVisibility(View.VISIBLE);
            Spanned titleSpan = topic.getTextSpanned();
            if (titleSpan != null) {
                shortContent.setText(titleSpan);
            } else {
                EmojiImageGetter emojiImageGetter = new EmojiImageGetter(activity);
                // Emoji parsing needs the method's forumStatus argument; without it the text is
                // rendered unparsed. The parsed text replaces the topic's short content, so the
                // stored text no longer holds the raw input.
                if (forumStatus != null) {
                    topic.setShortContent(BBcodeUtil.parseAllShortContentEmoji(topic.getShortContent().replaceAll("&quot;", "\""), forumStatus));
                }
                String shortContentColor = null;
                // Deleted topics get strike-through and a fixed gray regardless of read state.
                // Other topics clear the flag, which matters when the view is recycled from a
                // deleted topic.
                if (topic.isDeleted()) {
                    shortContent.setPaintFlags(shortContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Gray to indicate deleted
                    shortContentColor = (isLightTheme)? "ababab" : "8c8d8e";
                } else {
                    shortContent.setPaintFlags(shortContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    // Light theme gives 888888 unless the topic is read and dimming is on, which
                    // gives a8a8a8. Dark theme gives 7b7b7b for read, dimmed topics and cccccc
                    // otherwise. For example, a read topic with dimming off on the light theme
                    // ends at 888888.
                    if (isLightTheme) {
                        if (topic.getNewPost()) {
                            shortContentColor = "888888";
                        } else if (dimReadTopics) {
                            shortContentColor = "a8a8a8";
                        } else {
                            shortContentColor = "888888";
                        }
                    } else {
                        if (!topic.getNewPost() && dimReadTopics) {
                            shortContentColor = "7b7b7b";
                        } else {
                            shortContentColor = "cccccc";
                        }
                    }
                }

                // The span is stored on the topic so later binds skip parsing and colouring.
                titleSpan = toColoredHtml(topic.getShortContent(), emojiImageGetter, shortContentColor);
                topic.setTextSpanned(titleSpan);
                shortContent.setLineSpacing(11, 1);
                shortContent.setText(titleSpan);
            }
        } else {
            shortContent.setVisibility(View.GONE);
        }

        // Bind unread status layout
        View unreadLayout = holder.unreadTag;
        // The unread tag needs a new post and is suppressed on post search cards.
        if (topic.getNewPost() && !topic.isPostSearchCard()) {
            unreadLayout.setVisibility(View.VISIBLE);
        } else {
            unreadLayout.setVisibility(View.GONE);
        }

        // Bind more action button
        ImageView moreactionIcon = holder.moreActionIcon;
        // Profile cards and post search cards have no more-action button.
        if (!topic.isProfileCard() && !topic.isPostSearchCard()) {
            moreactionIcon.setVisibility(View.VISIBLE);
        } else {
            moreactionIcon.setVisibility(View.GONE);
        }

        // Bind title status : unread, deleted
        holder.title.setTitleState(topic.isDeleted(), topic.getNewPost());
        // Bind reply number
        bindReplyCount(holder, topic);

        // Bind view number
        if (topic.getViewCount() > 0 && !topic.isHomeCard() && !FOLLOWS_TT_TOPIC.equals(topic.getFeedType())) {
            holder.viewPoint.setVisibility(View.VISIBLE);
            holder.viewNumber.setVisibility(View.VISIBLE);
            holder.viewNumber.setText(topic.getDisplayViewNumber() + activity.getString(R.string.views));
            applyReadColor(holder.viewNumber, topic);
        } else {
            holder.viewPoint.setVisibility(View.GONE);
            holder.viewNumber.setVisibility(View.GONE);
        }

        // Bind subforum info
        bindSubforumLabel(holder, topic);

        // Bind mark as read action
        Boolean isShowMarkReadIcon = forumStatus != null && forumStatus.isLogin() && topic.getNewPost() && (topic.isHomeSubscribeTab() || topic.isHomeUnreadTab());
        if (!isShowMarkReadIcon) {
            holder.markReadIcon.setVisibility(View.GONE);
        } else {
            holder.markReadIcon.setVisibility(View.VISIBLE);
        }

        // Subforum cards put the topic prefix in the subforum slot. bindSubforumLabel skips these
        // cards, so this is the only place their label is set; other cards keep what
        // bindSubforumLabel chose.
        if (topic.isSubForumCard()) {
            if(!StringUtils.isEmpty(topic.getPrefix())) {
                holder.subforumPoint.setVisibility(View.VISIBLE);
                holder.subforumName.setVisibility(View.VISIBLE);
                holder.subforumName.setText(topic.getPrefix());
            } else {
                holder.subforumPoint.setVisibility(View.GONE);
                holder.subforumName.setVisibility(View.GONE);
            }
        }

        applyReadColor(holder.subforumName, topic);

        // A new listener is attached on every bind so that it captures this topic and replaces the
        // one bound to the view's previous topic.
        holder.moreActionIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMoreActions(topic);
            }
        });
        return convertView;
    }

    /* Inflater 2 : Inflate card content, same layout:discussioncard_layout*/
    private void bindCardContent(TopicCardHolder holder, Topic topic) {
        // Show or hide forum tagicon view
        holder.statusPoint.setVisibility(View.GONE);
        // The dot and tag views start hidden, and only cards that are neither follow feeds nor
        // like feeds show the dot and icon, so a recycled view carries over no tag icon.
        holder.cardTagName.setVisibility(View.GONE);
        holder.cardTagIcon.setVisibility(View.GONE);
        String feedType = topic.getFeedType();
        if (!isFollowFeed(topic.getFeedType()) && !isLikeFeed(topic.getFeedType())) {
            holder.statusPoint.setVisibility(View.VISIBLE);
            holder.cardTagIcon.setVisibility(View.VISIBLE);

            // Subscription and forum-activity feeds get the following icon, tag feeds the interest
            // icon, and every other type, including null, the trending icon.
            if ("subscribe_forum".equals(feedType) || "subscribe_topic".equals(feedType) || "forum_new_discussion".equals(feedType) || "forum_new_reply".equals(feedType)) {
                holder.cardTagIcon.setImageResource(ThemeUtils.selectByTheme(activity, R.drawable.cardview_followingicon, R.drawable.cardview_followingicon_dark));
            } else if ("tag".equals(feedType)) {
                holder.cardTagIcon.setImageResource(ThemeUtils.selectByTheme(activity, R.drawable.cardview_interesticon, R.drawable.cardview_interesticon_dark));
            } else {
                holder.cardTagIcon.setImageResource(ThemeUtils.selectByTheme(activity, R.drawable.cardview_trendingicon, R.drawable.cardview_trendingicon_dark));
            }
        }

        // Bind Topic Image
        loadTopicImage(topic, holder.photo);

        Spanned titleSpan = topic.getTitleSpanned();
        if (titleSpan == null) {
            EmojiImageGetter emojiImageGetter = new EmojiImageGetter(activity);

            // Like the short content, the title is replaced by its emoji-parsed form and then
            // cached as a span, so parsing happens only once per topic. The "&quot;" entity
            // becomes a literal quote first.
            topic.setTitle(BBcodeUtil.parseEmojiForFeed(topic.getTitle().replaceAll("&quot;", "\""), topic));

            // The title colour is fixed by theme at first render; read state does not dim a feed
            // title.
            if (isLightTheme) {
                titleSpan = toColoredHtml(topic.getTitle(), emojiImageGetter, "221814");
            } else {
                titleSpan = toColoredHtml(topic.getTitle(), emojiImageGetter, "FFFFFF");
            }
            topic.setTitleSpanned(titleSpan);
        }
        // Bind Title Html
        holder.title.setText(titleSpan);
        // Bind Time
        setTimeText(topic, holder.time);
        // Bind ShortContent
        if (!topic.isForumFeedTopic() || showShortContent) {
            if (StringUtils.isEmpty(topic.getShortContent())) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                Spanned textSpan = topic.getTextSpanned();
                // Shares the same cached text span as createOrBindView, so whichever path renders
                // a topic first fixes its colour for both. Here the colour depends only on the
                // theme.
                if (textSpan == null) {
                    EmojiImageGetter emojiImageGetter = new EmojiImageGetter(activity);
                    topic.setShortContent(BBcodeUtil.parseEmojiForFeed(topic.getShortContent().replaceAll("&quot;", "\""), topic));
                    if (isLightTheme) {
                        textSpan = toColoredHtml(topic.getShortContent(), emojiImageGetter, "888888");
                    } else {
                        textSpan = toColoredHtml(topic.getShortContent(), emojiImageGetter, "cccccc");
                    }
                    topic.setTextSpanned(textSpan);
                }
                // Limited to three lines, with 11 extra pixels of line spacing.
                holder.content.setMaxLines(3);
                holder.content.setLineSpacing(11, 1);
                holder.content.setText(textSpan);
            }
        } else {
            holder.content.setVisibility(View.GONE);
        }

        // Bind reply number
        bindReplyCount(holder, topic);

        // Bind subforum or tag label
        bindSubforumLabel(holder, topic);

        // The header takes one of three forms. Forum feeds show the user avatar through
        // loadAvatar, so the avatar settings apply. Tag search and reply-block cards show the
        // forum logo and forum name. Everything else loads a user avatar directly, without
        // checking the avatar setting.
        if (topic.isForumFeedTopic()) {
            //ForumFeed
            if ("like_post".equals(topic.getFeedType()) || "thank_post".equals(topic.getFeedType())) {
                loadAvatar(holder.forumOrUserIcon, topic.getFollowUserAvatar());
            } else {
                loadAvatar(holder.forumOrUserIcon, topic.getIconUrl());
            }
            ThemeUtils.setTextThemeColor(activity, holder.forumOrUserName);
            holder.forumOrUserName.setText(resolveDisplayUsername(topic));
        } else if (topic.isSearchTagCard() || shouldShowReplyBlock(topic)) {
            holder.forumOrUserIcon.setCornerRadius(R.dimen.cardview_forumicon_radius);
            // From feed or trending card
            ImageUtil.loadImageWithPlaceholder(activity, topic.getForumLogoUrl(), holder.forumOrUserIcon,
                    isLightTheme ? R.drawable.forum_defaulticon : R.drawable.forum_defaulticon_dark);
            if (isLightTheme) {
                holder.forumOrUserName.setTextColor(activity.getResources().getColor(R.color.text_gray_6e));
            } else {
                holder.forumOrUserName.setTextColor(activity.getResources().getColor(R.color.text_gray_cc));
            }
            holder.forumOrUserName.setText(topic.getTapatalkForumName());
        } else {
            holder.forumOrUserIcon.setCornerRadius(R.dimen.cardview_usericon_radius);
            String iconUrl;
            // Prefers the account avatar when the topic has a positive auid and a non-empty
            // avatar, then the liking or thanking user's avatar for like_post and thank_post, then
            // the topic icon.
            if (topic.getTtAuid() > 0 && !StringUtils.isEmpty(topic.getTtUserAvatar())) {
                iconUrl = topic.getTtUserAvatar();
            } else if ("like_post".equals(topic.getFeedType()) || "thank_post".equals(topic.getFeedType())) {
                iconUrl = topic.getFollowUserAvatar();
            } else {
                iconUrl = topic.getIconUrl();
            }
            ImageUtil.loadImageWithPlaceholder(activity, iconUrl, holder.forumOrUserIcon,
                    isLightTheme ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
            ThemeUtils.setTextThemeColor(activity, holder.forumOrUserName);
            holder.forumOrUserName.setText(resolveDisplayUsername(topic));
        }
    }

    /**
     * Every constructor calls this after assigning activity, since each getter reads preferences
     * through it.
     */
    private void loadSettings() {
        isLightTheme = ThemeSettings.isLightTheme(activity);
        showImagePreview = ThemeSettings.isShowPhotoPreview(activity);
        loadImagesOnWifi = SlowConnectionSettingsFragment.shouldLoadTopicImgOnSlowConn(activity);
        dimReadTopics = UnreadSettingsFragment.isTitleGrayed(activity);
        hideFollowButtons = ThemeSettings.isFollowHidden(activity);
        showShortContent = ThemeSettings.isShowShortContent(activity);
        showAvatars = ThemeSettings.isShowUserAvatar(activity);
        showTopicIcon = SlowConnectionSettingsFragment.shouldLoadAvatarOnSlowConn(activity);
        useRelativeTime = TimeFormatSettingsFragment.isSmartTimeEnabled(activity);
    }

    /**
     * Resolves the name once and stores it on the topic; an empty result is resolved again on the
     * next call.
     */
    private static String resolveDisplayUsername(Topic topic) {
        if (StringUtils.isEmpty(topic.getDisplayUsername())) {
            topic.setDisplayUsername(UsernameHelper.resolveDisplayName(topic));
        }
        return topic.getDisplayUsername();
    }

    /**
     * Matches like_post, like_blog and thank_post exactly. Elsewhere only like_post and thank_post
     * switch to the follower's avatar and id, so like_blog keeps the topic's own.
     */
    private static boolean isLikeFeed(String feedType) {
        return "like_post".equals(feedType) || "like_blog".equals(feedType) || "thank_post".equals(feedType);
    }

    /**
     * follows_feed and follows_feed_crossed match exactly, while follows_tt_topic matches in any
     * case. A null type gives false.
     */
    private static boolean isFollowFeed(String feedType) {
        return "follows_feed".equals(feedType) || "follows_feed_crossed".equals(feedType) || FOLLOWS_TT_TOPIC.equalsIgnoreCase(feedType);
    }

    /* Inflater 3 : Inflate Item */
    public final void bindCard(TopicCardHolder holder, Topic topic) {
        // Bind more action button
        if (!topic.isSearchTagCard()) {
            // Search tag cards skip this block, so their header and more-action visibility stay as
            // the view last had them. A recommended tag card swaps the more-action icon for the
            // recommend header.
            if ("tag".equals(topic.getFeedType()) && topic.isRecommendTag()) {
                holder.recommendTagHeadLayout.setVisibility(View.VISIBLE);
                holder.moreActionIcon.setVisibility(View.GONE);
            } else {
                holder.recommendTagHeadLayout.setVisibility(View.GONE);
                holder.moreActionIcon.setVisibility(View.VISIBLE);
            }
        }

        // Bind Item Content
        bindCardContent(holder, topic);
        bindCardContent(holder, topic);
        holder.feedCardTypePoint.setVisibility(View.VISIBLE);
        holder.feedCardTypeIcon.setVisibility(View.VISIBLE);

        if (isLikeFeed(topic.getFeedType())) {
            if ("thank_post".equals(topic.getFeedType()))
                holder.feedCardTypeIcon.setImageResource(R.drawable.feedcard_thank);
            else
                holder.feedCardTypeIcon.setImageResource(R.drawable.feedcard_like);
        } else if ("follows_feed".equalsIgnoreCase(topic.getFeedType()) || FOLLOWS_TT_TOPIC.equalsIgnoreCase(topic.getFeedType())) {
            holder.feedCardTypePoint.setVisibility(View.GONE);
            holder.feedCardTypeIcon.setVisibility(View.GONE);
        } else if (shouldShowReplyBlock(topic)) {
            // Content_Reply,GlobalTrend,Trend,Tag
            holder.feedCardTypePoint.setVisibility(View.GONE);
            holder.feedCardTypeIcon.setVisibility(View.GONE);
        } else if (hideFollowButtons) {
            holder.feedCardTypePoint.setVisibility(View.GONE);
            holder.feedCardTypeIcon.setVisibility(View.GONE);
        } else if (UserSession.getInstance().getAuid() != topic.getTtAuid() && topic.isUserCanFollow()) {
            // Show button
            if (topic.isUserFollowed() || isFollowFeed(topic.getFeedType())) {
                if (isFollowFeed(topic.getFeedType())) {
                    holder.feedCardTypeIcon.setImageResource(R.drawable.feedcard_post);
                } else {
                    holder.feedCardTypeIcon.setImageResource(R.drawable.feedcard_followtag);
                }
            }
        } else {
            holder.feedCardTypePoint.setVisibility(View.GONE);
            holder.feedCardTypeIcon.setVisibility(View.GONE);
        }

        // Bind Reply
        if (StringUtils.isEmptyList(topic.getReplyList())) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            TopicReplyInfoBean reply = (TopicReplyInfoBean) topic.getReplyList().get(0);

            String displayName;
            String displayIcon;

            if (topic.isForumFeedTopic()) {
                displayName = reply.getForumDisplayName();
                displayIcon = reply.getForumDisplayIcon();
            } else {
                displayName = reply.getDisplayName();
                displayIcon = reply.getDispalyIcon();
            }

            holder.replyAuthorName.setText(displayName);

            ImageUtil.loadImageWithPlaceholder(activity, displayIcon, holder.replyAuthorIcon,
                    isLightTheme ? R.drawable.default_avatar : R.drawable.default_avatar_dark);

            holder.replyContent.setText(reply.getShortContent());

            // The dot and follow icon start visible. Follows feeds show the post icon. Other feeds
            // keep the follow tag only for a followable reply author who is not the current user,
            // is already followed, and only while follow buttons are not hidden; every other case
            // hides both.
            holder.replyAuthorPoint.setVisibility(View.VISIBLE);
            holder.replyAuthorFollow.setVisibility(View.VISIBLE);

            if ("follows_feed".equals(topic.getFeedType()) || FOLLOWS_TT_TOPIC.equalsIgnoreCase(topic.getFeedType())) {
                holder.replyAuthorFollow.setImageResource(R.drawable.feedcard_post);
            } else {
                UserSession userSession = UserSession.getInstance();
                if (reply.isUserCanFollow() && userSession.getAuid() != reply.getAuId()) {
                    if (!hideFollowButtons && reply.isUserFollowed()) {
                        holder.replyAuthorFollow.setImageResource(R.drawable.feedcard_followtag);
                    } else {
                        holder.replyAuthorPoint.setVisibility(View.GONE);
                        holder.replyAuthorFollow.setVisibility(View.GONE);
                    }
                } else {
                    holder.replyAuthorPoint.setVisibility(View.GONE);
                    holder.replyAuthorFollow.setVisibility(View.GONE);
                }
            }
        }

        StringUtils.setCardMargin(activity, holder.cardView, CardPositionStatus.no_margin);

        holder.bottomDivider.setVisibility(View.VISIBLE);

        holder.feedCardTypePoint.setVisibility(View.GONE);
        holder.feedCardTypeIcon.setVisibility(View.GONE);

        StringUtils.setCardMargin(activity, holder.itemView, CardPositionStatus.no_margin);
    }

    /**
     * Hides the count for zero replies, tag search cards and follows_tt_topic feeds. The text
     * comes from getDisplayReplyNumber, which in this class only createOrBindView stores, followed
     * by the replies string.
     */
    private void bindReplyCount(TopicCardHolder holder, Topic topic) {
        if (topic.getReplyCount() > 0 && !topic.isSearchTagCard() && !FOLLOWS_TT_TOPIC.equals(topic.getFeedType())) {
            holder.replyPoint.setVisibility(View.VISIBLE);
            holder.replyNumber.setVisibility(View.VISIBLE);
            holder.replyNumber.setText(topic.getDisplayReplyNumber() + activity.getString(R.string.replies));
            applyReadColor(holder.replyNumber, topic);
        } else {
            holder.replyPoint.setVisibility(View.GONE);
            holder.replyNumber.setVisibility(View.GONE);
        }
    }

    private void bindSubforumLabel(TopicCardHolder holder, Topic topic) {

        // User feed topics show the forum name, or the tag display for tag feeds, and hide it when
        // the name is empty or the feed is trending, global_trend or follows_tt_topic. Other
        // topics show the subforum name, except subforum and post search cards, whose views this
        // method leaves untouched.
        if (topic.isUserFeedTopic()) {
            if (StringUtils.isEmpty(topic.getTapatalkForumName()) || "trending".equals(topic.getFeedType()) || "global_trend".equals(topic.getFeedType()) || FOLLOWS_TT_TOPIC.equals(topic.getFeedType())) {
                holder.subforumName.setVisibility(View.GONE);
                holder.subforumPoint.setVisibility(View.GONE);
            } else {
                holder.subforumName.setVisibility(View.VISIBLE);
                holder.subforumPoint.setVisibility(View.VISIBLE);
                if ("tag".equals(topic.getFeedType())) {
                    holder.subforumName.setText(topic.getTagDisplay());
                } else {
                    holder.subforumName.setText(topic.getTapatalkForumName());
                }
                applyReadColor(holder.subforumName, topic);
            }
        } else if (!topic.isSubForumCard() && !topic.isPostSearchCard()) {
            if (StringUtils.isEmpty(topic.getSubforumName())) {
                holder.subforumPoint.setVisibility(View.GONE);
                holder.subforumName.setVisibility(View.GONE);
            } else {
                holder.subforumPoint.setVisibility(View.VISIBLE);
                holder.subforumName.setVisibility(View.VISIBLE);
                holder.subforumName.setText(topic.getSubforumName());
                applyReadColor(holder.subforumName, topic);
            }
        }
    }

    final void onClick(View view, final int position) {
        Topic topic = null;
        // Out-of-range positions and rows holding other object types return at once.
        if (position >= 0 && position < getItems().size() && getItems().get(position) instanceof Topic) {
            topic = (Topic) getItems().get(position);
        } else {
            return;
        }

        if (topic == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.moreaction_icon:
                openMoreActions(topic);
                break;

            case R.id.recommendtag_moreaction_icon:
                openMoreActions(topic);
                break;

            case R.id.markread_icon:
                TopicActionHandler topicActionController = new TopicActionHandler(activity, forumStatus, topic, feedCallback);
                // Passes action code 3 to a handler built with the binder's forumStatus and
                // callback.
                topicActionController.onClick(3);
                break;

            case R.id.forum_or_user_info_layout:
            case R.id.forum_or_user_icon:
            case R.id.forum_or_user_name:
                // Tag search and reply-block cards that are not forum feeds open the forum; all
                // others open a user profile. The forum click is tracked only when the card is not
                // a tag search card.
                if ((topic.isSearchTagCard() || shouldShowReplyBlock(topic)) && !topic.isForumFeedTopic()) {
                    if (!topic.isSearchTagCard()) {
                        TapatalkTracker.getInstance().trackCardEvent("Forum", topic.getCardPosition(), topic.getCardPosition() / 20 + 1, "ForumLogoName", TapatalkTracker.TrackerType.ALL);
                    }
                    TapatalkForum tapatalkForum = topic.getTapatalkForum();
                    String forumId = topic.getTapatalkForumId();
                    // Opens the attached forum directly. Otherwise it looks the forum up by id
                    // asynchronously and opens the first result, doing nothing for an empty result
                    // or an empty id.
                    if (tapatalkForum != null) {
                        tapatalkForum.openTapatalkForum(activity);
                    } else if (!StringUtils.isEmpty(forumId)) {
                        ForumFetcher forumFetcher = new ForumFetcher(activity);
                        forumFetcher.fetchForumById(forumId, new ForumListCallback() {

                            @Override
                            public void onForumsLoaded(ArrayList<TapatalkForum> forumlist) {
                                if (forumlist.size() > 0) {
                                    forumlist.get(0).openTapatalkForum(activity);
                                }
                            }
                        });
                    }
                } else {
                    // Like and thank feeds open the follower's profile using the follow user id
                    // and avatar, but still pass the topic's auid.
                    if ("like_post".equals(topic.getFeedType()) || "thank_post".equals(topic.getFeedType())) {
                        openUserProfile(resolveDisplayUsername(topic), topic.getFollowUserId(), topic.getFollowUserAvatar(), topic.getTtAuid(), topic);
                    } else {
                        openUserProfile(resolveDisplayUsername(topic), topic.getAuthorId(), topic.getIconUrl(), topic.getTtAuid(), topic);
                    }

                    // Home cards log a second event whose name depends on whether the topic is a
                    // forum feed.
                    if (topic.isHomeCard()) {
                        String trackerEvent = topic.isForumFeedTopic() ? "Forum Home View: AvatarUsername" : "Sub-Forum View : AvatarUsername";
                        TapatalkTracker.getInstance().trackEvent(trackerEvent, TapatalkTracker.TrackerType.ALL);
                    }
                }
                break;

            case R.id.reply_layout:
                TopicReplyInfoBean replyBean = getFirstReply(topic);
                if (replyBean != null) {
                    // Stores the reply's post id on the topic before opening it, so the opener
                    // receives the id through the topic and later clicks see the changed value.
                    // The final argument is 1 when that id is empty and 4 otherwise.
                    topic.setPostId(replyBean.getPostId());
                    TopicOpener.openTopic(activity, topic, "account", "feed", StringUtils.isEmpty(topic.getPostId()) ? 1 : 4);
                }
                break;

            case R.id.reply_author_icon:
            case R.id.reply_author_name:
                TopicReplyInfoBean bean = getFirstReply(topic);
                if (bean != null) {
                    // openUserProfile chooses the public or forum profile from the reply's auid
                    // and the topic's forum feed flag.
                    openUserProfile(bean.getUserName(), bean.getUserId(), bean.getUserIconUrl(), bean.getAuId(), topic);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Feed topics need an attached forum and open the feed dialog. Other topics open the forum
     * list dialog, with the home-tab action type for unread or subscribe tabs and the default type
     * otherwise.
     */
    final void openMoreActions(final Topic topic) {
        if (topic.isFeedTopic()) {
            if (topic == null || topic.getTapatalkForum() == null) {
                return;
            }
            new FeedDialogLauncher(activity).showDialog(topic, feedCallback, topic.isForumFeedTopic());
        } else {
            final ForumListDialog forumlistdialog = new ForumListDialog(activity, forumStatus);
            String type = topic.isHomeUnreadTab() || topic.isHomeSubscribeTab() ? ActionListAdapter.ACTION_TYPE_HOME_TAB : ActionListAdapter.ACTION_TYPE_DEFAULT;
            forumlistdialog.buildDialog(feedCallback, topic, type, topic.isSubForumCard()).show();
        }
    }

}
