package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One conversation (multi-party message thread) of the forum's get_conversations list. Passed
 * between screens as a Serializable extra.
 */
public class Conversation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String conv_id;
    private final String conv_subject;
    private final int reply_count;
    private final boolean new_post;
    private final long last_conv_time;
    private final HashMap<String, Participant> participants;

    public Conversation(String convId, String subject, int replyCount, boolean newPost, long lastConvTime,
            HashMap<String, Participant> participants) {
        this.conv_id = convId;
        this.conv_subject = subject;
        this.reply_count = replyCount;
        this.new_post = newPost;
        this.last_conv_time = lastConvTime;
        this.participants = participants;
    }

    public String getConv_id() {
        return conv_id;
    }
}
