/*
 * Holds the data for one entry of a blog or feed list: the forum it belongs to, the post text and
 * preview, the author, the category, follow state, and flags that say which card or screen variant
 * shows it. Most members are plain accessors. The parts that need care are the custom Java
 * serialization pair, the Parcel constructor, equality by blogId alone, and the two openBlog
 * methods. writeObject and readObject stream the fields in one fixed order, split into independent
 * try groups, so the two methods must always be changed together. openBlog turns the item into an
 * Intent for BlogActivity, using either a forum passed in or one looked up by tapatalkForumId.
 */
package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.text.Spanned;

import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.home.blog.BlogActivity;
import com.syledor.tapatalkpro.util.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialized only through the writeObject/readObject pair below, which never call
 * defaultWriteObject or defaultReadObject, so only the fields those methods name are persisted.
 */
public class BlogListItem implements Serializable {

	/**
	 * Deserialization compares this value with the one in the stream, and a mismatch throws
	 * InvalidClassException before readObject runs, so changing it makes every previously stored
	 * item unreadable.
	 */
	private static final long serialVersionUID = -5938753979144255184L;
	/**
	 * The "" initializers apply only to objects built by a constructor; a deserialized item holds
	 * exactly what was written for these fields, which may be null.
	 */
	private String feedType = "";
	private String tapatalkForumId = "";
	private String forumLogo = "";
	private String forumName = "";
	private String content = "";
	private String blogId = "";
	private String blogTitle = null;
	private String timeStamp = null;
	private String previewImage = null;
	private String preview = null;
	private String password = null;
	private String status = null;
	/**
	 * Kept separately from the int commentNumber; setting one leaves the other unchanged.
	 */
	private String commentCount = null;
	private String avatar = null;
	private String userId = null;
	private String userName = null;
	private String next = null;
	private String categoryId = null;
	private String categoryName = null;
	private String categoryCount = null;
	private String categoryParent = null;
	private boolean isCatagory = false;
	private boolean isSelected = false;
	private String forumVersion = "";
	private String sharedLink;
	private String cmsUrl = "";
	private String blogName = "";
    private String tag = "";
    private String tagDisplay = "";
    /**
     * Not written by writeObject, so a deserialized item has null here.
     */
    private String trackEventName;
	private boolean forumFollowed = false;
	private boolean forumCanFollow = false;
	private boolean userFollowed = false;
	private boolean userCanFollow = false;
    private boolean isRecommendTag = false;

	private int commentNumber = 0;
	private int likeNumber = 0;
	/**
	 * Written as a boxed Long object rather than with writeLong, and read back the same way; both
	 * sides must keep using the object form.
	 */
	private long dateline;
    private int auid = 0;
    private String ttUserName = "";
    private String ttUserAvatar = "";

	/**
	 * Not serialized, so it is null after deserialization; openBlog(Activity, boolean) does its
	 * own forum lookup instead of reading this field.
	 */
	private TapatalkForum mTapatalkForum;
	/**
	 * A new item starts at 104, but a deserialized item whose stream lacks the card-type group has
	 * 0 here, which getCardType maps back to 104.
	 */
	private int mCardType = 104;

    /**
     * These flags are left out of writeObject, as are headerTitle, the isHomeCard group,
     * cardPosition and hasPhoto, so they come back false, null or 0 after deserialization.
     */
    private boolean isFeedTopic;
    private boolean isSubscrib;
    private boolean isSubForumCard;
    private boolean isUserFeedTopic;
    private boolean isForumFeedTopic;
    private boolean isSubforumEvent;
	private Spanned headerTitle = null;

    private boolean isHomeCard = false;
    private boolean isSearchTagCard = false;
    private boolean isObSearchCard = false;
    private boolean isPostSearchCard = false;
	private boolean isHomeUnreadTab = false;
    private boolean isHomeSubscribeTab = false;
    private boolean isProfileCard = false;

	private int cardPosition = 0;

