/*
 * Turns the reply to a raw-post request into an open post editor. It does nothing unless the
 * response, fragment, its content view and activity all exist. A reply whose result flag is false
 * shows the server's result_text, or a default get_raw_post message when that text is empty, and
 * hides progress. Otherwise it gathers post id, title, content, edit reason and show-reason flag,
 * hides progress and hands them to the post's openEditPost.
 */
package com.syledor.tapatalkpro.bean;

import android.widget.Toast;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;

import java.util.HashMap;

final class PostRawCallback implements EngineListener {
    final PostData postData;
    final ThreadFragment2 fragment;

    PostRawCallback(PostData postData, ThreadFragment2 fragment) {
        this.postData = postData;
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(EngineResponse rste) {
        if (rste != null && this.fragment != null && this.fragment.contentView != null && this.fragment.activity != null) {
            HashMap result = (HashMap) rste.getResponse();
            ParamReader result2 = new ParamReader(result);
            // Only an explicit false result counts as failure; a reply with no result key is
            // treated as success.
            if (result2.containsKey("result") && !result2.getBoolean("result")) {
                if (StringUtils.notEmpty(result2.getString("result_text", ""))) {
                    Toast.makeText(TapatalkApp.getInstance().getApplicationContext(), result2.getString("result_text", ""), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TapatalkApp.getInstance().getApplicationContext(), EngineResponse.defaultErrorMsg(TapatalkApp.getInstance().getApplicationContext(), "get_raw_post", null, null), Toast.LENGTH_SHORT).show();
                }
                this.fragment.hideProgress();
                return;
            }
            // The post's own id is used unless the reply carries a post_id.
            String pid = this.postData.getPostId();
            if (result.get("post_id") != null) {
                pid = (String) result.get("post_id");
            }
            String title = "";
            // The title may arrive as bytes, read in the default charset, or as a String; any
            // other type leaves it empty.
            if (result != null && (result.get("post_title") instanceof byte[])) {
                title = new String((byte[]) result.get("post_title"));
            } else if (result != null && (result.get("post_title") instanceof String)) {
                title = (String) result.get("post_title");
            }
            String content = "";
            try {
                // Content goes through StringUtils.decode and is read as UTF-8; if that throws, it
                // falls back to the raw bytes in the default charset, and stays empty if that
                // fails too.
                byte[] b = (byte[]) result.get("post_content");
                content = new String(StringUtils.decode(b), "UTF-8");
            } catch (Exception e) {
                try {
                    content = new String((byte[]) result.get("post_content"));
                } catch (Exception e2) {
                }
            }
            String editReason = (result == null || !result.containsKey("edit_reason")) ? "" : new String((byte[]) result.get("edit_reason"));
            boolean showReason = result != null && result.containsKey("show_reason") && ((Boolean) result.get("show_reason")).booleanValue();
            this.fragment.hideProgress();
            this.postData.openEditPost(this.fragment, pid, title, content, editReason, showReason);
        }
    }
}
