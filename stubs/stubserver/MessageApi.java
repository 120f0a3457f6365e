/*
 * Refuses every method with fail() when no user is logged in, and otherwise works only on the
 * shared ForumState plus a per-state map of alert marks. call() looks up the session user and
 * dispatches on the method name. Conversations keep an unreadBy set: adding a message marks every
 * other participant unread, reading removes the reader, and inviting marks each newcomer unread.
 * get_alert merges stored notifications, inbox messages and each conversation's newest message by
 * someone else into one newest-first list, then cuts out a page. An item counts as unread only if
 * its time is not before the mark that mark_alert_read sets to now plus one second, held in a
 * WeakHashMap keyed by the ForumState.
 */
package stubserver;

/*
 * Stands in for the forum's conversation and alert methods of its XML-RPC plug-in, which can't be
 * had: reading a conversation (get_conversation, which marks it read for the reader), replying in
 * one, starting one, inviting members, and the user's alerts (get_alert: the notifications kept in
 * ForumState for replies, quotes, likes and thanks, plus the messages and conversation messages
 * others sent the user) with mark_alert_read. Everything is read from and kept in ForumState;
 * what the forum would refuse is answered with result=false and result_text. ForumApi hands the
 * methods listed in METHODS to call().
 */

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static stubserver.ForumState.bytes;
import static stubserver.ForumState.date;
import static stubserver.ForumState.fail;
import static stubserver.ForumState.intParam;
import static stubserver.ForumState.ok;
import static stubserver.ForumState.param;
import static stubserver.ForumState.text;

public final class MessageApi {

    /** The methods this class answers. */
    static final Set<String> METHODS = new HashSet<>(Arrays.asList(
            "get_conversation", "reply_conversation", "new_conversation", "invite_participant",
            "get_alert", "mark_alert_read"));

    /** Per forum state: user id -> time (seconds) up to which the user has seen the alerts. */
    private static final Map<ForumState, Map<Integer, Long>> ALERTS_SEEN = new WeakHashMap<>();

    private MessageApi() {
    }

    static boolean answers(String method) {
        return METHODS.contains(method);
    }

