/*
 * Holds one post's data for display and implements PostContentHost for the rendering code. Its
 * string fields are plain accessors. Its collections gather render-time results: parsed BB
 * elements, finished images, links still to parse, card views, and card info keyed by string.
 * Every collection except bbElements and needParsingLinkList is created eagerly and returned live,
 * so callers modify this bean's own instances. needParsingLinkList starts null; the first call
 * adopts the caller's set, and later calls merge into it.
 */
package com.syledor.tapatalkpro.bean;

import android.widget.LinearLayout;

import com.syledor.tapatalkpro.ui.UniversalCardView;
import com.syledor.tapatalkpro.util.BBcodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PostContentBean implements PostContentHost {
	private String title;
	private String subtitle;
	private String postId;
	private String authorName = null;
	private String forumName = null;
	private String topicId;
	private String forumId;
	private String authorAvatar = null;
	private String replyCount = null;
	private String postDate = null;
	private String sortOrder = null;
	private String imageUrl = null;
	private String sourceUrl = null;
	private String status = null;
	private String content = null;
	private String signature = null;
	private String pageNumber = null;
	private String lastUpdate = null;
	private String lastPoster = null;

	/**
	 * Created eagerly; addInterestTag still recreates the list if it is null.
	 */
	private ArrayList<InterestTag> interestTags = new ArrayList<InterestTag>();
	private LinearLayout contentLayout;
	private List<BBcodeUtil.BBElement> bbElements = null;
	/**
	 * Public, and the same list is returned by getImageBeansFinished, so both paths see the same
	 * entries.
	 */
	public ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();
	/**
	 * Stays null until setNeedParsingLinkList is given a set, so getNeedParsingLinkList can return
	 * null.
	 */
	private Set<String> needParsingLinkList;
	private ArrayList<UniversalCardView> universalCardViews = new ArrayList<UniversalCardView>();
	/**
	 * Returned directly by getUniversalCardsMap, so card info is added through the map that the
	 * getter returns.
	 */
	private HashMap<String, UniversalCardInfo> universalCardsMap = new HashMap<String, UniversalCardInfo>();

	public final String getTitle() {
		return title;
	}

	public final void setContentLayout(LinearLayout contentLayout) {
		this.contentLayout = contentLayout;
	}

	public final void addInterestTag(InterestTag tag) {
		if (interestTags == null)
			interestTags = new ArrayList<InterestTag>();
		this.interestTags.add(tag);
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setBbElements(List<BBcodeUtil.BBElement> bbElements) {
		this.bbElements = bbElements;
	}

	public final void addImageBeanToFinished(ImageBean imageBean) {
		// Neither ImageBean nor ItemBean overrides equals, so contains matches only the same
		// instance; two beans with the same URL are both kept.
		if (!imageBeans.contains(imageBean))
			this.imageBeans.add(imageBean);
	}

	public final void addUniversalCardViews(UniversalCardView view) {
		// Views are appended without a duplicate check, unlike addImageBeanToFinished.
		this.universalCardViews.add(view);
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public final String getTopicId() {
		return topicId;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final String getForumName() {
		return forumName;
	}

	public final void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public final String getContent() {
		return content;
	}

	public final void setLastPoster(String lastPoster) {
		this.lastPoster = lastPoster;
	}

	public final String getAuthorName() {
		return authorName;
	}

	public final void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public final List<BBcodeUtil.BBElement> getBbElements() {
		return bbElements;
	}

	public final void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public final String getForumId() {
		return forumId;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

    /**
     * Returns the live list, so additions by callers change this post's tags.
     */
    public final ArrayList<InterestTag> getInterestTags() {
        return interestTags;
    }

	public final void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public final List<UniversalCardView> getUniversalCardViews() {
		return universalCardViews;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final void setPostId(String postId) {
		this.postId = postId;
	}

	public final void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public final void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}


	public final void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public final void setForumId(String forumId) {
		this.forumId = forumId;
	}

	@Override
	public LinearLayout getContentLayout() {
		return contentLayout;
	}

	@Override
	public ArrayList<ImageBean> getImageBeansFinished() {
		return imageBeans;
	}

	@Override
	public void setNeedParsingLinkList(Set<String> needParsingLinkList) {
		// The first call stores the caller's set by reference, even if it is null. After that,
		// addAll writes into that same set, so it must be mutable. For example, passing {a} and
		// then {b} leaves the caller's first set holding {a, b}.
		if (this.needParsingLinkList == null) {
			this.needParsingLinkList = needParsingLinkList;
		} else if (needParsingLinkList != null) {
			this.needParsingLinkList.addAll(needParsingLinkList);
		}
	}

	@Override
	public Set<String> getNeedParsingLinkList() {
		return needParsingLinkList;
	}

    @Override public Map<String, UniversalCardInfo> getUniversalCardsMap() {
        return universalCardsMap;
    }

	/**
	 * Always false, because this bean has no deleted state.
	 */
	@Override public boolean isDeleted() {
		return false;
	}

}
