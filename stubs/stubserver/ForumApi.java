package stubserver;

/*
 * Stands in for the forum's XML-RPC plug-in (the mobiquo methods at /mobiquo/mobiquo.php): each
 * method the app calls is answered from ForumState, in the shapes the app reads (structs as maps,
 * texts the app decodes as base64 as byte[], lists as Object[]). Later work adds its methods to
 * the switch in call().
 */

import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static stubserver.ForumState.bytes;
import static stubserver.ForumState.date;
import static stubserver.ForumState.fail;
import static stubserver.ForumState.intParam;
import static stubserver.ForumState.ok;
import static stubserver.ForumState.param;
import static stubserver.ForumState.text;

public class ForumApi {

    /** The session of one request; login replaces it, logout clears it. */
    public static final class Call {
        public ForumState.Session session;
    }

    private final ForumState state;

    public ForumApi(ForumState state) {
        this.state = state;
    }

    ForumState state() {
        return state;
    }

    public Object call(String method, Object[] p, Call call) throws XmlRpcNoSuchHandlerException {
        synchronized (state) {
            if (TopicApi.answers(method)) return TopicApi.call(state, method, p, call);
            if (MessageApi.answers(method)) return MessageApi.call(state, method, p, call);
            if (ProfileApi.answers(method)) return ProfileApi.call(state, method, p, call);
            switch (method) {
                case "get_config": return getConfig();
                case "login": return login(p, call);
                case "sign_in": return signIn(p, call);
                case "logout_user": return logout(call);
                case "register": return register(p, call);
                case "forget_password": return forgetPassword(p, call);
                case "update_password": return updatePassword(p, call);
                case "get_box_info": return getBoxInfo(call);
                case "get_box": return getBox(p, call);
                case "get_message": return getMessage(p, call);
                case "get_quote_pm": return getQuotePm(p, call);
                case "create_message": return createMessage(p, call);
                case "delete_message": return deleteMessage(p, call);
                case "mark_pm_unread": return markPmUnread(p, call);
                case "report_pm": return report("pm", p, call);
                case "get_conversations": return getConversations(p, call);
                case "delete_conversation": return deleteConversation(p, call);
                case "mark_conversation_unread": return markConversationUnread(p, call);
                case "search_user": return searchUser(p);
                case "subscribe_topic": return subscribeTopic(p, call, true);
                case "unsubscribe_topic": return subscribeTopic(p, call, false);
                case "report_post": return report("post", p, call);
                case "get_raw_post": return getRawPost(p, call);
                case "search": return ForumSearch.search(state, p);
                default:
                    throw new XmlRpcNoSuchHandlerException("No such method: " + method);
            }
        }
    }

    private ForumState.User me(Call call) {
        return call.session == null ? null : state.users.get(call.session.userId);
    }

    // ---- config and accounts ----

    private HashMap<String, Object> getConfig() {
        HashMap<String, Object> m = new HashMap<>();
        for (java.util.Map.Entry<String, Object[]> e : state.config.entrySet()) {
            String value = (String) e.getValue()[0];
            String type = (String) e.getValue()[1];
            if ("boolean".equals(type)) {
                m.put(e.getKey(), Boolean.valueOf(value));
            } else if ("int".equals(type)) {
                m.put(e.getKey(), Integer.valueOf(value));
            } else {
                m.put(e.getKey(), value);
            }
        }
        return m;
    }

    private HashMap<String, Object> loggedIn(ForumState.User u, Call call) {
        state.endSession(call.session);
        call.session = state.newSession();
        call.session.userId = u.id;
        HashMap<String, Object> m = ok();
        m.put("user_id", String.valueOf(u.id));
        m.put("username", bytes(u.name));
        m.put("login_name", bytes(u.name));
        m.put("email", bytes(u.email));
        m.put("user_type", bytes(u.type));
        m.put("icon_url", "");
        m.put("post_count", Integer.valueOf(countPosts(u.id)));
        m.put("can_pm", Boolean.valueOf(u.canPm));
        m.put("can_send_pm", Boolean.valueOf(u.canPm));
        boolean staff = "admin".equals(u.type) || "mod".equals(u.type);
        m.put("can_moderate", Boolean.valueOf(staff));
        m.put("can_search", Boolean.TRUE);
        m.put("can_whosonline", Boolean.TRUE);
        m.put("can_upload_avatar", Boolean.TRUE);
        // The attachment count and image size limits are fixed values in this stub, whereas a real
        // forum reports the limits its administrators have configured.
        m.put("max_attachment", Integer.valueOf(5));
        m.put("max_png_size", Integer.valueOf(1048576));
        m.put("max_jpg_size", Integer.valueOf(1048576));
        return m;
    }

