/*
 * Describes one notification entry, covering forum, post, author, chat and display data, and
 * controls its own Java serialization. writeObject emits a fixed sequence of values in six try
 * blocks, and readObject reads them back in that same sequence, so the two methods must change
 * together and in step. Fields left out of both come back as 0, false or null after a round trip:
 * chatMsgTime, chatReadTime, isNewItem and contentSpanned. The getters for userList,
 * displayItemList and subForumName repair missing values on read, and the string constants and
 * type arrays name the notification types; isSupportByo checks notificationType against one of
 * them.
 */
package com.syledor.tapatalkpro.bean;

import android.text.Spanned;

import com.braunster.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.util.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class NotificationData implements Serializable {
    /**
     * Stream identifier checked on read; it must stay fixed for stored instances to deserialize.
     */
    private static final long serialVersionUID = -4887986366218833351L;
    /**
     * The "" and other initial values here apply only to objects built with new. Deserialization
     * skips field initializers, so any value readObject fails to read stays null, 0 or false
     * instead.
     */
    private String forumIconUrl = "";
    private int unreadPostNumber = 0;
    private String title = "";
    private int time = 0;
    private String forumName = "";
    private String subForumName = "";
    private String notificationType = "";
    private String content = "";
    private boolean isUnread = false;
    private String forumId = "";
    private String subForumId = "";
    /**
     * Starts at 1 rather than 0, as does authorCount.
     */
    private int group = 1;
    private String id = "";
    private String postId = "";
    private String lastAuthorName = "";
    private String lastAuthorAvtar = "";
    private String lastAuthorId = "";
    private String feedId = "";
    private String notificationImageUrl = "";
    private int authorCount = 1;
    private boolean showBadgeNumber = false;
    private ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
    private String msg = "";
    /**
     * chatThumbnail, ttChaticonUrl and bThread have no initializer, so they are null until set,
     * even on a freshly constructed object.
     */
    private String chatThumbnail;
    private boolean muteStatus;
    private String ttChaticonUrl;
    private BThread bThread;
    private String chatMsgId = "";
    private int chatMsgType = 0;
    /**
     * Not written by writeObject, so it is 0 after deserialization, like chatReadTime.
     */
    private long chatMsgTime = 0;
    private TapatalkForum tapatalkForum;
    /**
     * Not serialized; reads as false after deserialization.
     */
    private boolean isNewItem = false;
    private long chatReadTime = 0;
    private String userName = "";
    /**
     * Not serialized, so a deserialized copy holds null here whatever the original had.
     */
    private Spanned contentSpanned = null;
    private ArrayList<SubforumDisplayItemBean> displayItemList = new ArrayList<SubforumDisplayItemBean>();
    private String displayAuthorName = "";
    
    /**
     * Reads values in exactly the order writeObject wrote them, using matching primitive or object
     * calls; reordering either side shifts every later value and makes the casts fail. Each try
     * block swallows its exception, so a failure skips only the rest of that block and leaves
     * those fields at null, 0 or false. The next block then reads from wherever the stream stands.
     * Example: a stream ending after chatMsgId throws in every later block, so tapatalkForum,
     * displayAuthorName, chatThumbnail, muteStatus, userName and chatMsgType all keep their JVM
     * defaults.
     */
    private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
        try {
            forumIconUrl = (String) aInputStream.readObject();
            unreadPostNumber = (int) aInputStream.readInt();
            title = (String) aInputStream.readObject();
            time = (int) aInputStream.readInt();
            forumName = (String) aInputStream.readObject();
            subForumName = (String) aInputStream.readObject();
            notificationType = (String) aInputStream.readObject();
            content = (String) aInputStream.readObject();
            isUnread = (boolean) aInputStream.readBoolean();
            forumId = (String) aInputStream.readObject();
            subForumId = (String) aInputStream.readObject();
            group = (int) aInputStream.readInt();
            id = (String) aInputStream.readObject();
            postId = (String) aInputStream.readObject();
            lastAuthorName = (String) aInputStream.readObject();
            lastAuthorAvtar = (String) aInputStream.readObject();
            lastAuthorId = (String) aInputStream.readObject();
            feedId = (String) aInputStream.readObject();
            notificationImageUrl = (String) aInputStream.readObject();
            authorCount = (int) aInputStream.readInt();
            showBadgeNumber = (boolean) aInputStream.readBoolean();
            // Unchecked cast: the element type is not verified here, so a list holding other
            // objects fails only later, when an element is used.
            userList = (ArrayList<UserInfo>) aInputStream.readObject();
            msg = (String) aInputStream.readObject();
            ttChaticonUrl = (String) aInputStream.readObject();
            displayItemList = (ArrayList<SubforumDisplayItemBean>) aInputStream.readObject();
            bThread = (BThread) aInputStream.readObject();
            chatMsgId = (String) aInputStream.readObject();
        } catch (Exception e) {}
        
        // Later values are read in separate blocks, so one failing does not stop the attempt at
        // the following ones.
        try {
            tapatalkForum = (TapatalkForum) aInputStream.readObject();
            displayAuthorName = (String) aInputStream.readObject();
        } catch (Exception e) {}
        
        try {
            chatThumbnail =  (String) aInputStream.readObject();
        } catch (Exception e) {}
        
        // Read as an object because writeObject boxes the boolean into a Boolean; switching only
        // one side to readBoolean or writeBoolean breaks the pairing.
        try {
            muteStatus =  (Boolean) aInputStream.readObject();
        } catch (Exception e) {}
        
        try {
            userName = (String)aInputStream.readObject();
        } catch (Exception e) {}
        
        // Read with readInt to match the writeInt on the output side; it is the last value in the
        // stream.
        try {
            chatMsgType = aInputStream.readInt();
        } catch (Exception e) {}
    }


    /**
     * Writes only these explicit values, since defaultWriteObject is not called. A field added to
     * the class is therefore not stored unless it is written here and read at the same position in
     * readObject. Each block catches and ignores its own exception, and writing then carries on
     * with the next block.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        try {
            aOutputStream.writeObject(forumIconUrl);
            aOutputStream.writeInt(unreadPostNumber);
            aOutputStream.writeObject(title);
            aOutputStream.writeInt(time);
            aOutputStream.writeObject(forumName);
            aOutputStream.writeObject(subForumName);
            aOutputStream.writeObject(notificationType);
            aOutputStream.writeObject(content);
            aOutputStream.writeBoolean(isUnread);
            aOutputStream.writeObject(forumId);
            aOutputStream.writeObject(subForumId);
            aOutputStream.writeInt(group);
            aOutputStream.writeObject(id);
            aOutputStream.writeObject(postId);
            aOutputStream.writeObject(lastAuthorName);
            aOutputStream.writeObject(lastAuthorAvtar);
            aOutputStream.writeObject(lastAuthorId);
            aOutputStream.writeObject(feedId);
            aOutputStream.writeObject(notificationImageUrl);
            aOutputStream.writeInt(authorCount);
            aOutputStream.writeBoolean(showBadgeNumber);
            aOutputStream.writeObject(userList);
            aOutputStream.writeObject(msg);
            aOutputStream.writeObject(ttChaticonUrl);
            aOutputStream.writeObject(displayItemList);
            aOutputStream.writeObject(bThread);
            aOutputStream.writeObject(chatMsgId);
        } catch (Exception e) {}
        
        try {
            aOutputStream.writeObject(tapatalkForum);
            aOutputStream.writeObject(displayAuthorName);
        } catch (Exception e) {}
        
        try {
            aOutputStream.writeObject(chatThumbnail);
        } catch (Exception e) {}
        
        try {
            // The boolean is autoboxed to a Boolean object here, which is why readObject casts to
            // Boolean rather than calling readBoolean.
            aOutputStream.writeObject(muteStatus);
        } catch (Exception e) {}
        
        try {
            aOutputStream.writeObject(userName);
        } catch (Exception e) {}
        
        try {
            aOutputStream.writeInt(chatMsgType);
        } catch (Exception e) {}
    }


    public int getAuthorCount() {
        return authorCount;
    }
    public String getChatMsgId() {
        return chatMsgId;
    }
    public long getChatMsgTime() {
        return chatMsgTime;
    }
    public int getChatMsgType() {
        return chatMsgType;
    }
    
    public long getChatReadTime() {
        return chatReadTime;
    }

    public String getChatThumbnail() {
        return chatThumbnail;
    }
    public String getContent() {
        return content;
    }
    
    public Spanned getContentSpanned() {
        return contentSpanned;
    }

    public String getDisplayAuthorName() {
        return displayAuthorName;
    }

    /**
     * Replaces a null list with a new empty one and keeps it, so callers always get a non-null
     * list they can add to. This covers a deserialized object whose list read failed, and a null
     * passed to setDisplayItemList.
     */
    public ArrayList<SubforumDisplayItemBean> getDisplayItemList() {
        if (displayItemList == null) {
            displayItemList = new ArrayList<SubforumDisplayItemBean>();
        }
        return displayItemList;
    }
    public String getFeedId() {
        return feedId;
    }
    public String getForumIconUrl() {
        return forumIconUrl;
    }
    public String getForumId() {
        return forumId;
    }
    public String getForumName() {
        return forumName;
    }
    public int getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getLastAuthorAvtar() {
        return lastAuthorAvtar;
    }

    public String getLastAuthorId() {
        return lastAuthorId;
    }
    
    public String getLastAuthorName() {
        return lastAuthorName;
    }

    public String getMsg() {
        return msg;
    }

    public String getNotificationImageUrl() {
        return notificationImageUrl;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getPostId() {
        return postId;
    }
    public String getSubForumId() {
        return subForumId;
    }

    /**
     * Falls back to forumName when StringUtils.isEmpty reports subForumName empty, and stores that
     * value in the field. Later calls therefore return the copied forum name even if forumName is
     * changed afterwards.
     */
    public String getSubForumName() {
        if (StringUtils.isEmpty((CharSequence) subForumName))
            subForumName = getForumName();
        return subForumName;
    }
    
    public TapatalkForum getTapatalkForum() {
        return tapatalkForum;
    }
    public int getTime() {
        return time;
    }
    public String getTitle() {
        return title;
    }

    public String getTtChaticonUrl() {
        return ttChaticonUrl;
    }

    public int getUnreadPostNumber() {
        return unreadPostNumber;
    }
    /**
     * Same null repair as getDisplayItemList: a null list is swapped for a stored empty one.
     */
    public ArrayList<UserInfo> getUserList() {
        if (userList == null)
            userList = new ArrayList<UserInfo>();
        return userList;
    }
    public String getUserName() {
        return userName;
    }
    public BThread getbThread() {
        return bThread;
    }
    public boolean isMuteStatus() {
        return muteStatus;
    }
    public boolean isNewItem() {
        return isNewItem;
    }
    
    public boolean isShowBadgeNumber() {
        return showBadgeNumber;
    }

    /**
     * Returns true for any non-empty notification type except NOTIFICATION_FOLLOW, and false for
     * the follow type or an empty type. For example, "like" gives true, "follow" gives false and
     * "" gives false.
     */
    public boolean isSupportByo() { 
        boolean support = false;
    
        // The switch is reached only when StringUtils.isEmpty reports the type non-empty; a switch
        // on a null String would throw NullPointerException.
        if(!StringUtils.isEmpty((CharSequence) this.getNotificationType())) {
            switch (this.getNotificationType()) {
                case NotificationData.NOTIFICATION_FOLLOW:
                    support = false;
                    break;
                default:
                    support = true;
                    break;
            }
        }else {
            support = false;
        }
        
        return support;
    }

    public boolean isUnread() {
        return isUnread;
    }
    
    public void setAuthorCount(int authorCount) {
        this.authorCount = authorCount;
    }
    public void setChatMsgId(String chatMsgId) {
        this.chatMsgId = chatMsgId;
    }
    
    public void setChatMsgTime(long chatMsgTime) {
        this.chatMsgTime = chatMsgTime;
    }
    
    public void setChatMsgType(int chatMsgType) {
        this.chatMsgType = chatMsgType;
    }
    
    public void setChatReadTime(long chatReadTime) {
        this.chatReadTime = chatReadTime;
    }
    
    public void setChatThumbnail(String chatThumbnail) {
        this.chatThumbnail = chatThumbnail;
    }
    
    public void setContent(String content) {
        this.content = content;
    }

    public void setContentSpanned(Spanned contentSpanned) {
        this.contentSpanned = contentSpanned;
    }

    public void setDisplayAuthorName(String displayAuthorName) {
        this.displayAuthorName = displayAuthorName;
    }

    public void setDisplayItemList(ArrayList<SubforumDisplayItemBean> displayItemList) {
        this.displayItemList = displayItemList;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setForumIconUrl(String forumIconUrl) {
        this.forumIconUrl = forumIconUrl;
    }
    public void setForumId(String forumId) {
        this.forumId = forumId;
    }
    public void setForumName(String forumName) {
        this.forumName = forumName;
    }
    public void setGroup(int group) {
        this.group = group;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setIsNewItem(boolean isNewItem) {
        this.isNewItem = isNewItem;
    }

    public void setLastAuthorAvtar(String lastAuthorAvtar) {
        this.lastAuthorAvtar = lastAuthorAvtar;
    }

    public void setLastAuthorId(String lastAuthorId) {
        this.lastAuthorId = lastAuthorId;
    }

    public void setLastAuthorName(String lastAuthorName) {
        this.lastAuthorName = lastAuthorName;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setMuteStatus(boolean muteStatus) {
        this.muteStatus = muteStatus;
    }
    public void setNotificationImageUrl(String notificationImageUrl) {
        this.notificationImageUrl = notificationImageUrl;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }
    
    public void setPostId(String postId) {
        this.postId = postId;
    }
    public void setShowBadgeNumber(boolean showBadgeNumber) {
        this.showBadgeNumber = showBadgeNumber;
    }

    public void setSubForumId(String subForumId) {
        this.subForumId = subForumId;
    }

    public void setSubForumName(String subForumName) {
        this.subForumName = subForumName;
    }
    
    public void setTapatalkForum(TapatalkForum tapatalkForum) {
        this.tapatalkForum = tapatalkForum;
    }
    public void setTime(int time) {
        this.time = time;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTtChaticonUrl(String ttChaticonUrl) {
        this.ttChaticonUrl = ttChaticonUrl;
    }

    public void setUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }
    public void setUnreadPostNumber(int unreadPostNumber) {
        this.unreadPostNumber = unreadPostNumber;
    }
    public void setUserList(ArrayList<UserInfo> userList) {
        this.userList = userList;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public void setbThread(BThread bThread) {
        this.bThread = bThread;
    }
    
    
    /**
     * Values compared against notificationType; each constant below appears in exactly one of the
     * YOU, MESSAGE, SUBSCRIPTION or FOLLOW arrays.
     */
    public static final String NOTIFICATION_NEWTOPIC = "newtopic";
    public static final String NOTIFICATION_EDITPROFILE = "edit_profile";
    public static final String NOTIFICATION_BLOG = "blog";
    public static final String NOTIFICATION_FOLLOW = "follow";
    public static final String NOTIFICATION_PM = "pm";
    public static final String NOTIFICATION_CONV = "conv";
    public static final String NOTIFICATION_SUBSCRIBE = "sub";
    public static final String NOTIFICATION_LIKE = "like";
    public static final String NOTIFICATION_QUOTE = "quote";
    public static final String NOTIFICATION_MENTION = "tag";
    public static final String NOTIFICATION_THANK = "thank";
    public static final String NOTIFICATION_MY_PM = "mypm";
    public static final String NOTIFICATION_CONV_INVITE = "conv_invite";
    
    public static final String NOTIFICATION_MY_POST = "mypost";
    public static final String NOTIFICATION_MY_TOPIC = "mytopic";
    public static final String NOTIFICATION_MY_TT_TOPIC = "my_tt_topic";
    
    public static final String NOTIFICATION_FOLLOWS_TOPIC = "follows_topic";
    public static final String NOTIFICATION_FOLLOWS_TT_TOPIC = "follows_tt_topic";
    public static final String NOTIFICATION_ACTIVATION = "activation";
    
	public static final String NOTIFICATION_CHAT_PROMOTE = "chat_promote";
	public static final String NOTIFICATION_CHAT_MENTION = "chat_mention";
	public static final String NOTIFICATION_CHAT_LIKE = "chat_like";
	public static final String NOTIFICATION_CHAT_INVITE = "chat_invite";

	public static final String NOTIFICATION_CHAT_SUMMARY = "chat_summary";
    
	public static final String NOTIFICATION_TTCHAT = "ttchat";
	public static final String NOTIFICATION_CHAT = "chat";
	
	/**
	 * Sixteen types grouped as YOU. It includes NOTIFICATION_FOLLOW, whose value "follow" is
	 * distinct from the two entries of the FOLLOW array.
	 */
	public static final String [] YOU = new String[]{NOTIFICATION_LIKE, NOTIFICATION_QUOTE, NOTIFICATION_MENTION, NOTIFICATION_THANK, 
													NOTIFICATION_FOLLOW, NOTIFICATION_EDITPROFILE,
													NOTIFICATION_CHAT_LIKE, NOTIFICATION_CHAT_INVITE, NOTIFICATION_CHAT_PROMOTE,
													NOTIFICATION_ACTIVATION, NOTIFICATION_CHAT_MENTION,
													NOTIFICATION_MY_POST, NOTIFICATION_MY_TOPIC, NOTIFICATION_MY_PM, NOTIFICATION_CONV_INVITE, NOTIFICATION_MY_TT_TOPIC};
	
	/**
	 * The four message types: pm, conv and the two chat types.
	 */
	public static final String [] MESSAGE = new String[]{NOTIFICATION_PM, NOTIFICATION_CONV, NOTIFICATION_TTCHAT, NOTIFICATION_CHAT};
	
	/**
	 * Four subscription types, the chat summary among them.
	 */
	public static final String [] SUBSCRIPTION = new String[]{NOTIFICATION_NEWTOPIC,NOTIFICATION_SUBSCRIBE,NOTIFICATION_BLOG, NOTIFICATION_CHAT_SUMMARY};

	/**
	 * Holds only the two follows types; plain "follow" belongs to YOU, not here.
	 */
	public static final String [] FOLLOW = new String[]{NOTIFICATION_FOLLOWS_TT_TOPIC, NOTIFICATION_FOLLOWS_TOPIC};
}
