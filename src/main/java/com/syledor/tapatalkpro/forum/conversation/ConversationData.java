package com.syledor.tapatalkpro.forum.conversation;

import android.widget.LinearLayout;

import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.ImageBean;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.bean.PostContentHost;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.UniversalCardInfo;
import com.syledor.tapatalkpro.ui.UniversalCardView;
import com.syledor.tapatalkpro.util.BBcodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One message of a conversation: its author (a participant), time, BBCode elements, attachments,
 * and the views built for it (kept so a rebind reuses them).
 */
public class ConversationData implements PostContentHost {

    private String msgId;
    private String authorId;
    private String content = "";
    private long timestamp;
    private String postTime;
    private int userIdentity;
    private Participant participant;
    private List<BBcodeUtil.BBElement> posts = new ArrayList<BBcodeUtil.BBElement>();
    private List<Attachment> bottomAttachments = new ArrayList<Attachment>();
    private LinearLayout postContent;
    private LinearLayout attach;
    private Set<String> needParsingLinkList = new HashSet<String>();
    private final HashMap<String, UniversalCardInfo> universalCardsMap = new HashMap<String, UniversalCardInfo>();
    private final ArrayList<UniversalCardView> universalCardViews = new ArrayList<UniversalCardView>();
    private final ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();

    /** A message read as a post (PostDataParser): its elements, attachments, time and author's rank. */
    public static ConversationData from(PostData post, Participant author) {
        ConversationData data = new ConversationData();
        data.msgId = post.postId;
        data.authorId = post.getAuthorId();
        data.content = post.content == null ? "" : post.content;
        data.timestamp = post.timeStamp > 0 ? post.timeStamp / 1000L : 0L;
        data.postTime = post.replyTime;
        data.userIdentity = post.userIdentity;
        data.participant = author;
        if (post.posts != null) {
            data.posts = post.posts;
        }
        data.bottomAttachments = post.getBottomAttachments();
        return data;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getAuthorId() {
        return authorId;
    }

    /** The message's BBCode, for quoting it. */
    public String getContent() {
        return content;
    }

    /** Seconds since 1970; 0 when the forum sent only a time text. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getPost_time() {
        return postTime;
    }

    /** 0 a member, 1 a moderator, 2 an administrator. */
    public int getUserIdentity() {
        return userIdentity;
    }

    public Participant getParticipant() {
        return participant;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public LinearLayout getPostContent() {
        return postContent;
    }

    public void setPostContent(LinearLayout postContent) {
        this.postContent = postContent;
    }

    public List<BBcodeUtil.BBElement> getPosts() {
        return posts;
    }

    public List<Attachment> getBottomAttachments() {
        return bottomAttachments;
    }

    /** The view of the attachments (one field under both names the adapter uses). */
    public void setAttachLay(LinearLayout attach) {
        this.attach = attach;
    }

    public LinearLayout getAttach() {
        return attach;
    }

    @Override
    public LinearLayout getContentLayout() {
        return postContent;
    }

    @Override
    public boolean isDeleted() {
        return false;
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
}