    private int countPosts(int userId) {
        int n = 0;
        for (ForumState.Post post : state.posts.values()) {
            if (post.authorId == userId) {
                n++;
            }
        }
        return n;
    }

    /** login [login name, password, (anonymous), (push)] */
    private HashMap<String, Object> login(Object[] p, Call call) {
        ForumState.User u = state.userByName(param(p, 0));
        if (u == null || !u.password.equals(param(p, 1))) {
            HashMap<String, Object> m = fail("Incorrect username or password.");
            m.put("status", "2");
            return m;
        }
        if ("banned".equals(u.type)) {
            HashMap<String, Object> m = fail("You have been banned from this forum.");
            m.put("status", "3");
            return m;
        }
        return loggedIn(u, call);
    }

    /**
     * sign_in [token, code, email, username, password]: signs in an existing account by name or
     * email, with its password or with a session token of the app account that has its email.
     */
    private HashMap<String, Object> signIn(Object[] p, Call call) {
        ForumState.User u = state.userByName(param(p, 3));
        if (u == null) {
            u = state.userByEmail(param(p, 2));
        }
        ServiceHandler.Account account = state.accounts == null ? null : state.accounts.byToken(param(p, 0));
        if (u == null || !u.password.equals(param(p, 4)) && (account == null || !u.email.equalsIgnoreCase(account.email))) {
            HashMap<String, Object> m = fail("This account could not be signed in.");
            m.put("status", "2");
            return m;
        }
        return loggedIn(u, call);
    }

    private HashMap<String, Object> logout(Call call) {
        state.endSession(call.session);
        call.session = null;
        return ok();
    }

    /** register [email, password, username, (token, code)] */
    private HashMap<String, Object> register(Object[] p, Call call) {
        String email = param(p, 0), password = param(p, 1), name = param(p, 2);
        if (name.isEmpty() || password.isEmpty() || !email.contains("@")) {
            return fail("Please enter a user name, a password and a valid email address.");
        }
        if (state.userByName(name) != null) {
            return fail("The user name " + name + " is taken.");
        }
        if (state.userByEmail(email) != null) {
            return fail("The email address " + email + " is already registered.");
        }
        ForumState.User u = new ForumState.User();
        u.id = Integer.parseInt(state.newId());
        u.name = name;
        u.password = password;
        u.email = email;
        u.type = "normal";
        u.canPm = true;
        state.users.put(u.id, u);
        HashMap<String, Object> m = loggedIn(u, call);
        m.put("result_text", bytes("Welcome, " + name + "."));
        return m;
    }

    /** forget_password [username, (token, code)]: verified when an account token comes with it. */
    private HashMap<String, Object> forgetPassword(Object[] p, Call call) {
        ForumState.User u = state.userByName(param(p, 0));
        if (u == null) {
            return fail("There is no user named " + param(p, 0) + ".");
        }
        HashMap<String, Object> m = ok();
        // Any non-empty token and code count as verified in this stub; neither value is checked
        // against an account before the reset is allowed.
        boolean verified = !param(p, 1).isEmpty() && !param(p, 2).isEmpty();
        if (verified) {
            if (call.session == null) {
                call.session = state.newSession();
            }
            call.session.resetUserId = u.id;
            m.put("result_text", bytes("Please choose a new password."));
        } else {
            m.put("result_text", bytes("A mail with a reset link has been sent to " + u.name + "."));
        }
        m.put("verified", Boolean.valueOf(verified));
        return m;
    }

    /** update_password [new password, token, code] after forget_password, or [old, new] when logged in. */
    private HashMap<String, Object> updatePassword(Object[] p, Call call) {
        ForumState.User me = me(call);
        if (p.length == 2 && p[1] instanceof byte[] && me != null) {
            if (!me.password.equals(param(p, 0))) {
                return fail("The current password is wrong.");
            }
            me.password = param(p, 1);
            return ok();
        }
        ForumState.User u = call.session == null ? null : state.users.get(call.session.resetUserId);
        if (u == null) {
            return fail("The password reset has expired. Please ask again.");
        }
        if (param(p, 0).length() < 4) {
            return fail("The password is too short.");
        }
        u.password = param(p, 0);
        call.session.resetUserId = 0;
        HashMap<String, Object> m = ok();
        m.put("result_text", bytes("Your password has been changed."));
        return m;
    }

