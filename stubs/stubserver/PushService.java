package stubserver;

/*
 * Stands in for the push service behind the forum, which can't be had: it holds, for each forum
 * user, the pushes the forum stand-in would send since the stand-in started (the notifications
 * ForumState keeps: replies, quotes, likes, thanks, new topics; new private messages; new
 * conversation messages) and hands each out once, at GET /push/poll?uid=<forum user id>&fid=<the
 * app's forum id>, as {"result", "data": {"pushes": [{type, fid, tid, pid, title, author, message,
 * msgid, boxid, convid, forum_name}]}}: the extras the app's push receiver reads. The device side
 * is stubs/stubpush/PushClient. Registered by StubServer. No push is handed out of a type whose
 * switch the account of the forum user (the one with its e-mail) turned off for that forum at
 * /api/user/account/push_settings (thanks go with the like switch, conversations with pm).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushService implements HttpHandler {

    private final ForumState state;
    /** Pushes older than this (seconds) were never sent: the seed is not news. */
    private final long startedAt = System.currentTimeMillis() / 1000L;
    /** "uid:kind:id" of every push handed out. */
    private final Set<String> delivered = new HashSet<>();

    PushService(ForumState state) {
        this.state = state;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = ServiceHandler.parseForm(exchange.getRequestURI().getRawQuery());
            int uid;
            try {
                uid = Integer.parseInt(p.containsKey("uid") ? p.get("uid").trim() : "");
            } catch (NumberFormatException e) {
                uid = 0;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pushes", uid > 0 ? poll(uid, p.containsKey("fid") ? p.get("fid") : "") : new ArrayList<>());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", uid > 0);
            answer.put("result_text", uid > 0 ? "" : "No user.");
            answer.put("data", data);
            byte[] body = ServiceHandler.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** The user's pushes not handed out yet, oldest first; they count as handed out now. */
    synchronized List<Object> poll(int uid, String fid) {
        List<Object> pushes = new ArrayList<>();
        ForumState.User me = state.users.get(uid);
        Map<String, String> switches = new HashMap<>();
        synchronized (state.accounts) { // taken before the state's lock, as the account service does
            ServiceHandler.Account account = me == null ? null : state.accounts.findAccount(me.email);
            if (account != null) {
                switches.putAll(account.settings);
            }
        }
        synchronized (state) {
            String forumName = state.config.containsKey("forum_name") ? String.valueOf(state.config.get("forum_name")[0]) : "";
            List<ForumState.Notification> kept = state.notifications.get(uid);
            for (ForumState.Notification n : kept == null ? new ArrayList<ForumState.Notification>() : kept) {
                if (n.time >= startedAt && delivered.add(uid + ":n:" + n.id) && !off(switches, fid, n.type)) {
                    Map<String, Object> push = push(n.type, fid, forumName, n.fromUserId, n.title, n.message);
                    push.put("tid", n.topicId);
                    push.put("pid", n.postId);
                    pushes.add(push);
                }
            }
            for (ForumState.Pm pm : state.pms.values()) {
                if (pm.toIds.contains(uid) && pm.fromId != uid && pm.time >= startedAt && delivered.add(uid + ":pm:" + pm.id) && !off(switches, fid, "pm")) {
                    Map<String, Object> push = push("pm", fid, forumName, pm.fromId, pm.subject, pm.content);
                    push.put("msgid", pm.id);
                    push.put("boxid", ForumState.INBOX_ID);
                    pushes.add(push);
                }
            }
            for (ForumState.Conversation c : state.conversations.values()) {
                for (ForumState.Post msg : c.participants.contains(uid) ? c.messages : new ArrayList<ForumState.Post>()) {
                    if (msg.authorId != uid && msg.time >= startedAt && delivered.add(uid + ":conv:" + msg.id) && !off(switches, fid, "pm")) {
                        Map<String, Object> push = push("conv", fid, forumName, msg.authorId, c.title, msg.content);
                        push.put("convid", c.id);
                        push.put("pid", msg.id);
                        pushes.add(push);
                    }
                }
            }
        }
        return pushes;
    }

    /** Whether the account's switch for pushes of this type on this forum is off. */
    private static boolean off(Map<String, String> switches, String fid, String type) {
        return "0".equals(switches.get("push:" + fid + ":" + ("thank".equals(type) ? "like" : type)));
    }

    private Map<String, Object> push(String type, String fid, String forumName, int fromId, String title, String message) {
        ForumState.User from = state.users.get(fromId);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("type", type);
        push.put("fid", fid);
        push.put("forum_name", forumName);
        push.put("author", from == null ? "" : from.name);
        push.put("title", title == null ? "" : title);
        push.put("message", message == null ? "" : message);
        return push;
    }
}
