/*
 * Holds a page of private conversations along with the counts and flags reported with it: the
 * total and unread counts, a list size, an upload flag and a result flag. Every field has a plain
 * getter and setter with no checks, so each value is kept exactly as it was set.
 */
package com.syledor.tapatalkpro.action.forumpm;

import com.syledor.tapatalkpro.bean.Conversation;

import java.io.Serializable;
import java.util.List;

public class ConversationListBean implements Serializable {
    private boolean can_upload;
    private int conversation_count;
    /**
     * Stays null until setList is called. getList hands back this same reference, so any caller
     * that changes it changes the bean's list.
     */
    private List<Conversation> list;
    private int listsize;
    private boolean result;
    private int unread_count;

    public int getConversation_count() {
        return this.conversation_count;
    }

    public List<Conversation> getList() {
        return this.list;
    }

    public int getUnread_count() {
        return this.unread_count;
    }

    public boolean isCan_upload() {
        return this.can_upload;
    }

    public int isListsize() {
        return this.listsize;
    }

    public boolean isResult() {
        return this.result;
    }

    public void setCan_upload(boolean can_upload) {
        this.can_upload = can_upload;
    }

    public void setConversation_count(int conversation_count) {
        this.conversation_count = conversation_count;
    }

    public void setList(List<Conversation> list) {
        this.list = list;
    }

    public void setListsize(int listsize) {
        this.listsize = listsize;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
