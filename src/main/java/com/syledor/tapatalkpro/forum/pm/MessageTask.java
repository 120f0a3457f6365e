/*
 * Loads one page of a forum's inbox or sent box on whatever thread calls run(), in three steps.
 * First it makes sure the forum session is logged in. Then get_box_info finds the id of the box
 * that matches the task's type, and get_box fetches the post range for the page. Messages go both
 * into getMessages() and, as conversation rows, into the local cache. Any stop sets getError(), so
 * read both results only after run() returns.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.cache.ConversationCache;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads one page of one box (inbox or sent box) of one forum, on the thread that runs it: the
 * forum session (kept, or a login), the box ids (get_box_info), then the page (get_box). The
 * messages are kept as rows of the local message cache and in getMessages().
 */
public class MessageTask implements Runnable {

    /** Which box: the inbox or the sent box. */
    public enum BoxType {
        Inbox, Sent
    }

    private final Context context;
    private final BoxType boxType;
    private final int page;
    private final int perpage;
    private ForumStatus forumStatus;
    private String forumName;
    private final ArrayList<PrivateMessage> messages = new ArrayList<PrivateMessage>();
    private String error;

    public MessageTask(ForumStatus forumStatus, Context context, BoxType boxType, int page, int perpage) {
        this.forumStatus = forumStatus;
        this.context = context;
        // The constructor fixes bad input so the range arithmetic in load never sees page 0: a
        // null box type becomes Inbox, a page below 1 becomes 1, and a page size of zero or less
        // becomes 20.
        this.boxType = boxType == null ? BoxType.Inbox : boxType;
        this.page = Math.max(1, page);
        this.perpage = perpage <= 0 ? 20 : perpage;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumName() {
        return forumName;
    }

    public ArrayList<PrivateMessage> getMessages() {
        return messages;
    }

    /** Why the load stopped, or null when it went through. */
    public String getError() {
        return error;
    }

    @Override
    public void run() {
        try {
            load();
        } catch (Exception e) {
            // Any exception thrown during the calls ends the load and its message becomes the
            // error; an exception without a message gives the text "null".
            error = String.valueOf(e.getMessage());
        }
    }

    private EngineResponse call(String method, ArrayList<Object> params) {
        // The one-slot array carries the listener's answer out of the anonymous class. This relies
        // on the engine, run with CallMethod.SYNC, calling the listener before call() returns. If
        // no answer was delivered, null is returned and load reports "No answer".
        final EngineResponse[] answer = new EngineResponse[1];
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                answer[0] = engineResponse;
            }
        }, forumStatus, context, TapatalkEngine.CallMethod.SYNC).call(method, params);
        return answer[0];
    }

    private void load() {
        if (forumStatus == null || forumStatus.tapatalkForum == null) {
            error = "No forum";
            return;
        }
        // Without a login the session is replaced. toBlocking().first() waits on the running
        // thread for the first status the cache emits, and that status is used for both forum
        // calls below.
        if (!forumStatus.isLogin()) {
            forumStatus = ForumStatusCache.getInstance()
                    .loadStatusSynchronized(context, forumStatus.tapatalkForum).toBlocking().first();
        }
        EngineResponse info = call("get_box_info", new ArrayList<Object>());
        String boxId = findBoxId(info);
        if (boxId == null) {
            // A null box id covers a missing answer, a failed answer, a malformed list and a box
            // type the forum does not list; only the first of these has its own text, the rest
            // take the answer's error message.
            error = info == null ? "No answer" : info.getErrorMessage();
            return;
        }
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(boxId);
        // The range is zero-based and inclusive at both ends: page 3 with 20 per page asks for
        // items 40 through 59.
        params.add(Integer.valueOf((page - 1) * perpage));
        params.add(Integer.valueOf(page * perpage - 1));
        EngineResponse box = call("get_box", params);
        if (box == null || !box.isSuccess() || !(box.getResponse() instanceof HashMap)) {
            error = box == null ? "No answer" : box.getErrorMessage();
            return;
        }
        // Only map entries of the "list" array become beans; a missing list or a non-map item is
        // skipped without an error, so an empty box ends with no messages and no error.
        Object list = ((HashMap) box.getResponse()).get("list");
        if (list instanceof Object[]) {
            for (Object item : (Object[]) list) {
                if (item instanceof HashMap) {
                    messages.add(PrivateMessage.createPMBean((HashMap) item, context, boxId, boxType == BoxType.Inbox));
                }
            }
        }
        // The cache rows are built from the whole answer, separately from the beans above, and
        // written in one transaction; an empty list skips the database call.
        ArrayList<ConversationCache> rows = PrivateMessage.createMessageList(box, forumStatus.tapatalkForum, boxType, boxId);
        if (!rows.isEmpty()) {
            SubforumCache2.getConversationDao().insertOrReplaceInTx(rows);
        }
    }

    /** The id of the box of this task's type (box_type INBOX or SENT) in a get_box_info answer. */
    private String findBoxId(EngineResponse info) {
        if (info == null || !info.isSuccess() || !(info.getResponse() instanceof HashMap)) {
            return null;
        }
        Object list = ((HashMap) info.getResponse()).get("list");
        if (!(list instanceof Object[])) {
            return null;
        }
        // box_type is compared case-insensitively and the first matching entry wins. A match
        // without a box_id yields null, which load treats like a missing box.
        String wanted = boxType == BoxType.Inbox ? "INBOX" : "SENT";
        for (Object item : (Object[]) list) {
            if (item instanceof HashMap && wanted.equalsIgnoreCase(String.valueOf(((HashMap) item).get("box_type")))) {
                Object id = ((HashMap) item).get("box_id");
                return id == null ? null : String.valueOf(id);
            }
        }
        return null;
    }
}
