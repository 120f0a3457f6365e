package com.syledor.tapatalkpro.action.forum;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

/**
 * Records at the directory that the account visited a forum ("/api/directory/forum/open" with
 * fid= and channel=), so the forum counts among the account's recent ones. Fire and forget.
 */
public class ForumVisitTask {

    private final Context context;

    public ForumVisitTask(Context context) {
        this.context = context;
    }

    public void execute(ForumStatus forumStatus) {
        if (forumStatus == null || forumStatus.getId() == null) {
            return;
        }
        String channel = forumStatus.tapatalkForum.getChannel();
        ServiceRequest.get(ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/directory/forum/open")
                + "&fid=" + forumStatus.getId() + "&channel=" + android.net.Uri.encode(channel == null ? "" : channel), null);
    }
}
