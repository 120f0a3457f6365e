/*
 * Mostly plain state: nearly every field has a getter, and most have a setter that stores the
 * value as given, with no checks and no updates to related fields. A few getters work out their
 * answer instead. getTapatalkForumId falls back from the stored id to the attached forum's id,
 * getTapatalkForumName and getForumLogoUrl read through the attached TapatalkForum, isThumbUp
 * tests the thumb type, and getDateLine returns the time stamp. Fields start at Java defaults,
 * except approved and canReply, which start true, and the post and reply lists, which start empty.
 */
package com.syledor.tapatalkpro.bean;

import android.text.Spanned;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic (thread) as lists and cards show it: the forum's facts about it (id, title, forum,
 * author, counts, state and rights) and, for feed and search cards, where it was found and how the
 * card shows it. The spans are built by the card binder for display only and are not kept when the
 * topic is serialized.
 */
public class Topic implements Serializable {

    /**
     * Changing this value makes topics serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The topic's id on its own forum, kept as a string. It is compared and passed around as text,
     * never parsed here.
     */
    private String id;
    private String title;
    private String forumId;
    private String forumName;
    private String subforumName;
    private String prefix;
    private String authorId;
    private String authorName;
    private String authorDisplayName;
    private String displayUsername;
    private String lastPosterId;
    private String iconUrl;
    private String shortContent;
    private String postId;
    /**
     * The numeric counts and their display strings are separate fields. Nothing in this class
     * derives one from the other, so whoever sets a count must also set its display text.
     */
    private int replyCount;
    private int viewCount;
    private String displayReplyNumber;
    private String displayViewNumber;
    /**
     * Post time. getDateLine returns this same value, and its comment calls it seconds.
     */
    private long timeStamp;
    private String lastReplyTime;
    private boolean newPost;
    private boolean subscribe;
    private boolean closed;
    private boolean sticked;
    private boolean deleted;
    /**
     * Starts true, so a topic whose source never sets approval counts as approved.
     */
    private boolean approved = true;
    private boolean ann;
    private boolean redirect;
    /**
     * Starts true, so replying is allowed unless a source turns it off. The other rights below
     * start false.
     */
    private boolean canReply = true;
    private boolean canUpload;
    private boolean canReport;
    private boolean canMove;
    private boolean canMerge;
    private int thumbCount;
    /**
     * Read only through isThumbUp. The class has no getter for the raw value.
     */
    private int thumbType;
    private int jumpToposition;
    /**
     * Starts empty, but setPostDatas stores whatever list it is given, null included, so
     * getPostDatas can return null after that call.
     */
    private ArrayList<PostData> postDatas = new ArrayList<PostData>();
    /**
     * No setter in this class, so getSubforum returns null unless the field is filled elsewhere. A
     * Subforum is Serializable and travels with the topic.
     */
    private Subforum subforum;
    /**
     * Serialized along with the topic, because TapatalkForum is Serializable. The forum-name and
     * logo getters read through it and return null while it is unset.
     */
    private TapatalkForum tapatalkForum;
    /**
     * When non-empty, this takes precedence over the attached forum's id in getTapatalkForumId.
     */
    private String tapatalkForumId;
    /**
     * Feed-card state starts here: the feed kind, search keyword and tag label, read by card
     * binders.
     */
    private String feedType;
    private String keyword;
    private String tagDisplay;
    private String topicImgUrl;
    private boolean hasPhoto;
    private TopicPreviewInfoBean preview;
    /**
     * Starts empty and has no setter, so callers add replies through the list that getReplyList
     * returns.
     */
    private ArrayList<TopicReplyInfoBean> replyList = new ArrayList<TopicReplyInfoBean>();
    private int ttAuid;
    private String ttUserAvatar;
    private String followUserId;
    private String followUserAvatar;
    private boolean userCanFollow;
    private boolean userFollowed;
    /**
     * The card's index in its list. It is stored only and never checked against list bounds here.
     */
    private int cardPosition;
    /**
     * Card-kind flags are independent booleans. Nothing here stops several being true at once, so
     * readers decide which flag wins.
     */
    private boolean feedTopic;
    private boolean userFeedTopic;
    private boolean forumFeedTopic;
    private boolean searchTagCard;
    private boolean postSearchCard;
    private boolean subForumCard;
    private boolean profileCard;
    private boolean homeCard;
    private boolean homeUnreadTab;
    private boolean homeSubscribeTab;
    private boolean recommendTag;
    /**
     * Both spans are transient, so they are null after deserialization until a setter fills them
     * again.
     */
    private transient Spanned titleSpanned;
    private transient Spanned textSpanned;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getSubforumName() {
        return subforumName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public String getDisplayUsername() {
        return displayUsername;
    }

    public void setDisplayUsername(String displayUsername) {
        this.displayUsername = displayUsername;
    }

    public String getLastPosterId() {
        return lastPosterId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getDisplayReplyNumber() {
        return displayReplyNumber;
    }

    public void setDisplayReplyNumber(String displayReplyNumber) {
        this.displayReplyNumber = displayReplyNumber;
    }

    public String getDisplayViewNumber() {
        return displayViewNumber;
    }

    public void setDisplayViewNumber(String displayViewNumber) {
        this.displayViewNumber = displayViewNumber;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLastReplyTime() {
        return lastReplyTime;
    }

    public boolean getNewPost() {
        return newPost;
    }

    public void setNewPost(boolean newPost) {
        this.newPost = newPost;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isSticked() {
        return sticked;
    }

    public void setSticked(boolean sticked) {
        this.sticked = sticked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isAnn() {
        return ann;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public boolean isCanReply() {
        return canReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public boolean isCanUpload() {
        return canUpload;
    }

    public void setCanUpload(boolean canUpload) {
        this.canUpload = canUpload;
    }

    public boolean isCanReport() {
        return canReport;
    }

    public void setCanReport(boolean canReport) {
        this.canReport = canReport;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean isCanMerge() {
        return canMerge;
    }

    public void setCanMerge(boolean canMerge) {
        this.canMerge = canMerge;
    }

    public int getThumbCount() {
        return thumbCount;
    }

    public void setThumbCount(int thumbCount) {
        this.thumbCount = thumbCount;
    }

    public void setThumbType(int thumbType) {
        this.thumbType = thumbType;
    }

    public int getJumpToposition() {
        return jumpToposition;
    }

    public void setJumpToposition(int jumpToposition) {
        this.jumpToposition = jumpToposition;
    }

    public ArrayList<PostData> getPostDatas() {
        return postDatas;
    }

    public void setPostDatas(ArrayList<PostData> postDatas) {
        // The list is stored as given, not copied, so later changes by the caller show here.
        this.postDatas = postDatas;
    }

    public Subforum getSubforum() {
        return subforum;
    }

    public TapatalkForum getTapatalkForum() {
        return tapatalkForum;
    }

    public void setTapatalkForum(TapatalkForum tapatalkForum) {
        this.tapatalkForum = tapatalkForum;
    }

    public void setTapatalkForumId(String tapatalkForumId) {
        this.tapatalkForumId = tapatalkForumId;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getTagDisplay() {
        return tagDisplay;
    }

    public String getTopicImgUrl() {
        return topicImgUrl;
    }

    public void setTopicImgUrl(String topicImgUrl) {
        this.topicImgUrl = topicImgUrl;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public TopicPreviewInfoBean getPreview() {
        return preview;
    }

    public ArrayList<TopicReplyInfoBean> getReplyList() {
        return replyList;
    }

    public int getTtAuid() {
        return ttAuid;
    }

    public String getTtUserAvatar() {
        return ttUserAvatar;
    }

    public String getFollowUserId() {
        return followUserId;
    }

    public String getFollowUserAvatar() {
        return followUserAvatar;
    }

    public boolean isUserCanFollow() {
        return userCanFollow;
    }

    public boolean isUserFollowed() {
        return userFollowed;
    }

    public int getCardPosition() {
        return cardPosition;
    }

    public void setCardPosition(int cardPosition) {
        this.cardPosition = cardPosition;
    }

    public boolean isFeedTopic() {
        return feedTopic;
    }

    public void setFeedTopic(boolean feedTopic) {
        this.feedTopic = feedTopic;
    }

    public boolean isUserFeedTopic() {
        return userFeedTopic;
    }

    public void setUserFeedTopic(boolean userFeedTopic) {
        this.userFeedTopic = userFeedTopic;
    }

    public boolean isForumFeedTopic() {
        return forumFeedTopic;
    }

    public boolean isSearchTagCard() {
        return searchTagCard;
    }

    public void setSearchTagCard(boolean searchTagCard) {
        this.searchTagCard = searchTagCard;
    }

    public boolean isPostSearchCard() {
        return postSearchCard;
    }

    public boolean isSubForumCard() {
        return subForumCard;
    }

    public boolean isProfileCard() {
        return profileCard;
    }

    public boolean isHomeCard() {
        return homeCard;
    }

    public boolean isHomeUnreadTab() {
        return homeUnreadTab;
    }

    public boolean isHomeSubscribeTab() {
        return homeSubscribeTab;
    }

    /** Marks the topic as a card of a subforum's list (the card shows its prefix). */
    public void setSubForumCard(boolean subForumCard) {
        this.subForumCard = subForumCard;
    }

    /** Marks the topic as a card of the home's unread list (read cards may leave the list). */
    public void setHomeUnreadTab(boolean homeUnreadTab) {
        this.homeUnreadTab = homeUnreadTab;
    }

    /** Marks the topic as a card of the home's subscribed list (unsubscribed cards leave it). */
    public void setHomeSubscribeTab(boolean homeSubscribeTab) {
        this.homeSubscribeTab = homeSubscribeTab;
    }

    public boolean isRecommendTag() {
        return recommendTag;
    }

    /** The time of the topic's post in seconds, as the timeline of the history groups it. */
    public long getDateLine() {
        // Returns timeStamp unchanged. No unit conversion happens here, so the seconds claim
        // depends on whoever set the stamp.
        return timeStamp;
    }

    /** The user has given the topic a thumb up (thumb type 1). */
    public boolean isThumbUp() {
        // Any other thumbType, including the default 0, reads as no thumb up. For example,
        // thumbType 2 gives false.
        return thumbType == 1;
    }

    /** The id of the followed forum the topic belongs to: as set, else its forum's. */
    public String getTapatalkForumId() {
        // An explicit id wins. For example, with tapatalkForumId "12" this returns "12" whatever
        // forum is attached.
        if (tapatalkForumId != null && tapatalkForumId.length() > 0) {
            return tapatalkForumId;
        }
        // With the field null or empty and a forum of id 7 attached, the result is "7". With no
        // forum id either, the field itself comes back, so the result may be null or "".
        return tapatalkForum != null && tapatalkForum.getId() != null ? String.valueOf(tapatalkForum.getId()) : tapatalkForumId;
    }

    public String getTapatalkForumName() {
        // Null when no forum is attached. Otherwise it is the forum's name, which may itself be
        // null or "".
        return tapatalkForum != null ? tapatalkForum.getName() : null;
    }

    public String getForumLogoUrl() {
        // Null when no forum is attached. Otherwise it is the forum's icon url, which the
        // directory reader sets to "" when absent.
        return tapatalkForum != null ? tapatalkForum.getIconUrl() : null;
    }

    public Spanned getTitleSpanned() {
        // Null until set, and again after deserialization. Callers rebuild it from the title
        // before display.
        return titleSpanned;
    }

    public void setTitleSpanned(Spanned titleSpanned) {
        this.titleSpanned = titleSpanned;
    }

    public Spanned getTextSpanned() {
        // Like the title span, this is null until set and is lost when the topic is serialized.
        return textSpanned;
    }

    public void setTextSpanned(Spanned textSpanned) {
        this.textSpanned = textSpanned;
    }
}
