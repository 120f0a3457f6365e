/*
 * Collects quoted text from several posts, one request at a time. Each response's callback appends
 * that post's text to content and requests the next pending post, and opens the reply once the
 * list is empty.
 */
package com.syledor.tapatalkpro.forum.thread;

import com.syledor.tapatalkpro.action.topic.PostActionEngine;
import com.syledor.tapatalkpro.bean.PostData;

import java.util.ArrayList;

final class QuoteBuilder
{
    final ThreadFragment2 outer;
    String content;
    int appendOffset;
    ArrayList<PostData> posts;
    
    QuoteBuilder(final ThreadFragment2 outer, final ArrayList<PostData> list) {
        this.outer = outer;
        this.content = "";
        this.appendOffset = 0;
        // Shallow clone, so removing handled posts leaves the caller's list unchanged.
        this.posts = (ArrayList)list.clone();
    }
    
    // Drops the post from the pending list, then requests its content; the callback continues with the next post.
    final void removePost(final String s) {
        for (int i = 0; i < this.posts.size(); ++i) {
            if (this.posts.get(i).getPostId().equals(s)) {
                this.posts.remove(i);
            }
        }
        new PostActionEngine(this.outer.forumStatus, this.outer.activity).getQuotePost(s, new QuoteResponseCallback(this));
    }
}