    static Object call(ForumState state, String method, Object[] p, ForumApi.Call call) {
        ForumState.User me = call.session == null ? null : state.users.get(call.session.userId);
        switch (method) {
            case "get_conversation": return getConversation(state, me, p);
            case "reply_conversation": return replyConversation(state, me, p);
            case "new_conversation": return newConversation(state, me, p);
            case "invite_participant": return inviteParticipant(state, me, p);
            case "get_alert": return getAlert(state, me, p);
            case "mark_alert_read": return markAlertRead(state, me);
            default: return fail("No such method: " + method);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static HashMap<String, Object> userEntry(ForumState state, ForumState.User u) {
        HashMap<String, Object> m = state.userEntry(u);
        m.put("user_type", bytes(u.type));
        return m;
    }

    /** The users named (Object[] of names, or one name), or the first unknown name as an error. */
    private static List<ForumState.User> users(ForumState state, Object names, StringBuilder unknown) {
        Object[] list = names instanceof Object[] ? (Object[]) names : new Object[]{names};
        List<ForumState.User> found = new ArrayList<>();
        for (Object name : list) {
            String n = text(name).trim();
            if (n.isEmpty()) {
                continue;
            }
            ForumState.User u = state.userByName(n);
            if (u == null) {
                unknown.append(n);
                return null;
            }
            if (!found.contains(u)) {
                found.add(u);
            }
        }
        return found;
    }

    // ---- conversations ----

    /** get_conversation [conv id, first, last] */
    private static HashMap<String, Object> getConversation(ForumState state, ForumState.User me, Object[] p) {
        if (me == null) {
            return fail("Please log in to read your conversations.");
        }
        ForumState.Conversation c = state.conversations.get(param(p, 0));
        if (c == null || !c.participants.contains(me.id)) {
            return fail("This conversation does not exist.");
        }
        c.unreadBy.remove(me.id);
        int first = Math.max(0, intParam(p, 1, 0));
        int last = intParam(p, 2, first + 19);
        HashMap<String, Object> m = ok();
        m.put("conv_id", c.id);
        m.put("conv_title", bytes(c.title));
        m.put("participant_count", Integer.valueOf(c.participants.size()));
        m.put("total_message_num", Integer.valueOf(c.messages.size()));
        m.put("can_invite", Boolean.valueOf(me.canPm));
        m.put("can_reply", Boolean.valueOf(me.canPm));
        HashMap<String, Object> participants = new HashMap<>();
        for (Integer uid : c.participants) {
            ForumState.User u = state.users.get(uid);
            if (u != null) {
                participants.put(String.valueOf(uid), userEntry(state, u));
            }
        }
        m.put("participants", participants);
        List<Object> list = new ArrayList<>();
        for (int i = first; i <= last && i < c.messages.size(); i++) {
            ForumState.Post msg = c.messages.get(i);
            ForumState.User author = state.users.get(msg.authorId);
            HashMap<String, Object> e = new HashMap<>();
            e.put("msg_id", msg.id);
            e.put("msg_content", bytes(msg.content));
            e.put("msg_author_id", String.valueOf(msg.authorId));
            e.put("post_time", date(msg.time));
            e.put("timestamp", String.valueOf(msg.time));
            e.put("user_type", bytes(author == null ? "" : author.type));
            list.add(e);
        }
        m.put("list", list.toArray());
        return m;
    }

    private static ForumState.Post addMessage(ForumState state, ForumState.Conversation c, ForumState.User me, String content) {
        ForumState.Post msg = new ForumState.Post();
        msg.id = state.newId();
        msg.topicId = c.id;
        msg.authorId = me.id;
        msg.time = now();
        msg.content = content;
        c.messages.add(msg);
        for (Integer uid : c.participants) {
            if (uid.intValue() != me.id) {
                c.unreadBy.add(uid);
            }
        }
        return msg;
    }

    /** reply_conversation [conv id, content, (subject)] */
    private static HashMap<String, Object> replyConversation(ForumState state, ForumState.User me, Object[] p) {
        if (me == null) {
            return fail("Please log in to reply.");
        }
        ForumState.Conversation c = state.conversations.get(param(p, 0));
        if (c == null || !c.participants.contains(me.id)) {
            return fail("This conversation does not exist.");
        }
        if (!me.canPm) {
            return fail("You do not have permission to reply in conversations.");
        }
        String content = param(p, 1);
        if (content.trim().isEmpty()) {
            return fail("The message must not be empty.");
        }
        ForumState.Post msg = addMessage(state, c, me, content);
        HashMap<String, Object> m = ok();
        m.put("msg_id", msg.id);
        return m;
    }

    /** new_conversation [user names, subject, content, (attachment ids)] */
    private static HashMap<String, Object> newConversation(ForumState state, ForumState.User me, Object[] p) {
        if (me == null) {
            return fail("Please log in to start a conversation.");
        }
        if (!me.canPm) {
            return fail("You do not have permission to start conversations.");
        }
        StringBuilder unknown = new StringBuilder();
        List<ForumState.User> invited = users(state, p.length > 0 ? p[0] : "", unknown);
        if (invited == null) {
            return fail("There is no user named " + unknown + ".");
        }
        invited.remove(me);
        if (invited.isEmpty()) {
            return fail("Please name at least one member to talk with.");
        }
        String subject = param(p, 1).trim();
        String content = param(p, 2);
        if (subject.isEmpty() || content.trim().isEmpty()) {
            return fail("The title and the message must not be empty.");
        }
        ForumState.Conversation c = new ForumState.Conversation();
        c.id = state.newId();
        c.title = subject;
        c.starterId = me.id;
        c.participants.add(me.id);
        for (ForumState.User u : invited) {
            c.participants.add(u.id);
        }
        state.conversations.put(c.id, c);
        addMessage(state, c, me, content);
        HashMap<String, Object> m = ok();
        m.put("conv_id", c.id);
        return m;
    }

    /** invite_participant [user names, conv id, (reason)] */
    private static HashMap<String, Object> inviteParticipant(ForumState state, ForumState.User me, Object[] p) {
        if (me == null) {
            return fail("Please log in.");
        }
        ForumState.Conversation c = state.conversations.get(param(p, 1));
        if (c == null || !c.participants.contains(me.id)) {
            return fail("This conversation does not exist.");
        }
        if (!me.canPm) {
            return fail("You do not have permission to invite members.");
        }
        StringBuilder unknown = new StringBuilder();
        List<ForumState.User> invited = users(state, p.length > 0 ? p[0] : "", unknown);
        if (invited == null) {
            return fail("There is no user named " + unknown + ".");
        }
        for (ForumState.User u : invited) {
            if (!c.participants.contains(u.id)) {
                c.participants.add(u.id);
                c.unreadBy.add(u.id);
            }
        }
        return ok();
    }

    // ---- alerts ----

    private static final class Alert {
        String type, id, postId, title, content;
        int fromId;
        long time;
        boolean unread;
        ForumState.Notification kept;
    }

    /** get_alert [page (from 1), per page]: newest first. */
    private static HashMap<String, Object> getAlert(ForumState state, ForumState.User me, Object[] p) {
        if (me == null) {
            return fail("Please log in to see your notifications.");
        }
        long seen = seenUpTo(state, me.id);
        List<Alert> alerts = new ArrayList<>();
        List<ForumState.Notification> kept = state.notifications.get(me.id);
        if (kept != null) {
            for (ForumState.Notification n : kept) {
                Alert a = new Alert();
                a.type = n.type;
                a.id = n.topicId;
                a.postId = n.postId;
                a.title = n.title;
                a.content = n.message;
                a.fromId = n.fromUserId;
                a.time = n.time;
                a.unread = n.unread && n.time >= seen;
                alerts.add(a);
            }
        }
        for (ForumState.Pm pm : state.pms.values()) {
            if (pm.toIds.contains(me.id) && pm.fromId != me.id
                    && !pm.deletedFrom.contains(me.id + ":" + ForumState.INBOX_ID)) {
                Alert a = new Alert();
                a.type = "pm";
                a.id = pm.id;
                a.postId = "";
                a.title = pm.subject;
                a.content = pm.content;
                a.fromId = pm.fromId;
                a.time = pm.time;
                a.unread = pm.time >= seen && pm.unreadBy.contains(me.id);
                alerts.add(a);
            }
        }
        for (ForumState.Conversation c : state.conversations.values()) {
            if (!c.participants.contains(me.id)) {
                continue;
            }
            ForumState.Post latest = null;
            for (ForumState.Post msg : c.messages) {
                if (msg.authorId != me.id && (latest == null || msg.time >= latest.time)) {
                    latest = msg;
                }
            }
            if (latest != null) {
                Alert a = new Alert();
                a.type = "conv";
                a.id = c.id;
                a.postId = latest.id;
                a.title = c.title;
                a.content = latest.content;
                a.fromId = latest.authorId;
                a.time = latest.time;
                a.unread = latest.time >= seen && c.unreadBy.contains(me.id);
                alerts.add(a);
            }
        }
        Collections.sort(alerts, new Comparator<Alert>() {
            @Override
            public int compare(Alert x, Alert y) {
                return Long.compare(y.time, x.time);
            }
        });
        int page = Math.max(1, intParam(p, 0, 1));
        int perPage = Math.max(1, intParam(p, 1, 20));
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < page * perPage && i < alerts.size(); i++) {
            Alert a = alerts.get(i);
            ForumState.User from = state.users.get(a.fromId);
            HashMap<String, Object> e = new HashMap<>();
            e.put("type", a.type);
            e.put("id", a.id);
            e.put("post_id", a.postId == null ? "" : a.postId);
            e.put("title", bytes(a.title));
            e.put("content", bytes(a.content));
            e.put("author", bytes(from == null ? "" : from.name));
            e.put("author_id", String.valueOf(a.fromId));
            e.put("icon_url", "");
            e.put("timestamp", String.valueOf(a.time));
            e.put("unread", Boolean.valueOf(a.unread));
            items.add(e);
        }
        int unread = 0;
        for (Alert a : alerts) {
            if (a.unread) {
                unread++;
            }
        }
        HashMap<String, Object> m = ok();
        m.put("total", Integer.valueOf(alerts.size()));
        m.put("unread", Integer.valueOf(unread));
        m.put("items", items.toArray());
        return m;
    }

    /** mark_alert_read []: every alert so far counts as seen. */
    private static HashMap<String, Object> markAlertRead(ForumState state, ForumState.User me) {
        if (me == null) {
            return fail("Please log in.");
        }
        List<ForumState.Notification> kept = state.notifications.get(me.id);
        if (kept != null) {
            for (ForumState.Notification n : kept) {
                n.unread = false;
            }
        }
        synchronized (ALERTS_SEEN) {
            Map<Integer, Long> seen = ALERTS_SEEN.get(state);
            if (seen == null) {
                seen = new HashMap<>();
                ALERTS_SEEN.put(state, seen);
            }
            seen.put(me.id, Long.valueOf(now() + 1));
        }
        return ok();
    }

    private static long seenUpTo(ForumState state, int userId) {
        synchronized (ALERTS_SEEN) {
            Map<Integer, Long> seen = ALERTS_SEEN.get(state);
            Long time = seen == null ? null : seen.get(userId);
            return time == null ? 0L : time.longValue();
        }
    }
}