    // ---- private messages ----

    private boolean inBox(ForumState.Pm pm, int uid, String boxId) {
        if (pm.deletedFrom.contains(uid + ":" + boxId)) {
            return false;
        }
        return ForumState.INBOX_ID.equals(boxId) ? pm.toIds.contains(uid) : pm.fromId == uid;
    }

    private HashMap<String, Object> getBoxInfo(Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to read your messages.");
        }
        Object[] list = new Object[2];
        String[][] boxes = {{ForumState.INBOX_ID, "Inbox", "INBOX"}, {ForumState.SENT_ID, "Sent Items", "SENT"}};
        for (int i = 0; i < 2; i++) {
            int count = 0, unread = 0;
            for (ForumState.Pm pm : state.pms.values()) {
                if (inBox(pm, me.id, boxes[i][0])) {
                    count++;
                    if (i == 0 && pm.unreadBy.contains(me.id)) {
                        unread++;
                    }
                }
            }
            HashMap<String, Object> box = new HashMap<>();
            box.put("box_id", boxes[i][0]);
            box.put("box_name", bytes(boxes[i][1]));
            box.put("box_type", boxes[i][2]);
            box.put("msg_count", Integer.valueOf(count));
            box.put("unread_count", Integer.valueOf(unread));
            list[i] = box;
        }
        HashMap<String, Object> m = ok();
        m.put("list", list);
        m.put("message_room_count", Integer.valueOf(100));
        return m;
    }

    private HashMap<String, Object> pmEntry(ForumState.Pm pm, int uid, boolean full) {
        HashMap<String, Object> e = new HashMap<>();
        ForumState.User from = state.users.get(pm.fromId);
        e.put("msg_id", pm.id);
        e.put("msg_state", Integer.valueOf(pm.unreadBy.contains(uid) ? 1 : 2));
        e.put("sent_date", date(pm.time));
        e.put("timestamp", String.valueOf(pm.time));
        e.put("msg_from", bytes(from == null ? "" : from.name));
        e.put("msg_from_display_name", bytes(from == null ? "" : from.name));
        e.put("msg_from_id", String.valueOf(pm.fromId));
        e.put("icon_url", "");
        e.put("msg_subject", bytes(pm.subject));
        Object[] to = new Object[pm.toIds.size()];
        for (int i = 0; i < to.length; i++) {
            ForumState.User u = state.users.get(pm.toIds.get(i));
            HashMap<String, Object> t = new HashMap<>();
            t.put("user_id", String.valueOf(pm.toIds.get(i)));
            t.put("username", bytes(u == null ? "" : u.name));
            to[i] = t;
        }
        e.put("msg_to", to);
        if (full) {
            e.put("text_body", bytes(pm.content));
        } else {
            e.put("short_content", bytes(pm.content.length() > 100 ? pm.content.substring(0, 100) : pm.content));
        }
        return e;
    }

    /** get_box [box id, first, last] (inclusive range, newest first) */
    private HashMap<String, Object> getBox(Object[] p, Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to read your messages.");
        }
        String boxId = param(p, 0);
        int first = intParam(p, 1, 0), last = intParam(p, 2, first + 19);
        List<ForumState.Pm> box = new ArrayList<>();
        int unread = 0;
        for (ForumState.Pm pm : state.pms.values()) {
            if (inBox(pm, me.id, boxId)) {
                box.add(0, pm);
                if (pm.unreadBy.contains(me.id) && ForumState.INBOX_ID.equals(boxId)) {
                    unread++;
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(0, first); i <= last && i < box.size(); i++) {
            list.add(pmEntry(box.get(i), me.id, false));
        }
        HashMap<String, Object> m = ok();
        m.put("total_message_count", Integer.valueOf(box.size()));
        m.put("total_unread_count", Integer.valueOf(unread));
        m.put("list", list.toArray());
        return m;
    }

    private ForumState.Pm visiblePm(String id, ForumState.User me) {
        ForumState.Pm pm = state.pms.get(id);
        if (pm == null || (pm.fromId != me.id && !pm.toIds.contains(me.id))) {
            return null;
        }
        return pm;
    }

    /** get_message [msg id, (box id)]: marks it read. */
    private HashMap<String, Object> getMessage(Object[] p, Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to read your messages.");
        }
        ForumState.Pm pm = visiblePm(param(p, 0), me);
        if (pm == null) {
            return fail("This message does not exist.");
        }
        pm.unreadBy.remove(me.id);
        HashMap<String, Object> m = pmEntry(pm, me.id, true);
        m.putAll(ok());
        return m;
    }

    /** get_quote_pm [msg id] */
    private HashMap<String, Object> getQuotePm(Object[] p, Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to read your messages.");
        }
        ForumState.Pm pm = visiblePm(param(p, 0), me);
        if (pm == null) {
            return fail("This message does not exist.");
        }
        ForumState.User from = state.users.get(pm.fromId);
        HashMap<String, Object> m = ok();
        m.put("msg_id", pm.id);
        m.put("msg_subject", bytes(pm.subject.startsWith("Re: ") ? pm.subject : "Re: " + pm.subject));
        m.put("text_body", bytes("[quote=" + (from == null ? "" : from.name) + "]" + pm.content + "[/quote]\n"));
        return m;
    }

    /** create_message [recipient names (Object[] of bytes), subject, content, (action, original msg id)] */
    private HashMap<String, Object> createMessage(Object[] p, Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to send messages.");
        }
        if (!me.canPm) {
            return fail("You do not have permission to send private messages.");
        }
        Object[] names = p.length > 0 && p[0] instanceof Object[] ? (Object[]) p[0] : new Object[]{p.length > 0 ? p[0] : ""};
        ForumState.Pm pm = new ForumState.Pm();
        for (Object name : names) {
            ForumState.User to = state.userByName(text(name).trim());
            if (to == null) {
                return fail("There is no user named " + text(name).trim() + ".");
            }
            if (!pm.toIds.contains(to.id)) {
                pm.toIds.add(to.id);
            }
        }
        if (param(p, 1).trim().isEmpty() || param(p, 2).trim().isEmpty()) {
            return fail("The subject and the message must not be empty.");
        }
        pm.id = state.newId();
        pm.fromId = me.id;
        pm.subject = param(p, 1);
        pm.content = param(p, 2);
        pm.time = System.currentTimeMillis() / 1000L;
        pm.unreadBy.addAll(pm.toIds);
        state.pms.put(pm.id, pm);
        HashMap<String, Object> m = ok();
        m.put("msg_id", pm.id);
        return m;
    }

    /** delete_message [msg id, (box id)]: without a box id it goes from every box of the user. */
    private HashMap<String, Object> deleteMessage(Object[] p, Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in.");
        }
        ForumState.Pm pm = visiblePm(param(p, 0), me);
        if (pm == null) {
            return fail("This message does not exist.");
        }
        String box = param(p, 1);
        if (box.isEmpty() || ForumState.INBOX_ID.equals(box)) {
            pm.deletedFrom.add(me.id + ":" + ForumState.INBOX_ID);
        }
        if (box.isEmpty() || ForumState.SENT_ID.equals(box)) {
            pm.deletedFrom.add(me.id + ":" + ForumState.SENT_ID);
        }
        return ok();
    }

    private HashMap<String, Object> markPmUnread(Object[] p, Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in.");
        }
        ForumState.Pm pm = visiblePm(param(p, 0), me);
        if (pm == null || !pm.toIds.contains(me.id)) {
            return fail("This message does not exist.");
        }
        pm.unreadBy.add(me.id);
        return ok();
    }

    /** report_pm / report_post [id, reason] */
    private HashMap<String, Object> report(String kind, Object[] p, Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to report.");
        }
        if ("pm".equals(kind) ? visiblePm(param(p, 0), me) == null : !state.posts.containsKey(param(p, 0))) {
            return fail("There is nothing to report under " + param(p, 0) + ".");
        }
        ForumState.Report r = new ForumState.Report();
        r.kind = kind;
        r.id = param(p, 0);
        r.reason = param(p, 1);
        r.byUserId = me.id;
        state.reports.add(r);
        return ok();
    }

    // ---- conversations ----

    /** get_conversations [first, last] */
    private HashMap<String, Object> getConversations(Object[] p, Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to read your conversations.");
        }
        List<ForumState.Conversation> mine = new ArrayList<>();
        int unread = 0;
        for (ForumState.Conversation c : state.conversations.values()) {
            if (c.participants.contains(me.id)) {
                mine.add(0, c);
                if (c.unreadBy.contains(me.id)) {
                    unread++;
                }
            }
        }
        int first = intParam(p, 0, 0), last = intParam(p, 1, first + 19);
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(0, first); i <= last && i < mine.size(); i++) {
            ForumState.Conversation c = mine.get(i);
            HashMap<String, Object> e = new HashMap<>();
            ForumState.Post lastMsg = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
            e.put("conv_id", c.id);
            e.put("conv_title", bytes(c.title));
            e.put("conv_subject", bytes(c.title));
            e.put("reply_count", Integer.valueOf(Math.max(0, c.messages.size() - 1)));
            e.put("participant_count", Integer.valueOf(c.participants.size()));
            e.put("start_user_id", String.valueOf(c.starterId));
            e.put("last_user_id", String.valueOf(lastMsg == null ? c.starterId : lastMsg.authorId));
            e.put("new_post", Boolean.valueOf(c.unreadBy.contains(me.id)));
            long time = lastMsg == null ? 0 : lastMsg.time;
            e.put("last_conv_time", date(time));
            e.put("timestamp", String.valueOf(time));
            e.put("short_content", bytes(lastMsg == null ? "" : lastMsg.content));
            HashMap<String, Object> participants = new HashMap<>();
            for (Integer uid : c.participants) {
                ForumState.User u = state.users.get(uid);
                if (u != null) {
                    participants.put(String.valueOf(uid), state.userEntry(u));
                }
            }
            e.put("participants", participants);
            list.add(e);
        }
        HashMap<String, Object> m = ok();
        m.put("conversation_count", Integer.valueOf(mine.size()));
        m.put("unread_count", Integer.valueOf(unread));
        m.put("can_start", Boolean.valueOf(me.canPm));
        m.put("list", list.toArray());
        return m;
    }

    /** delete_conversation [conv id, mode]: the user leaves it (mode 1 may be asked back in, 2 not). */
    private HashMap<String, Object> deleteConversation(Object[] p, Call call) {
        ForumState.User me = me(call);
        ForumState.Conversation c = state.conversations.get(param(p, 0));
        if (me == null || c == null || !c.participants.contains(me.id)) {
            return fail("This conversation does not exist.");
        }
        // The mode argument is never read here, so both modes only remove the user from the
        // participants and the unread set, with no record of whether they may be asked back in.
        c.participants.remove(Integer.valueOf(me.id));
        c.unreadBy.remove(me.id);
        return ok();
    }

    private HashMap<String, Object> markConversationUnread(Object[] p, Call call) {
        ForumState.User me = me(call);
        ForumState.Conversation c = state.conversations.get(param(p, 0));
        if (me == null || c == null || !c.participants.contains(me.id)) {
            return fail("This conversation does not exist.");
        }
        c.unreadBy.add(me.id);
        return ok();
    }

    // ---- users, topics, posts ----

    /** search_user [key, page (from 1), per page] */
    private HashMap<String, Object> searchUser(Object[] p) {
        String key = param(p, 0).toLowerCase();
        int page = Math.max(1, intParam(p, 1, 1)), perPage = Math.max(1, intParam(p, 2, 20));
        List<ForumState.User> found = new ArrayList<>();
        for (ForumState.User u : state.users.values()) {
            if (u.name.toLowerCase().contains(key)) {
                found.add(u);
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < found.size() && i < page * perPage; i++) {
            list.add(state.userEntry(found.get(i)));
        }
        HashMap<String, Object> m = ok();
        m.put("total", Integer.valueOf(found.size()));
        m.put("list", list.toArray());
        return m;
    }

    private HashMap<String, Object> subscribeTopic(Object[] p, Call call, boolean subscribe) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to subscribe.");
        }
        if (!state.topics.containsKey(param(p, 0))) {
            return fail("This topic does not exist.");
        }
        if (subscribe) {
            me.subscribedTopics.add(param(p, 0));
        } else {
            me.subscribedTopics.remove(param(p, 0));
        }
        return ok();
    }

    /** get_raw_post [post id]: only its author or staff may edit it. */
    private HashMap<String, Object> getRawPost(Object[] p, Call call) {
        ForumState.User me = me(call);
        ForumState.Post post = state.posts.get(param(p, 0));
        if (post == null) {
            return fail("This post does not exist.");
        }
        boolean staff = me != null && ("admin".equals(me.type) || "mod".equals(me.type));
        if (me == null || (me.id != post.authorId && !staff)) {
            return fail("You do not have permission to edit this post.");
        }
        ForumState.Topic topic = state.topics.get(post.topicId);
        HashMap<String, Object> m = ok();
        m.put("post_id", post.id);
        m.put("post_title", bytes(topic == null ? "" : topic.title));
        m.put("post_content", bytes(post.content));
        m.put("edit_reason", bytes(post.editReason));
        m.put("show_reason", Boolean.valueOf(!post.editReason.isEmpty()));
        return m;
    }
}
