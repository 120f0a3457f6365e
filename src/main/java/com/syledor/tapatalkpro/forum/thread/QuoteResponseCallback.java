/*
 * Handles each quote-post response in a QuoteBuilder chain. A failed response dismisses progress
 * and opens the reply with whatever content was collected so far. A successful one decodes the
 * title and content and appends the content with a separator. It then requests the next pending
 * post or, when none remain, opens the reply with the full text and sets quoteDone.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;

import java.util.HashMap;

final class QuoteResponseCallback implements EngineListener
{
    final QuoteBuilder outer;
    
    QuoteResponseCallback(final QuoteBuilder outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onResponse(final EngineResponse engineResponse) {
        if (!engineResponse.isSuccess()) {
            this.outer.outer.dismissProgress();
            StringUtils.startReply(this.outer.outer, this.outer.outer.forumStatus, this.outer.outer.topic, null, this.outer.content, 0, this.outer.outer.topic.isCanUpload());
        }
        else {
            // The response map holds raw byte arrays keyed by field name. The content bytes pass
            // through StringUtils.decode before UTF-8 conversion, while the title bytes are
            // converted directly.
            final HashMap hashMap = (HashMap)engineResponse.getResponse();
            final ParamReader paramReader = new ParamReader(hashMap);
            String title = "";
            String postContent;
            try {
                final String decodedTitle = new String((byte[])hashMap.get("post_title"), "UTF-8");
                final byte[] decode = StringUtils.decode((byte[])hashMap.get("post_content"));
                // The title is assigned only after both conversions succeed, so a failure on the
                // content leaves it empty for the fallback path.
                title = decodedTitle;
                postContent = new String(decode, "UTF-8");
            }
            catch (Exception ex) {
                // Fall back to the reader when the raw bytes can't be decoded
                if (hashMap.get("post_title") != null) {
                    title = paramReader.getString("post_title", "");
                }
                if (hashMap.get("post_content") != null) {
                    postContent = paramReader.getString("post_content", "");
                }
                else {
                    postContent = "";
                }
            }
            // No posts are pending, so this response is the last one and the reply is opened.
            if (this.outer.posts == null || this.outer.posts.size() <= 0) {
                if (this.outer.content != null && this.outer.content.length() > 0) {
                    // Three CRLF pairs separate quotes, added only when something was already
                    // collected.
                    this.outer.content = this.outer.content + "\r\n\r\n\r\n";
                }
                this.outer.content = this.outer.content + postContent;
                if (this.outer.posts != null) {
                    this.outer.posts.clear();
                }
                StringUtils.startReply(this.outer.outer, this.outer.outer.forumStatus, this.outer.outer.topic, title, this.outer.content, this.outer.appendOffset, this.outer.outer.topic.isCanUpload());
                this.outer.outer.dismissProgress();
                this.outer.outer.quoteDone = true;
            }
            else {
                if (StringUtils.hasContent(this.outer.content)) {
                    this.outer.content = this.outer.content + "\r\n\r\n\r\n";
                }
                else if (postContent != null) {
                    // Set only while nothing has been collected yet, so a first quote of 120
                    // characters gives an offset of 120 that is passed to the reply.
                    this.outer.appendOffset = postContent.length();
                }
                this.outer.content = this.outer.content + postContent;
                // Requests the next pending post, whose response re-enters this method.
                this.outer.removePost(this.outer.posts.get(0).getPostId());
            }
        }
    }
}
