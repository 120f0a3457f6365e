package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the account's forum directory about forums: one followed, one opened (with the channel it
 * was opened from). Fire and forget: the answer is not read.
 */
public class DirectoryAction {
    private final Context context;

    public DirectoryAction(Context context) {
        this.context = context.getApplicationContext();
    }

    public void followForum(TapatalkForum forum) {
        send("/api/directory/forum/follow", forum);
    }

    public void open(TapatalkForum forum) {
        send("/api/directory/forum/open", forum);
    }

    private void send(String path, TapatalkForum forum) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("fid", String.valueOf(forum.getId()));
        form.put("name", forum.getName() == null ? "" : forum.getName());
        form.put("url", forum.getUrl() == null ? "" : forum.getUrl());
        form.put("channel", forum.getChannel() == null ? "" : forum.getChannel());
        ServiceRequest.send(ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + path), form, null);
    }
}
