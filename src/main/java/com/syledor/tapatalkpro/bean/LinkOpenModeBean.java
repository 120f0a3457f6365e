/*
 * Mutable carrier for one incoming link. The constructor records the URL that arrived, and callers
 * then fill in the parsed target (forum, subforum, topic, post, message, chat, user and paging
 * ids), how it should be opened, and flags such as login and scheme handling. No setter validates
 * or cross-checks its input, so each field holds exactly what was last set. toString dumps most
 * fields as one line of text.
 */
package com.syledor.tapatalkpro.bean;

public final class LinkOpenModeBean {
    /**
     * Defaults to 0 until setOpenMode is called; this class attaches no meaning to the values.
     */
    private int openMode = 0;
    /**
     * All id fields are strings that start as null, so an id that was never set reads back as null
     * rather than an empty string.
     */
    private String tapatalkForumId, comingUrl, openLinkUrl, siteUrl, subforumId, topicId,
            postId, pmId, cid, blogid,
            forumUserId, taptalkUserId, chatRoomId;
    /**
     * The boolean flags default to false, so a bean read before parsing claims neither in-app
     * opening, a login need nor scheme handling.
     */
    private boolean openInApp;
    private boolean needLogin, schemeHandled;
    private String shareType;
    private String location;
    private String extraInfo;
    /**
     * The paging fields read 0 when never set.
     */
    private int page, perPage, backTo;
    private String channel;
    private boolean isTapatalkScheme;

    /**
     * Only comingUrl is set here; every other field starts as null, false or 0.
     */
    public LinkOpenModeBean(String comingUrl) {
        this.comingUrl = comingUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getSubforumId() {
        return subforumId;
    }

    public void setSubforumId(String subforumId) {
        this.subforumId = subforumId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPmId() {
        return pmId;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public String getBlogid() {
        return blogid;
    }

    public void setBlogid(String blogid) {
        this.blogid = blogid;
    }

    public String getTaptalkUserId() {
        return taptalkUserId;
    }

    public void setTaptalkUserId(String taptalkUserId) {
        this.taptalkUserId = taptalkUserId;
    }

    public String getForumUserId() {
        return forumUserId;
    }

    public void setForumUserId(String forumUserId) {
        this.forumUserId = forumUserId;
    }

    public String getOpenLinkUrl() {
        return openLinkUrl;
    }

    public void setOpenLinkUrl(String openLinkUrl) {
        this.openLinkUrl = openLinkUrl;
    }

    public String getTapatalkForumId() {
        return tapatalkForumId;
    }

    public void setTapatalkForumId(String tapatalkForumId) {
        this.tapatalkForumId = tapatalkForumId;
    }

    public boolean isOpenInApp() {
        return openInApp;
    }

    public void setOpenInApp(boolean openInApp) {
        this.openInApp = openInApp;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public String getComingUrl() {
        return comingUrl;
    }

    public void setComingUrl(String comingUrl) {
        this.comingUrl = comingUrl;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isSchemeHandled() {
        return schemeHandled;
    }

    public void setSchemeHandled(boolean schemeHandled) {
        this.schemeHandled = schemeHandled;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setBackTo(int backTo) {
        this.backTo = backTo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getBackTo() {
        return backTo;
    }

    /**
     * Prints channel first and labels openMode as mOpenMode. page, perPage and backTo are wrapped
     * in quotes even though they are ints. openInApp, needLogin, schemeHandled and extraInfo are
     * left out, and null fields print as the text null.
     */
    @Override
    public String toString() {
        return "LinkOpenModeBean{" +
                "channel='" + channel + '\'' +
                ", mOpenMode=" + openMode +
                ", tapatalkForumId='" + tapatalkForumId + '\'' +
                ", comingUrl='" + comingUrl + '\'' +
                ", openLinkUrl='" + openLinkUrl + '\'' +
                ", siteUrl='" + siteUrl + '\'' +
                ", subforumId='" + subforumId + '\'' +
                ", topicId='" + topicId + '\'' +
                ", postId='" + postId + '\'' +
                ", pmId='" + pmId + '\'' +
                ", cid='" + cid + '\'' +
                ", blogid='" + blogid + '\'' +
                ", forumUserId='" + forumUserId + '\'' +
                ", taptalkUserId='" + taptalkUserId + '\'' +
                ", chatRoomId='" + chatRoomId + '\'' +
                ", shareType='" + shareType + '\'' +
                ", location='" + location + '\'' +
                ", page='" + page + '\'' +
                ", perPage='" + perPage + '\'' +
                ", backTo='" + backTo + '\'' +
                ", isTapatalkScheme=" + isTapatalkScheme +
                '}';
    }
}
