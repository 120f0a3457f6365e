package com.syledor.tapatalkpro.action;

import android.content.Context;
import android.net.Uri;

import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

/**
 * The interest tags the account's feed follows, at the account service: unfollowing one drops
 * its topics from the feed ("/api/user/account/tags/unfollow" with tag=).
 */
public class TagFeedAction {

    private final Context context;

    public TagFeedAction(Context context) {
        this.context = context;
    }

    public void unfollowTag(String tag) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        ServiceRequest.get(ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/account/tags/unfollow")
                + "&tag=" + Uri.encode(tag), null);
    }

    /** Switches one setting of a followed tag: channel 0 is "show in feed"; value 1 on, 0 off. */
    public void updateTagSwitch(String tag, int channel, int value) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        ServiceRequest.get(ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/account/tags/switch")
                + "&tag=" + Uri.encode(tag) + "&channel=" + channel + "&value=" + value, null);
    }
}
