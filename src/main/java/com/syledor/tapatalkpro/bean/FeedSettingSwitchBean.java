/*
 * A serializable set of feed on/off switches for one forum and sub-forum pair, built from a JSON
 * object by getFeedSwitchs or restored through the custom readObject/writeObject pair. The two
 * stream methods must keep the same field order, because the stream carries no field names.
 * Equality and hashing use only the two ids, so beans for the same pair collide in sets and maps
 * whatever their switches are.
 */
package com.syledor.tapatalkpro.bean;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.syledor.tools.net.JsonConfigReader;

import org.json.JSONObject;

public class FeedSettingSwitchBean implements Serializable {

	private static final long serialVersionUID = -8464504143348794432L;

    private String forumId = "";
    private String subForumid = "";
    private boolean newDiscussionSwitch = false;
    private boolean blogSwitch = true;
    private boolean trendingSwitch = true;
    private boolean subforumNewDiscussionSwitch = true;
    private boolean replySwitch = false;
    private boolean feed = true;


    /**
     * Returns null only for a null object; otherwise every key is optional and falls back to the
     * default passed to optString or optBoolean, so an empty JSON object still gives a full bean
     * with empty ids.
     */
    @Nullable
    public static FeedSettingSwitchBean getFeedSwitchs(JSONObject object){
        if (object == null)
            return null;
        FeedSettingSwitchBean switchBean = new FeedSettingSwitchBean();
        JsonConfigReader reader = new JsonConfigReader(object);
        switchBean.setForumId(reader.optString("fid",""));
        switchBean.setSubForumid(reader.optString("sfid",""));
        switchBean.setNewDiscussionSwitch(reader.optBoolean("new_post",false));
        switchBean.setBlogSwitch(reader.optBoolean("blog",true));
        switchBean.setTrendingSwitch(reader.optBoolean("trending",true));
        switchBean.setSubforumNewDiscussionSwitch(reader.optBoolean("new_discussion",true));
        switchBean.setReplySwitch(reader.optBoolean("reply",true));
        switchBean.setFeed(reader.optBoolean("feed",true));
        return switchBean;
    }



    /**
     * Java field initializers do not run during deserialization, so any field this method fails to
     * read keeps its language default (null or false), not the value written in the declaration.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Exceptions are swallowed: a short or mismatched stream leaves the fields after the
        // failing read unset instead of aborting deserialization.
        try {
            forumId = (String) in.readObject();
            subForumid = (String) in.readObject();
            // The booleans were written as boxed Boolean objects by writeObject, so they are read
            // back with readObject and unboxed here.
            newDiscussionSwitch = (boolean) in.readObject();
            blogSwitch = (boolean) in.readObject();
            trendingSwitch = (boolean) in.readObject();
            subforumNewDiscussionSwitch = (boolean) in.readObject();
            replySwitch = (boolean) in.readObject();
        } catch (Exception e) {
        }
        // feed is written as a primitive with writeBoolean, so it must be read with readBoolean
        // and comes last; its own try keeps the earlier fields if this read fails.
        try {
            feed = in.readBoolean();

        } catch (Exception e) {
        }
    }

    /**
     * Must write in exactly the order readObject reads: two id strings, five boxed booleans, then
     * feed as a primitive boolean.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            out.writeObject(forumId);
            out.writeObject(subForumid);
            out.writeObject(newDiscussionSwitch);
            out.writeObject(blogSwitch);
            out.writeObject(trendingSwitch);
            out.writeObject(subforumNewDiscussionSwitch);
            out.writeObject(replySwitch);
        } catch (Exception e) {
        }
        try {
            out.writeBoolean(feed);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two beans are equal when forum id and sub-forum id match; the switches are ignored, and
        // a null id compares as "" through the getters.
        if (obj == null || !(obj instanceof FeedSettingSwitchBean))
            return false;
        else {
            return getForumId().equals(((FeedSettingSwitchBean) obj).getForumId()) && getSubForumid().equals(((FeedSettingSwitchBean) obj).getSubForumid());
        }
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the two ids; with both ids empty the result is 31*0+0 =
        // 0.
        return 31 * getForumId().hashCode() + getSubForumid().hashCode();
    }

    public String getForumId() {
        // Null is mapped to "" so equals and hashCode never call methods on a null id.
        if (forumId == null)
            return "";
        else
            return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getSubForumid() {
        if (subForumid == null)
            return "";
        else
            return subForumid;
    }

    public void setSubForumid(String subForumid) {
        this.subForumid = subForumid;
    }

    public boolean isNewDiscussionSwitch() {
        return newDiscussionSwitch;
    }

    public void setNewDiscussionSwitch(boolean newDiscussionSwitch) {
        this.newDiscussionSwitch = newDiscussionSwitch;
    }

    public boolean isBlogSwitch() {
        return blogSwitch;
    }

    public void setBlogSwitch(boolean blogSwitch) {
        this.blogSwitch = blogSwitch;
    }

    public boolean isTrendingSwitch() {
        return trendingSwitch;
    }

    public void setTrendingSwitch(boolean trendingSwitch) {
        this.trendingSwitch = trendingSwitch;
    }

    public boolean isSubforumNewDiscussionSwitch() {
        return subforumNewDiscussionSwitch;
    }

    public void setSubforumNewDiscussionSwitch(boolean subforumNewDiscussionSwitch) {
        this.subforumNewDiscussionSwitch = subforumNewDiscussionSwitch;
    }

    public boolean isReplySwitch() {
        return replySwitch;
    }

    public void setReplySwitch(boolean replySwitch) {
        this.replySwitch = replySwitch;
    }

    public boolean isFeed() {
        return feed;
    }

    public void setFeed(boolean feed) {
        this.feed = feed;
    }
}