	/**
	 * Serialized alone in its own try group, between the ttUser group and the card-type group.
	 */
	private String keyword;
    private boolean hasPhoto = false;

    /**
     * Written as an object together with mCardType, so its type must be serializable for this item
     * to round-trip.
     */
    private TopicPreviewInfoBean previewInfoBean;

	public BlogListItem() {
	}

	/**
	 * Reads only the 16 string fields from blogId through categoryParent, in this exact order, so
	 * whatever wrote the Parcel must write the same strings in the same order. Because this is a
	 * constructor, every other field keeps its declared initializer, for example mCardType stays
	 * 104.
	 */
	protected BlogListItem(Parcel in) {
		blogId = in.readString();
		blogTitle = in.readString();
		timeStamp = in.readString();
		previewImage = in.readString();
		preview = in.readString();
		password = in.readString();
		status = in.readString();
		commentCount = in.readString();
		avatar = in.readString();
		userId = in.readString();
		userName = in.readString();
		next = in.readString();
		categoryId = in.readString();
		categoryName = in.readString();
		categoryCount = in.readString();
		categoryParent = in.readString();
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagDisplay() {
		return tagDisplay;
	}

	public void setTagDisplay(String tagDisplay) {
		this.tagDisplay = tagDisplay;
	}

    public int getAuid() {
        return auid;
    }

    public void setAuid(int auid) {
        this.auid = auid;
    }

    public String getTtUserName() {
        return ttUserName;
    }

    public void setTtUserName(String ttUserName) {
        this.ttUserName = ttUserName;
    }

    public String getTtUserAvatar() {
        return ttUserAvatar;
    }

    public void setTtUserAvatar(String ttUserAvatar) {
        this.ttUserAvatar = ttUserAvatar;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getCardPosition() {
		return cardPosition;
	}

	public void setCardPosition(int cardPosition) {
		this.cardPosition = cardPosition;
	}

	public boolean isHomeUnreadTab() {
		return isHomeUnreadTab;
	}

	public void setHomeUnreadTab(boolean isHomeUnreadTab) {
		this.isHomeUnreadTab = isHomeUnreadTab;
	}

    public boolean isHomeSubscribeTab() {
        return isHomeSubscribeTab;
    }

    public void setHomeSubscribeTab(boolean homeSubscribeTab) {
        isHomeSubscribeTab = homeSubscribeTab;
    }

    public boolean isPostSearchCard() {
        return isPostSearchCard;
    }

    public void setPostSearchCard(boolean postSearchCard) {
        isPostSearchCard = postSearchCard;
    }

    public boolean isProfileCard() {
        return isProfileCard;
    }

    public void setProfileCard(boolean profileCard) {
        isProfileCard = profileCard;
    }

    public boolean isObSearchCard() {
        return isObSearchCard;
    }

    public void setObSearchCard(boolean obSearchCard) {
        isObSearchCard = obSearchCard;
    }

    public String getTrackEventName() {
        return trackEventName;
    }

    public void setTrackEventName(String trackEventName) {
        this.trackEventName = trackEventName;
    }

    public boolean isSearchTagCard() {
		return isSearchTagCard;
	}

	public void setSearchTagCard(boolean isSearchTagCard) {
		this.isSearchTagCard = isSearchTagCard;
	}

	public boolean isHomeCard() {
		return isHomeCard;
	}

	public void setHomeCard(boolean isHomeCard) {
		this.isHomeCard = isHomeCard;
	}

	public Spanned getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTitle(Spanned headerTitle) {
		this.headerTitle = headerTitle;
	}

	public int getCardType() {
		// 0 means no card type was set; fall back to the default type
		return mCardType == 0 ? 104 : mCardType;
	}

	public void setCardType(int cardType) {
		mCardType = cardType;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public int getLikeNumber() {
		return likeNumber;
	}

	public void setLikeNumber(int likeNumber) {
		this.likeNumber = likeNumber;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}

	public boolean isSubforumEvent() {
		return isSubforumEvent;
	}

	public void setSubforumEvent(boolean isSubforumEvent) {
		this.isSubforumEvent = isSubforumEvent;
	}

	public boolean isSubForumCard() {
		return isSubForumCard;
	}

	public void setSubForumCard(boolean isSubForumCard) {
		this.isSubForumCard = isSubForumCard;
	}

	public boolean isUserFeedTopic() {
		return isUserFeedTopic;
	}

	public void setUserFeedTopic(boolean isUserFeedTopic) {
		this.isUserFeedTopic = isUserFeedTopic;
	}

	public boolean isForumFeedTopic() {
		return isForumFeedTopic;
	}

	public void setForumFeedTopic(boolean isForumFeedTopic) {
		this.isForumFeedTopic = isForumFeedTopic;
	}

	public boolean isFeedTopic() {
		return isFeedTopic;
	}

	public void setFeedTopic(boolean isFeedTopic) {
		this.isFeedTopic = isFeedTopic;
	}

	public boolean isSubscrib() {
		return isSubscrib;
	}

	public void setSubscrib(boolean isSubscrib) {
		this.isSubscrib = isSubscrib;
	}

	public boolean isForumFollowed() {
		return forumFollowed;
	}

	public void setForumFollowed(boolean forumFollowed) {
		this.forumFollowed = forumFollowed;
	}

	public boolean isForumCanFollow() {
		return forumCanFollow;
	}

	public void setForumCanFollow(boolean forumCanFollow) {
		this.forumCanFollow = forumCanFollow;
	}

	public boolean isUserFollowed() {
		return userFollowed;
	}

	public void setUserFollowed(boolean userFollowed) {
		this.userFollowed = userFollowed;
	}

	public boolean isUserCanFollow() {
		return userCanFollow;
	}

	public void setUserCanFollow(boolean userCanFollow) {
		this.userCanFollow = userCanFollow;
	}

	public String getCmsUrl() {
		return cmsUrl;
	}

	public void setCmsUrl(String cmsUrl) {
		this.cmsUrl = cmsUrl;
	}

	public String getForumVersion() {
		return forumVersion;
	}

	public void setForumVersion(String forumVersion) {
		this.forumVersion = forumVersion;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getForumLogo() {
		return forumLogo;
	}

	public void setForumLogo(String forumLogo) {
		this.forumLogo = forumLogo;
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryCount() {
		return categoryCount;
	}

	public void setCategoryCount(String categoryCount) {
		this.categoryCount = categoryCount;
	}

	public String getCategoryParent() {
		return categoryParent;
	}

	public void setCategoryParent(String categoryParent) {
		this.categoryParent = categoryParent;
	}

	public boolean isCatagory() {
		return isCatagory;
	}

	public void setIsCatagory(boolean isCatagory) {
		this.isCatagory = isCatagory;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getTapatalkForumId() {
		return tapatalkForumId;
	}

	public void setTapatalkForumId(String tapatalkForumId) {
		this.tapatalkForumId = tapatalkForumId;
	}

	public String getSharedLink() {
		return sharedLink;
	}

	public void setSharedLink(String shareLink) {
		this.sharedLink = shareLink;
	}

	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public String getBlogName() {
		return blogName;
	}

	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	public TapatalkForum getTapatalkForum() {
		return mTapatalkForum;
	}

	public void setTapatalkForum(TapatalkForum tapatalkForum) {
		this.mTapatalkForum = tapatalkForum;
	}

	public boolean isRecommendTag() {
		return isRecommendTag;
	}

	public void setIsRecommendTag(boolean isRecommendTag) {
		this.isRecommendTag = isRecommendTag;
	}

    public TopicPreviewInfoBean getPreviewInfoBean() {
        return previewInfoBean;
    }

    public void setPreviewInfoBean(TopicPreviewInfoBean previewInfoBean) {
        this.previewInfoBean = previewInfoBean;
    }

    /**
     * Restores fields in the exact order writeObject wrote them. Each try group fails on its own:
     * if a read throws, for instance because the stream ends early or holds another type, the rest
     * of that group is skipped and its unread fields keep Java defaults (null, false, 0, not the
     * declared initializers). The next group then reads on from the current stream position.
     */
    private void readObject(ObjectInputStream in)
		    throws IOException, ClassNotFoundException{
		try{
			feedType = (String) in.readObject();
			tapatalkForumId = (String) in.readObject();
			forumLogo = (String)in.readObject();
			forumName = (String)in.readObject();
			content = (String)in.readObject();
			blogId = (String)in.readObject();
			blogTitle = (String)in.readObject();
			timeStamp = (String)in.readObject();
			previewImage = (String)in.readObject();
			preview = (String)in.readObject();
			password = (String)in.readObject();
			status = (String)in.readObject();
			commentCount = (String)in.readObject();
			avatar = (String)in.readObject();
			userId = (String)in.readObject();
			userName = (String)in.readObject();
			next = (String)in.readObject();
			categoryId = (String)in.readObject();
			categoryName = (String)in.readObject();
			categoryCount = (String)in.readObject();
			categoryParent = (String)in.readObject();
			// Booleans were written as primitives, so they must be read with readBoolean; using
			// readObject here would throw and misalign every later read in the group.
			isCatagory =  in.readBoolean();
			isSelected =  in.readBoolean();
			forumVersion = (String) in.readObject();
			sharedLink = (String) in.readObject();
			cmsUrl= (String) in.readObject();
			blogName = (String) in.readObject();
            tag = (String) in.readObject();
			tagDisplay = (String) in.readObject();
			forumFollowed = in.readBoolean();
			forumCanFollow = in.readBoolean();
			userFollowed = in.readBoolean();
			userCanFollow = in.readBoolean();
			isRecommendTag = in.readBoolean();
		}catch (Exception e){

		}
		// Primitive ints matching writeInt; if they fail, both counts stay 0.
		try{
			commentNumber = in.readInt();
			likeNumber = in.readInt();
		}catch (Exception e){

		}

		try{
			// Cast to Long and unboxed, matching the boxed write in writeObject; on failure
			// dateline stays 0.
			dateline = (Long) in.readObject();
		}catch (Exception e){

		}

        // auid and the two ttUser strings form one group, so if the int read fails, both strings
        // are skipped as well.
        try {
            auid = in.readInt();
            ttUserName = (String)in.readObject();
            ttUserAvatar = (String)in.readObject();
        }catch (Exception e){}

		try{
			keyword = (String) in.readObject();
		}catch (Exception e){

		}

		// mCardType and previewInfoBean share a group. If the int read fails, previewInfoBean is
		// not read either and mCardType stays 0, which getCardType reports as 104.
		try{
            mCardType = in.readInt();
			previewInfoBean = (TopicPreviewInfoBean)in.readObject();
		}catch (Exception e){

		}
	}

	/**
	 * Writes the same groups in the same order that readObject reads them. An exception inside a
	 * group is caught, ending that group early, and writing resumes with the next group.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
		try{
			out.writeObject(feedType);
			out.writeObject(tapatalkForumId);
			out.writeObject(forumLogo);
			out.writeObject(forumName);
			out.writeObject(content);
			out.writeObject(blogId);
			out.writeObject(blogTitle);
			out.writeObject(timeStamp);
			out.writeObject(previewImage);
			out.writeObject(preview);
			out.writeObject(password);
			out.writeObject(status);
			out.writeObject(commentCount);
			out.writeObject(avatar);
			out.writeObject(userId);
			out.writeObject(userName);
			out.writeObject(next);
			out.writeObject(categoryId);
			out.writeObject(categoryName);
			out.writeObject(categoryCount);
			out.writeObject(categoryParent);
			// Booleans and ints go out as primitives, while strings and dateline go out as
			// objects; readObject must use the matching read call for each, or later reads shift.
			out.writeBoolean(isCatagory);
			out.writeBoolean(isSelected);
			out.writeObject(forumVersion);
			out.writeObject(sharedLink);
			out.writeObject(cmsUrl);
			out.writeObject(blogName);
			out.writeObject(tag);
			out.writeObject(tagDisplay);
			out.writeBoolean(forumFollowed);
			out.writeBoolean(forumCanFollow);
			out.writeBoolean(userFollowed);
			out.writeBoolean(userCanFollow);
            out.writeBoolean(isRecommendTag);
		}catch (Exception e){
		}

		try{
			out.writeInt(commentNumber);
			out.writeInt(likeNumber);

		}catch (Exception e){
		}
		try{
			// The long is autoboxed to Long here, which is why readObject casts to Long.
			out.writeObject(dateline);
		}catch (Exception e){
		}

        try{
            out.writeInt(auid);
            out.writeObject(ttUserName);
            out.writeObject(ttUserAvatar);
        }catch (Exception e){}

		try{
			out.writeObject(keyword);
		}catch (Exception e){
		}

		try{
			out.writeInt(mCardType);
			out.writeObject(previewInfoBean);
		}catch (Exception e){
		}
	}

	@Override
    public boolean equals(Object o) {
		// Identity is blogId alone. Two items with blogId "12" are equal even if their forum,
		// title or card type differ, and two items with null blogId are also equal.
		boolean result = true;
		if (this == o) return true;
		if(!(o instanceof  BlogListItem)) return false;
		BlogListItem title = (BlogListItem)o;

		if (blogId != null ? !blogId.equals(title.getBlogId()) : title.getBlogId() != null) result = false;
		return result;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null blogId hashes to 0, otherwise the string's hash is used,
		// so equal items land in the same HashMap or HashSet bucket.
		return blogId != null ? blogId.hashCode() : 0;
	}

	/**
	 * Puts the caller's forum object into the "tapatalkforum" extra unchanged, and passes an empty
	 * string as getOrigin's second argument where the other overload passes "blogList".
	 */
	public void openBlog(Activity activity, TapatalkForum tapatalkForum, boolean showResultByType) {
        Intent i = new Intent();
        i.setClass(activity, BlogActivity.class);
        i.putExtra("blogId", getBlogId());
        i.putExtra("blogTitle", getBlogTitle());
        // The item's avatar field travels under the key "blogAvatar", and "fid" below carries
        // tapatalkForumId.
        i.putExtra("blogAvatar", getAvatar());
        i.putExtra("tapatalkforum", tapatalkForum);
        // Set to true by both overloads.
        i.putExtra("need_get_config", true);
        i.putExtra("fid", getTapatalkForumId());
        i.putExtra("origin", StringUtils.getOrigin(showResultByType,""));
        activity.startActivity(i);
		// Called after startActivity in both overloads, keeping the same order.
		StringUtils.onActivityOpened(activity);
    }

	/**
	 * Creates a new ForumLoader and looks up the forum by tapatalkForumId on every call, then
	 * sends whatever getForumById returns as the "tapatalkforum" extra.
	 */
	public void openBlog(Activity activity, boolean showResultByType)
	{
		ForumLoader forumLoader = new ForumLoader();
		TapatalkForum tapatalkForum = forumLoader.getForumById(activity, getTapatalkForumId());
		Intent i = new Intent();
		i.setClass(activity, BlogActivity.class);
		i.putExtra("origin", StringUtils.getOrigin(showResultByType, "blogList"));
		i.putExtra("blogId", getBlogId());
		i.putExtra("blogTitle", getBlogTitle());
		i.putExtra("blogAvatar", getAvatar());
		i.putExtra("tapatalkforum", tapatalkForum);
		i.putExtra("need_get_config", true);
		i.putExtra("fid", getTapatalkForumId());
		activity.startActivity(i);
		StringUtils.onActivityOpened(activity);
	}
}
