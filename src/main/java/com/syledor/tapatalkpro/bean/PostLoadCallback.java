/*
 * Handles the reply to a request for a post's content and opens the composer with it. On success
 * the title and content are read from the response map as byte arrays and decoded as UTF-8. The
 * composer then opens, progress hides and the fragment's editorOpened flag is set. On failure,
 * progress hides and an empty composer opens.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.forum.EngineListener;

import java.util.HashMap;

final class PostLoadCallback implements EngineListener {
    final PostData postData;
    final ThreadFragment2 fragment;
    final ForumStatus forumStatus;

    PostLoadCallback(PostData postData, ThreadFragment2 fragment, ForumStatus forumStatus) {
        this.postData = postData;
        this.fragment = fragment;
        this.forumStatus = forumStatus;
    }

    @Override
    public final void onResponse(EngineResponse rste) {
        if (rste.isSuccess()) {
            HashMap result = (HashMap) rste.getResponse();
            String content = "";
            String title = "";
            try {
                // If any step of the UTF-8 path throws, such as a missing title, both fields are
                // rebuilt from raw bytes in the default charset without StringUtils.decode; a
                // value absent from the map stays empty.
                title = new String((byte[]) result.get("post_title"), "UTF-8");
                byte[] b = (byte[]) result.get("post_content");
                content = new String(StringUtils.decode(b), "UTF-8");
            } catch (Exception e) {
                try {
                    if (result.get("post_title") != null) {
                        title = new String((byte[]) result.get("post_title"));
                    }
                    if (result.get("post_content") != null) {
                        content = new String((byte[]) result.get("post_content"));
                    }
                } catch (Exception e2) {
                }
            }
            if ("".length() > 0) {
                content = new StringBuilder("").append("\r\n\r\n\r\n").append(content).toString();
            }
            StringUtils.openComposer(this.fragment, this.forumStatus, this.fragment.topic, title, content, 0, this.fragment.topic.isCanUpload());
            this.fragment.hideProgress();
            this.fragment.editorOpened = true;
            return;
        }
        this.fragment.hideProgress();
        // The failure path opens the composer with a null title and empty content, and leaves
        // editorOpened untouched.
        StringUtils.openComposer(this.fragment, this.forumStatus, this.fragment.topic, null, "", 0, this.fragment.topic.isCanUpload());
    }
}
