/*
 * Answers topic and thread calls from the in-memory ForumState. Each call builds a TopicApi for
 * the session's user and dispatches on the method name; refusals mostly come back as fail results,
 * but an unknown method throws. Visibility governs most answers: staff see every topic and post,
 * while others never see deleted items and see unapproved ones only when they wrote them, so
 * topic() and post() return null for anything hidden. Reading a thread moves the reader's read
 * mark, marks alerts for the shown posts as read, and counts a view when the first page is read.
 * Replies, new topics, likes and thanks raise alerts for other users. UploadHandler parses
 * multipart bodies by hand, stores each file as an attachment and serves it back by id.
 */
package stubserver;

/*
 * Stands in for the forum's topic and thread methods of its XML-RPC plug-in (subforum tree, topic
 * lists, reading a thread, posting, editing, likes and thanks, read marks, subscriptions of
 * subforums, moderation) and for its attachment upload script (mobiquo/upload.php), which can't
 * be had. Every answer comes from ForumState and every change is kept there; what the forum would
 * refuse (no login, a ban, a closed topic, a missing permission) is answered with result=false.
 * ForumApi hands the methods listed in METHODS to call(); StubServer serves UploadHandler.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.ForumState.bytes;
import static stubserver.ForumState.date;
import static stubserver.ForumState.fail;
import static stubserver.ForumState.intParam;
import static stubserver.ForumState.ok;
import static stubserver.ForumState.param;
import static stubserver.ForumState.text;

public final class TopicApi {

    /** The methods this class answers (ForumApi hands them over). */
    static final Set<String> METHODS = new HashSet<>(Arrays.asList(
            "get_forum", "get_topic", "get_unread_topic", "get_latest_topic", "get_subscribed_topic",
            "get_participated_topic", "get_thread", "get_thread_by_post", "get_thread_by_unread",
            "get_announcement", "get_quote_post", "save_raw_post", "reply_post", "new_topic",
            "like_post", "unlike_post", "thank_post", "subscribe_forum", "unsubscribe_forum",
            "mark_topic_read", "mark_all_as_read", "m_delete_post", "m_undelete_post", "m_approve_post",
            "m_move_post", "m_move_topic", "m_merge_topic", "m_merge_post", "m_ban_user"));

    /** Largest attachment upload_attach takes (as the login answer's max sizes say). */
    static final int MAX_ATTACHMENT = 1048576;

    private static final Pattern QUOTE_OF_POST = Pattern.compile("(?i)\\[quote[^\\]]*?post=\"?(\\d+)\"?[^\\]]*\\]");
    private static final Pattern INNER_QUOTE = Pattern.compile("(?is)\\[quote[^\\]]*\\](?:(?!\\[quote).)*?\\[/quote\\]");
    private static final Pattern TAG = Pattern.compile("\\[/?[a-zA-Z*]+(=[^\\]]*)?[^\\]]*\\]");

    static boolean answers(String method) {
        return METHODS.contains(method);
    }

    /** Runs one method for the session of call (the caller holds the state's lock). */
    static Object call(ForumState state, String method, Object[] p, ForumApi.Call call) {
        return new TopicApi(state, call.session == null ? null : state.users.get(call.session.userId)).run(method, p);
    }

    private final ForumState state;
    private final ForumState.User me;

    private TopicApi(ForumState state, ForumState.User me) {
        this.state = state;
        this.me = me;
    }

    private Object run(String method, Object[] p) {
        switch (method) {
            case "get_forum": return getForum(p);
            case "get_topic": return getTopic(p);
            case "get_unread_topic": return unreadTopics(p);
            case "get_latest_topic": return latestTopics(p);
            case "get_subscribed_topic": return subscribedTopics(p);
            case "get_participated_topic": return participatedTopics(p);
            case "get_thread":
            case "get_announcement": return getThread(p);
            case "get_thread_by_post": return getThreadByPost(p);
            case "get_thread_by_unread": return getThreadByUnread(p);
            case "get_quote_post": return getQuotePost(p);
            case "save_raw_post": return saveRawPost(p);
            case "reply_post": return replyPost(p);
            case "new_topic": return newTopic(p);
            case "like_post": return like(p, true);
            case "unlike_post": return like(p, false);
            case "thank_post": return thank(p);
            case "subscribe_forum": return subscribeForum(p, true);
            case "unsubscribe_forum": return subscribeForum(p, false);
            case "mark_topic_read": return markTopicRead(p);
            case "mark_all_as_read": return markAllRead(p);
            case "m_delete_post": return deletePost(p);
            case "m_undelete_post": return undeletePost(p);
            case "m_approve_post": return approvePost(p);
            case "m_move_post": return movePost(p);
            case "m_move_topic": return moveTopic(p);
            case "m_merge_topic": return mergeTopic(p);
            case "m_merge_post": return mergePost(p);
            case "m_ban_user": return banUser(p);
            default: throw new IllegalArgumentException(method);
        }
    }

    // ---- who may do what ----

    private static boolean staff(ForumState.User u) {
        return u != null && ("admin".equals(u.type) || "mod".equals(u.type));
    }

    private boolean staff() {
        return staff(me);
    }

    /** Logged in and not banned: may post, like, thank. */
    private boolean member() {
        return me != null && !"banned".equals(me.type);
    }

    /** A refusal for a user who may not write, or null when they may. */
    private HashMap<String, Object> refuseWriter(String what) {
        if (me == null) {
            return fail("Please log in to " + what + ".");
        }
        if ("banned".equals(me.type)) {
            return fail("You have been banned from this forum.");
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private boolean visible(ForumState.Topic t) {
        return t != null && (staff() || (!t.deleted && (t.approved || (me != null && me.id == t.authorId))));
    }

    private boolean visible(ForumState.Post post) {
        return post != null && visible(state.topics.get(post.topicId))
                && (staff() || (!post.deleted && (post.approved || (me != null && me.id == post.authorId))));
    }

    private ForumState.Topic topic(String id) {
        ForumState.Topic t = state.topics.get(id);
        return visible(t) ? t : null;
    }

    private ForumState.Post post(String id) {
        ForumState.Post post = state.posts.get(id);
        return visible(post) ? post : null;
    }

    private static final Comparator<ForumState.Post> BY_TIME = new Comparator<ForumState.Post>() {
        @Override
        public int compare(ForumState.Post a, ForumState.Post b) {
            if (a.time != b.time) {
                return a.time < b.time ? -1 : 1;
            }
            return Long.compare(number(a.id), number(b.id));
        }
    };

    private static long number(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** All posts of a topic, oldest first. */
    private List<ForumState.Post> allPosts(String topicId) {
        List<ForumState.Post> list = new ArrayList<>();
        for (ForumState.Post post : state.posts.values()) {
            if (post.topicId.equals(topicId)) {
                list.add(post);
            }
        }
        Collections.sort(list, BY_TIME);
        return list;
    }

    /** The posts of a topic this user sees, oldest first. */
    private List<ForumState.Post> posts(ForumState.Topic t) {
        List<ForumState.Post> list = new ArrayList<>();
        for (ForumState.Post post : allPosts(t.id)) {
            if (visible(post)) {
                list.add(post);
            }
        }
        return list;
    }

    private long lastTime(ForumState.Topic t) {
        List<ForumState.Post> list = posts(t);
        return list.isEmpty() ? t.time : list.get(list.size() - 1).time;
    }

    private boolean unread(ForumState.Topic t) {
        if (me == null) {
            return false;
        }
        Long mark = me.readMarks.get(t.id);
        return lastTime(t) > (mark == null ? 0L : mark.longValue());
    }

    private void markRead(ForumState.User u, ForumState.Topic t, long upTo) {
        Long mark = u.readMarks.get(t.id);
        if (mark == null || mark.longValue() < upTo) {
            u.readMarks.put(t.id, Long.valueOf(upTo));
        }
    }

    private boolean hasChildren(ForumState.Subforum s) {
        for (ForumState.Subforum c : state.subforums.values()) {
            if (s.id.equals(c.parentId)) {
                return true;
            }
        }
        return false;
    }

    /** A subforum with subforums of its own is a category: it takes no topics. */
    private boolean subOnly(ForumState.Subforum s) {
        return hasChildren(s);
    }

    /** Whether forum id lies in subforum root (or is it). */
    private boolean within(String id, String root) {
        for (int depth = 0; id != null && depth < 50; depth++) {
            if (id.equals(root)) {
                return true;
            }
            ForumState.Subforum s = state.subforums.get(id);
            id = s == null ? null : s.parentId;
        }
        return false;
    }

    private String userName(int id) {
        ForumState.User u = state.users.get(id);
        return u == null ? "" : u.name;
    }

    private String forumName(String id) {
        ForumState.Subforum s = state.subforums.get(id);
        return s == null ? "" : s.name;
    }

    private static String plain(String bbcode) {
        String s = TAG.matcher(BlogHandler.BLOCK.matcher(bbcode == null ? "" : bbcode).replaceAll("")).replaceAll("").replaceAll("\\s+", " ").trim();
        return s.length() > 200 ? s.substring(0, 200) : s;
    }

    private static String[] ids(Object o) {
        if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            String[] out = new String[a.length];
            for (int i = 0; i < a.length; i++) {
                out[i] = text(a[i]).trim();
            }
            return out;
        }
        String s = text(o).trim();
        return s.isEmpty() ? new String[0] : s.split("\\s*[,-]\\s*");
    }

    private void notify(int toUserId, String type, ForumState.Topic t, ForumState.Post post, String message) {
        if (me == null || toUserId == me.id || !state.users.containsKey(toUserId)) {
            return;
        }
        ForumState.Notification n = new ForumState.Notification();
        n.id = state.newId();
        n.type = type;
        n.topicId = t == null ? "" : t.id;
        n.postId = post == null ? "" : post.id;
        n.title = t == null ? "" : t.title;
        n.message = message;
        n.fromUserId = me.id;
        n.time = now();
        List<ForumState.Notification> list = state.notifications.get(toUserId);
        if (list == null) {
            list = new ArrayList<>();
            state.notifications.put(toUserId, list);
        }
        list.add(n);
    }

    // ---- subforums ----

    /** get_forum [return description, (forum id)]: the tree, or the children of one subforum. */
    private Object getForum(Object[] p) {
        String root = param(p, 1).trim();
        if (!root.isEmpty() && !state.subforums.containsKey(root)) {
            return fail("This forum does not exist.");
        }
        return forumNodes(root.isEmpty() ? "-1" : root, p.length > 0 && Boolean.TRUE.equals(p[0]));
    }

    private Object[] forumNodes(String parentId, boolean description) {
        List<Object> nodes = new ArrayList<>();
        for (ForumState.Subforum s : state.subforums.values()) {
            if (!parentId.equals(s.parentId)) {
                continue;
            }
            HashMap<String, Object> m = new HashMap<>();
            m.put("forum_id", s.id);
            m.put("forum_name", bytes(s.name));
            m.put("parent_id", s.parentId);
            if (description) {
                m.put("description", bytes(s.description));
            }
            m.put("sub_only", Boolean.valueOf(subOnly(s)));
            m.put("is_subscribed", Boolean.valueOf(me != null && me.subscribedForums.contains(s.id)));
            m.put("can_subscribe", Boolean.valueOf(member()));
            boolean fresh = false;
            for (ForumState.Topic t : state.topics.values()) {
                if (visible(t) && within(t.forumId, s.id) && unread(t)) {
                    fresh = true;
                    break;
                }
            }
            m.put("new_post", Boolean.valueOf(fresh));
            m.put("logo_url", "");
            m.put("url", "");
            Object[] children = forumNodes(s.id, description);
            if (children.length > 0) {
                m.put("child", children);
            }
            nodes.add(m);
        }
        return nodes.toArray();
    }

    /** subscribe_forum [forum id, (mode)] / unsubscribe_forum [forum id] */
    private HashMap<String, Object> subscribeForum(Object[] p, boolean subscribe) {
        HashMap<String, Object> refused = refuseWriter("subscribe");
        if (refused != null) {
            return refused;
        }
        String id = param(p, 0).trim();
        if (!state.subforums.containsKey(id)) {
            return fail("This forum does not exist.");
        }
        if (subscribe) {
            me.subscribedForums.add(id);
        } else {
            me.subscribedForums.remove(id);
        }
        return ok();
    }

    // ---- topic lists ----

    private HashMap<String, Object> topicEntry(ForumState.Topic t) {
        List<ForumState.Post> list = posts(t);
        ForumState.Post last = list.isEmpty() ? null : list.get(list.size() - 1);
        long time = last == null ? t.time : last.time;
        HashMap<String, Object> m = new HashMap<>();
        m.put("topic_id", t.id);
        m.put("forum_id", t.forumId);
        m.put("forum_name", bytes(forumName(t.forumId)));
        m.put("topic_title", bytes(t.title));
        m.put("prefix", bytes(t.prefix));
        m.put("topic_author_id", String.valueOf(t.authorId));
        m.put("topic_author_name", bytes(userName(t.authorId)));
        m.put("last_reply_author_id", String.valueOf(last == null ? t.authorId : last.authorId));
        m.put("last_reply_author_name", bytes(userName(last == null ? t.authorId : last.authorId)));
        m.put("icon_url", "");
        m.put("short_content", bytes(plain(last == null ? "" : last.content)));
        m.put("reply_number", Integer.valueOf(Math.max(0, list.size() - 1)));
        m.put("view_number", Integer.valueOf(t.views));
        m.put("new_post", Boolean.valueOf(unread(t)));
        m.put("is_subscribed", Boolean.valueOf(me != null && me.subscribedTopics.contains(t.id)));
        m.put("can_subscribe", Boolean.valueOf(member()));
        m.put("is_closed", Boolean.valueOf(t.closed));
        m.put("is_sticky", Boolean.valueOf(t.sticky));
        m.put("is_deleted", Boolean.valueOf(t.deleted));
        m.put("is_approved", Boolean.valueOf(t.approved));
        m.put("timestamp", String.valueOf(time));
        m.put("last_reply_time", date(time));
        return m;
    }

    /** Newest activity first. */
    private List<ForumState.Topic> sorted(List<ForumState.Topic> topics) {
        final Map<String, Long> times = new HashMap<>();
        for (ForumState.Topic t : topics) {
            times.put(t.id, Long.valueOf(lastTime(t)));
        }
        Collections.sort(topics, new Comparator<ForumState.Topic>() {
            @Override
            public int compare(ForumState.Topic a, ForumState.Topic b) {
                int c = times.get(b.id).compareTo(times.get(a.id));
                return c != 0 ? c : Long.compare(number(b.id), number(a.id));
            }
        });
        return topics;
    }

    /** A page [start, end] (inclusive) of topics as the list answer. */
    private HashMap<String, Object> page(List<ForumState.Topic> topics, int start, int end) {
        start = Math.max(0, start);
        if (end < start) {
            end = start + 19;
        }
        List<Object> list = new ArrayList<>();
        for (int i = start; i <= end && i < topics.size(); i++) {
            list.add(topicEntry(topics.get(i)));
        }
        HashMap<String, Object> m = ok();
        m.put("total_topic_num", Integer.valueOf(topics.size()));
        m.put("topics", list.toArray());
        return m;
    }

    /** get_topic [forum id, start, end, mode ("" topics, "TOP" stickies, "ANN" announcements)] */
    private HashMap<String, Object> getTopic(Object[] p) {
        String forumId = param(p, 0).trim();
        ForumState.Subforum s = state.subforums.get(forumId);
        if (s == null) {
            return fail("This forum does not exist.");
        }
        String mode = param(p, 3).trim().toUpperCase();
        if ("ANN".equals(mode) && state.refusesAnnouncements) {
            return fail("This forum has no announcements.");
        }
        List<ForumState.Topic> topics = new ArrayList<>();
        int unreadSticky = 0, unreadAnnounce = 0;
        for (ForumState.Topic t : state.topics.values()) {
            if (!forumId.equals(t.forumId) || !visible(t)) {
                continue;
            }
            if (t.announcement && unread(t)) {
                unreadAnnounce++;
            } else if (t.sticky && unread(t)) {
                unreadSticky++;
            }
            boolean take = "ANN".equals(mode) ? t.announcement
                    : "TOP".equals(mode) ? t.sticky && !t.announcement : !t.sticky && !t.announcement;
            if (take) {
                topics.add(t);
            }
        }
        HashMap<String, Object> m = page(sorted(topics), intParam(p, 1, 0), intParam(p, 2, 19));
        m.put("forum_id", s.id);
        m.put("forum_name", bytes(s.name));
        m.put("can_post", Boolean.valueOf(member() && !subOnly(s)));
        m.put("can_upload", Boolean.valueOf(member()));
        m.put("can_subscribe", Boolean.valueOf(member()));
        m.put("is_subscribed", Boolean.valueOf(me != null && me.subscribedForums.contains(s.id)));
        m.put("require_prefix", Boolean.FALSE);
        m.put("unread_sticky_count", Integer.valueOf(unreadSticky));
        m.put("unread_announce_count", Integer.valueOf(unreadAnnounce));
        return m;
    }

    /** get_unread_topic [start, end]: topics with posts newer than the user's read mark. */
    private HashMap<String, Object> unreadTopics(Object[] p) {
        if (me == null) {
            return fail("Please log in to see your unread topics.");
        }
        List<ForumState.Topic> topics = new ArrayList<>();
        for (ForumState.Topic t : state.topics.values()) {
            if (visible(t) && unread(t)) {
                topics.add(t);
            }
        }
        return page(sorted(topics), intParam(p, 0, 0), intParam(p, 1, 19));
    }

    /** get_latest_topic [start, end] */
    private HashMap<String, Object> latestTopics(Object[] p) {
        List<ForumState.Topic> topics = new ArrayList<>();
        for (ForumState.Topic t : state.topics.values()) {
            if (visible(t)) {
                topics.add(t);
            }
        }
        return page(sorted(topics), intParam(p, 0, 0), intParam(p, 1, 19));
    }

    /** get_subscribed_topic [start, end] */
    private HashMap<String, Object> subscribedTopics(Object[] p) {
        if (me == null) {
            return fail("Please log in to see your subscriptions.");
        }
        List<ForumState.Topic> topics = new ArrayList<>();
        for (ForumState.Topic t : state.topics.values()) {
            if (visible(t) && me.subscribedTopics.contains(t.id)) {
                topics.add(t);
            }
        }
        return page(sorted(topics), intParam(p, 0, 0), intParam(p, 1, 19));
    }

    /** get_participated_topic [user name, start, end, (search id, user id)] */
    private HashMap<String, Object> participatedTopics(Object[] p) {
        ForumState.User u = state.userByName(param(p, 0).trim());
        if (u == null && p.length > 4) {
            u = state.users.get(intParam(p, 4, -1));
        }
        if (u == null) {
            return fail("There is no user named " + param(p, 0).trim() + ".");
        }
        Set<String> ids = new HashSet<>();
        for (ForumState.Post post : state.posts.values()) {
            if (post.authorId == u.id && visible(post)) {
                ids.add(post.topicId);
            }
        }
        List<ForumState.Topic> topics = new ArrayList<>();
        for (ForumState.Topic t : state.topics.values()) {
            if (ids.contains(t.id)) {
                topics.add(t);
            }
        }
        return page(sorted(topics), intParam(p, 1, 0), intParam(p, 2, 19));
    }

    /** mark_topic_read [topic ids (array, or one id)] */
    private HashMap<String, Object> markTopicRead(Object[] p) {
        if (me == null) {
            return fail("Please log in.");
        }
        for (String id : ids(p.length > 0 ? p[0] : null)) {
            ForumState.Topic t = topic(id);
            if (t != null) {
                markRead(me, t, lastTime(t));
            }
        }
        return ok();
    }

    /** mark_all_as_read [(forum id)]: one subforum with its subforums, or the whole forum. */
    private HashMap<String, Object> markAllRead(Object[] p) {
        if (me == null) {
            return fail("Please log in.");
        }
        String forumId = param(p, 0).trim();
        if (!forumId.isEmpty() && !"0".equals(forumId) && !state.subforums.containsKey(forumId)) {
            return fail("This forum does not exist.");
        }
        boolean all = forumId.isEmpty() || "0".equals(forumId);
        for (ForumState.Topic t : state.topics.values()) {
            if (visible(t) && (all || within(t.forumId, forumId))) {
                markRead(me, t, lastTime(t));
            }
        }
        return ok();
    }

    // ---- threads ----

    private HashMap<String, Object> attachmentEntry(ForumState.Attachment a) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("attachment_id", a.id);
        m.put("filename", bytes(a.filename));
        m.put("url", a.url);
        boolean image = a.contentType != null && a.contentType.startsWith("image/");
        m.put("content_type", image ? "image" : "other");
        m.put("thumbnail_url", image ? a.url : "");
        m.put("filesize", Integer.valueOf(a.bytes == null ? 0 : a.bytes.length));
        return m;
    }

    private Object[] users(List<Integer> ids) {
        Object[] out = new Object[ids.size()];
        for (int i = 0; i < out.length; i++) {
            HashMap<String, Object> m = new HashMap<>();
            m.put("userid", String.valueOf(ids.get(i)));
            m.put("username", bytes(userName(ids.get(i))));
            out[i] = m;
        }
        return out;
    }

    private HashMap<String, Object> postEntry(ForumState.Post post, ForumState.Topic t, boolean first) {
        ForumState.User author = state.users.get(post.authorId);
        boolean mine = me != null && me.id == post.authorId;
        boolean writer = member();
        HashMap<String, Object> m = new HashMap<>();
        m.put("post_id", post.id);
        m.put("topic_id", post.topicId);
        m.put("post_title", bytes(post.title.isEmpty() && first ? t.title : post.title));
        m.put("post_content", bytes(post.content));
        m.put("post_author_name", bytes(userName(post.authorId)));
        m.put("post_author_id", String.valueOf(post.authorId));
        m.put("post_author_user_type", author == null ? "normal" : author.type);
        m.put("icon_url", "");
        m.put("timestamp", String.valueOf(post.time));
        m.put("post_time", date(post.time));
        m.put("is_online", Boolean.valueOf(state.isOnline(post.authorId)));
        m.put("is_approved", Boolean.valueOf(post.approved));
        m.put("is_deleted", Boolean.valueOf(post.deleted));
        m.put("can_edit", Boolean.valueOf(staff() || (writer && mine && !t.closed)));
        m.put("can_delete", Boolean.valueOf(staff() || (writer && mine && !t.closed && !post.deleted)));
        m.put("can_approve", Boolean.valueOf(staff()));
        m.put("can_move", Boolean.valueOf(staff()));
        m.put("can_ban", Boolean.valueOf(staff() && !mine && author != null && !"admin".equals(author.type)));
        m.put("is_ban", Boolean.valueOf(author != null && "banned".equals(author.type)));
        m.put("can_report", Boolean.valueOf(me != null && !mine));
        m.put("can_like", Boolean.valueOf(writer && !mine));
        m.put("is_liked", Boolean.valueOf(me != null && post.likes.contains(me.id)));
        m.put("likes_info", users(post.likes));
        m.put("can_thank", Boolean.valueOf(writer && !mine && !post.thanks.contains(me.id)));
        m.put("is_thanked", Boolean.valueOf(me != null && post.thanks.contains(me.id)));
        m.put("thanks_info", users(post.thanks));
        List<Object> attachments = new ArrayList<>();
        for (String id : post.attachmentIds) {
            ForumState.Attachment a = state.attachments.get(id);
            if (a != null) {
                attachments.add(attachmentEntry(a));
            }
        }
        m.put("attachments", attachments.toArray());
        if (post.editTime > 0) {
            m.put("edit_time", String.valueOf(post.editTime));
            m.put("editor_name", bytes(userName(post.editorId)));
            m.put("edit_reason", bytes(post.editReason));
        }
        if (post.deleted) {
            m.put("delete_reason", bytes(post.deleteReason));
        }
        return m;
    }

    /** The thread answer with posts [start, end]; reading them moves the user's read mark. */
    private HashMap<String, Object> thread(ForumState.Topic t, int start, int end, Integer position) {
        List<ForumState.Post> list = posts(t);
        List<ForumState.Post> all = allPosts(t.id);
        start = Math.max(0, start);
        if (end < start) {
            end = start + 19;
        }
        end = Math.min(end, start + 99);
        List<Object> out = new ArrayList<>();
        long newest = 0;
        for (int i = start; i <= end && i < list.size(); i++) {
            ForumState.Post post = list.get(i);
            out.add(postEntry(post, t, !all.isEmpty() && all.get(0) == post));
            newest = Math.max(newest, post.time);
        }
        if (me != null && newest > 0) {
            markRead(me, t, newest);
        }
        // the user's alerts of the posts just shown are read
        for (ForumState.Notification n : me == null || state.notifications.get(me.id) == null
                ? new ArrayList<ForumState.Notification>() : state.notifications.get(me.id)) {
            for (int i = start; i <= end && i < list.size(); i++) {
                if (list.get(i).id.equals(n.postId)) {
                    n.unread = false;
                }
            }
        }
        if (start == 0) {
            t.views++;
        }
        boolean writer = member();
        HashMap<String, Object> m = ok();
        m.put("total_post_num", Integer.valueOf(list.size()));
        m.put("topic_id", t.id);
        m.put("topic_title", bytes(t.title));
        m.put("prefix", bytes(t.prefix));
        m.put("forum_id", t.forumId);
        m.put("forum_name", bytes(forumName(t.forumId)));
        m.put("topic_author_id", String.valueOf(t.authorId));
        m.put("topic_author_name", bytes(userName(t.authorId)));
        m.put("view_number", Integer.valueOf(t.views));
        m.put("can_reply", Boolean.valueOf(writer && (!t.closed || staff())));
        m.put("can_upload", Boolean.valueOf(writer && (!t.closed || staff())));
        m.put("can_report", Boolean.valueOf(me != null));
        m.put("can_subscribe", Boolean.valueOf(writer));
        m.put("is_subscribed", Boolean.valueOf(me != null && me.subscribedTopics.contains(t.id)));
        m.put("is_closed", Boolean.valueOf(t.closed));
        m.put("is_sticky", Boolean.valueOf(t.sticky));
        m.put("is_approved", Boolean.valueOf(t.approved));
        m.put("is_deleted", Boolean.valueOf(t.deleted));
        m.put("can_close", Boolean.valueOf(staff()));
        m.put("can_delete", Boolean.valueOf(staff()));
        m.put("can_move", Boolean.valueOf(staff()));
        m.put("can_merge", Boolean.valueOf(staff()));
        if (position != null) {
            m.put("position", position);
        }
        m.put("posts", out.toArray());
        return m;
    }

    /** get_thread / get_announcement [topic id, start, end, return html] */
    private HashMap<String, Object> getThread(Object[] p) {
        ForumState.Topic t = topic(param(p, 0).trim());
        if (t == null) {
            return fail("This topic does not exist or you may not see it.");
        }
        int start = intParam(p, 1, 0);
        return thread(t, start, intParam(p, 2, start + 19), null);
    }

    /** The page of perPage posts holding post index (0-based), with its 1-based position. */
    private HashMap<String, Object> pageOf(ForumState.Topic t, int index, int perPage) {
        perPage = perPage > 0 ? perPage : 20;
        int start = index / perPage * perPage;
        return thread(t, start, start + perPage - 1, Integer.valueOf(index + 1));
    }

    /** get_thread_by_post [post id, per page, return html] */
    private HashMap<String, Object> getThreadByPost(Object[] p) {
        ForumState.Post post = post(param(p, 0).trim());
        if (post == null) {
            return fail("This post does not exist or you may not see it.");
        }
        ForumState.Topic t = state.topics.get(post.topicId);
        return pageOf(t, posts(t).indexOf(post), intParam(p, 1, 20));
    }

    /** get_thread_by_unread [topic id, per page, return html]: lands on the first post newer than the read mark. */
    private HashMap<String, Object> getThreadByUnread(Object[] p) {
        ForumState.Topic t = topic(param(p, 0).trim());
        if (t == null) {
            return fail("This topic does not exist or you may not see it.");
        }
        List<ForumState.Post> list = posts(t);
        Long mark = me == null ? null : me.readMarks.get(t.id);
        int index = Math.max(0, list.size() - 1);
        if (me == null) {
            index = 0;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).time > (mark == null ? 0L : mark.longValue())) {
                    index = i;
                    break;
                }
            }
        }
        return pageOf(t, index, intParam(p, 1, 20));
    }

    /** get_quote_post [post id, or ids joined by "-"]: the posts as quote BBCode, nested quotes left out. */
    private HashMap<String, Object> getQuotePost(Object[] p) {
        HashMap<String, Object> refused = refuseWriter("reply");
        if (refused != null) {
            return refused;
        }
        StringBuilder quote = new StringBuilder();
        ForumState.Topic t = null;
        String[] ids = ids(p.length > 0 ? p[0] : null);
        for (String id : ids) {
            ForumState.Post post = post(id);
            if (post == null) {
                return fail("This post does not exist or you may not see it.");
            }
            t = state.topics.get(post.topicId);
            String content = post.content;
            for (String before = null; !content.equals(before); ) {
                before = content;
                content = INNER_QUOTE.matcher(content).replaceAll("");
            }
            quote.append("[quote name=\"").append(userName(post.authorId)).append("\" post=").append(post.id).append("]")
                    .append(content.trim()).append("[/quote]\n");
        }
        if (t == null) {
            return fail("No post was given to quote.");
        }
        HashMap<String, Object> m = ok();
        m.put("post_id", param(p, 0).trim());
        m.put("post_title", bytes("Re: " + t.title));
        m.put("post_content", bytes(quote.toString()));
        return m;
    }

    /** Attachment ids this user uploaded that no post holds yet. */
    private List<String> newAttachments(Object o) {
        Set<String> used = new HashSet<>();
        for (ForumState.Post post : state.posts.values()) {
            used.addAll(post.attachmentIds);
        }
        List<String> out = new ArrayList<>();
        for (String id : ids(o)) {
            ForumState.Attachment a = state.attachments.get(id);
            if (a != null && a.uploaderId == me.id && !used.contains(id) && !out.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    /** save_raw_post [post id, title, content, return html, attachment ids, group id, reason] */
    private HashMap<String, Object> saveRawPost(Object[] p) {
        HashMap<String, Object> refused = refuseWriter("edit posts");
        if (refused != null) {
            return refused;
        }
        ForumState.Post post = post(param(p, 0).trim());
        if (post == null) {
            return fail("This post does not exist or you may not see it.");
        }
        ForumState.Topic t = state.topics.get(post.topicId);
        if (!staff() && (post.authorId != me.id || t.closed)) {
            return fail("You do not have permission to edit this post.");
        }
        String content = param(p, 2);
        if (content.trim().isEmpty()) {
            return fail("The message must not be empty.");
        }
        List<ForumState.Post> all = allPosts(t.id);
        boolean first = !all.isEmpty() && all.get(0) == post;
        String title = param(p, 1).trim();
        if (!title.isEmpty()) {
            post.title = title;
            if (first) {
                t.title = title;
            }
        }
        post.content = content;
        post.editReason = param(p, 6);
        post.editTime = now();
        post.editorId = me.id;
        post.attachmentIds.addAll(newAttachments(p.length > 4 ? p[4] : null));
        HashMap<String, Object> m = postEntry(post, t, first);
        m.putAll(ok());
        m.put("state", Integer.valueOf(post.approved ? 0 : 1));
        return m;
    }

    /** A new post by the user in topic t, read by its author at once. */
    private ForumState.Post addPost(ForumState.Topic t, String title, String content, Object attachments) {
        ForumState.Post post = new ForumState.Post();
        post.id = state.newId();
        post.topicId = t.id;
        post.authorId = me.id;
        post.time = Math.max(now(), lastTime(t));
        post.title = title;
        post.content = content;
        post.attachmentIds.addAll(newAttachments(attachments));
        state.posts.put(post.id, post);
        markRead(me, t, post.time);
        return post;
    }

    /** reply_post [forum id, topic id, subject, body, attachment ids, group id, return html] */
    private HashMap<String, Object> replyPost(Object[] p) {
        HashMap<String, Object> refused = refuseWriter("reply");
        if (refused != null) {
            return refused;
        }
        ForumState.Topic t = topic(param(p, 1).trim());
        if (t == null) {
            return fail("This topic does not exist or you may not see it.");
        }
        if (t.closed && !staff()) {
            return fail("This topic is closed.");
        }
        String body = param(p, 3);
        if (body.trim().isEmpty()) {
            return fail("The message must not be empty.");
        }
        ForumState.Post post = addPost(t, param(p, 2).trim(), body, p.length > 4 ? p[4] : null);
        Set<Integer> told = new HashSet<>();
        Matcher quoted = QUOTE_OF_POST.matcher(body);
        while (quoted.find()) {
            ForumState.Post q = state.posts.get(quoted.group(1));
            if (q != null && q.authorId != me.id && told.add(q.authorId)) {
                notify(q.authorId, "quote", t, post, me.name + " quoted your post in " + t.title);
            }
        }
        for (ForumState.User u : state.users.values()) {
            if (u.id != me.id && !told.contains(u.id) && (u.subscribedTopics.contains(t.id) || u.id == t.authorId)) {
                told.add(u.id);
                notify(u.id, "sub", t, post, me.name + " replied to " + t.title);
            }
        }
        HashMap<String, Object> m = postEntry(post, t, false);
        m.putAll(ok());
        m.put("state", Integer.valueOf(post.approved ? 0 : 1));
        return m;
    }

    /** new_topic [forum id, subject, body, prefix id, attachment ids, group id] */
    private HashMap<String, Object> newTopic(Object[] p) {
        HashMap<String, Object> refused = refuseWriter("post");
        if (refused != null) {
            return refused;
        }
        ForumState.Subforum s = state.subforums.get(param(p, 0).trim());
        if (s == null) {
            return fail("This forum does not exist.");
        }
        if (subOnly(s)) {
            return fail(s.name + " is a category: please post in one of its subforums.");
        }
        String subject = param(p, 1).trim(), body = param(p, 2);
        if (subject.isEmpty() || body.trim().isEmpty()) {
            return fail("The title and the message must not be empty.");
        }
        ForumState.Topic t = new ForumState.Topic();
        t.id = state.newId();
        t.forumId = s.id;
        t.authorId = me.id;
        t.time = now();
        t.title = subject;
        t.prefix = param(p, 3).trim();
        state.topics.put(t.id, t);
        ForumState.Post post = addPost(t, subject, body, p.length > 4 ? p[4] : null);
        for (ForumState.User u : state.users.values()) {
            if (u.subscribedForums.contains(s.id)) {
                notify(u.id, "newtopic", t, post, me.name + " started " + t.title + " in " + s.name);
            }
        }
        HashMap<String, Object> m = ok();
        m.put("topic_id", t.id);
        m.put("post_id", post.id);
        m.put("state", Integer.valueOf(t.approved ? 0 : 1));
        return m;
    }

    // ---- likes and thanks ----

    /** like_post / unlike_post [post id] */
    private HashMap<String, Object> like(Object[] p, boolean like) {
        HashMap<String, Object> refused = refuseWriter("like posts");
        if (refused != null) {
            return refused;
        }
        ForumState.Post post = post(param(p, 0).trim());
        if (post == null) {
            return fail("This post does not exist or you may not see it.");
        }
        if (post.authorId == me.id) {
            return fail("You cannot like your own post.");
        }
        Integer id = Integer.valueOf(me.id);
        if (like) {
            if (post.likes.contains(id)) {
                return fail("You already like this post.");
            }
            post.likes.add(id);
            ForumState.Topic t = state.topics.get(post.topicId);
            notify(post.authorId, "like", t, post, me.name + " liked your post in " + t.title);
        } else if (!post.likes.remove(id)) {
            return fail("You do not like this post.");
        }
        return ok();
    }

    /** thank_post [post id]: once per user and post. */
    private HashMap<String, Object> thank(Object[] p) {
        HashMap<String, Object> refused = refuseWriter("thank");
        if (refused != null) {
            return refused;
        }
        ForumState.Post post = post(param(p, 0).trim());
        if (post == null) {
            return fail("This post does not exist or you may not see it.");
        }
        if (post.authorId == me.id) {
            return fail("You cannot thank yourself.");
        }
        if (post.thanks.contains(Integer.valueOf(me.id))) {
            return fail("You have already thanked this post.");
        }
        post.thanks.add(Integer.valueOf(me.id));
        ForumState.Topic t = state.topics.get(post.topicId);
        notify(post.authorId, "thank", t, post, me.name + " thanked you for your post in " + t.title);
        return ok();
    }

    // ---- moderation ----

    private HashMap<String, Object> refuseModerator() {
        if (me == null) {
            return fail("Please log in.");
        }
        if (!staff()) {
            return fail("You do not have permission to moderate.");
        }
        return null;
    }

    private HashMap<String, Object> modOk() {
        HashMap<String, Object> m = ok();
        m.put("is_login_mod", Boolean.valueOf(staff()));
        return m;
    }

    private boolean isFirst(ForumState.Post post) {
        List<ForumState.Post> all = allPosts(post.topicId);
        return !all.isEmpty() && all.get(0) == post;
    }

    /** Drops topics left without posts, with their read marks and subscriptions. */
    private void dropEmptyTopics() {
        Set<String> used = new HashSet<>();
        for (ForumState.Post post : state.posts.values()) {
            used.add(post.topicId);
        }
        for (Iterator<ForumState.Topic> it = state.topics.values().iterator(); it.hasNext(); ) {
            ForumState.Topic t = it.next();
            if (!used.contains(t.id)) {
                it.remove();
                for (ForumState.User u : state.users.values()) {
                    u.subscribedTopics.remove(t.id);
                    u.readMarks.remove(t.id);
                }
            }
        }
    }

    /** m_delete_post [post id, mode (1 soft, 2 for good), reason]: staff, or the author softly on an open topic. */
    private HashMap<String, Object> deletePost(Object[] p) {
        HashMap<String, Object> refused = refuseWriter("delete posts");
        if (refused != null) {
            return refused;
        }
        ForumState.Post post = post(param(p, 0).trim());
        if (post == null) {
            return fail("This post does not exist or you may not see it.");
        }
        ForumState.Topic t = state.topics.get(post.topicId);
        int mode = intParam(p, 1, 1);
        if (!staff() && (post.authorId != me.id || t.closed || mode == 2 || post.deleted)) {
            return fail("You do not have permission to delete this post.");
        }
        boolean first = isFirst(post);
        if (mode == 2) {
            state.posts.remove(post.id);
            dropEmptyTopics();
        } else {
            post.deleted = true;
            post.deleteReason = param(p, 2);
            if (first) {
                t.deleted = true;
            }
        }
        return modOk();
    }

    /** m_undelete_post [post id, reason] */
    private HashMap<String, Object> undeletePost(Object[] p) {
        HashMap<String, Object> refused = refuseModerator();
        if (refused != null) {
            return refused;
        }
        ForumState.Post post = state.posts.get(param(p, 0).trim());
        if (post == null) {
            return fail("This post does not exist.");
        }
        if (!post.deleted) {
            return fail("This post is not deleted.");
        }
        post.deleted = false;
        post.deleteReason = "";
        if (isFirst(post)) {
            state.topics.get(post.topicId).deleted = false;
        }
        return modOk();
    }

    /** m_approve_post [post id, mode (1 approve, 2 unapprove)] */
    private HashMap<String, Object> approvePost(Object[] p) {
        HashMap<String, Object> refused = refuseModerator();
        if (refused != null) {
            return refused;
        }
        ForumState.Post post = state.posts.get(param(p, 0).trim());
        if (post == null) {
            return fail("This post does not exist.");
        }
        int mode = intParam(p, 1, 1);
        if (mode != 1 && mode != 2) {
            return fail("Unknown approval mode " + mode + ".");
        }
        post.approved = mode == 1;
        if (isFirst(post)) {
            state.topics.get(post.topicId).approved = post.approved;
        }
        return modOk();
    }

    private ForumState.Subforum postableForum(String id) {
        ForumState.Subforum s = state.subforums.get(id);
        return s == null || subOnly(s) ? null : s;
    }

    /** m_move_post [post ids, topic id, new topic title, forum id]: into a topic, or into a new topic of that forum. */
    private HashMap<String, Object> movePost(Object[] p) {
        HashMap<String, Object> refused = refuseModerator();
        if (refused != null) {
            return refused;
        }
        List<ForumState.Post> moving = new ArrayList<>();
        for (String id : ids(p.length > 0 ? p[0] : null)) {
            ForumState.Post post = state.posts.get(id);
            if (post == null) {
                return fail("Post " + id + " does not exist.");
            }
            moving.add(post);
        }
        if (moving.isEmpty()) {
            return fail("No post was given to move.");
        }
        Collections.sort(moving, BY_TIME);
        ForumState.Topic target;
        String topicId = param(p, 1).trim();
        if (!topicId.isEmpty()) {
            target = state.topics.get(topicId);
            if (target == null) {
                return fail("The topic " + topicId + " does not exist.");
            }
        } else {
            ForumState.Subforum s = postableForum(param(p, 3).trim());
            String title = param(p, 2).trim();
            if (s == null) {
                return fail("Please choose a subforum that takes topics.");
            }
            if (title.isEmpty()) {
                return fail("Please give the new topic a title.");
            }
            ForumState.Post first = moving.get(0);
            target = new ForumState.Topic();
            target.id = state.newId();
            target.forumId = s.id;
            target.authorId = first.authorId;
            target.time = first.time;
            target.title = title;
            state.topics.put(target.id, target);
        }
        for (ForumState.Post post : moving) {
            post.topicId = target.id;
        }
        dropEmptyTopics();
        HashMap<String, Object> m = modOk();
        m.put("topic_id", target.id);
        return m;
    }

    /** m_move_topic [topic id, forum id, (leave redirect)] */
    private HashMap<String, Object> moveTopic(Object[] p) {
        HashMap<String, Object> refused = refuseModerator();
        if (refused != null) {
            return refused;
        }
        ForumState.Topic t = state.topics.get(param(p, 0).trim());
        if (t == null) {
            return fail("This topic does not exist.");
        }
        ForumState.Subforum s = postableForum(param(p, 1).trim());
        if (s == null) {
            return fail("Please choose a subforum that takes topics.");
        }
        t.forumId = s.id;
        return modOk();
    }

    /** m_merge_topic [topic id, target topic id]: the first topic's posts join the target. */
    private HashMap<String, Object> mergeTopic(Object[] p) {
        HashMap<String, Object> refused = refuseModerator();
        if (refused != null) {
            return refused;
        }
        ForumState.Topic from = state.topics.get(param(p, 0).trim());
        ForumState.Topic into = state.topics.get(param(p, 1).trim());
        if (from == null || into == null) {
            return fail("Please choose two existing topics to merge.");
        }
        if (from == into) {
            return fail("A topic cannot be merged into itself.");
        }
        for (ForumState.Post post : state.posts.values()) {
            if (post.topicId.equals(from.id)) {
                post.topicId = into.id;
            }
        }
        for (ForumState.User u : state.users.values()) {
            if (u.subscribedTopics.contains(from.id)) {
                u.subscribedTopics.add(into.id);
            }
        }
        into.views += from.views;
        dropEmptyTopics();
        HashMap<String, Object> m = modOk();
        m.put("topic_id", into.id);
        return m;
    }

    /** m_merge_post [post ids, target topic id] */
    private HashMap<String, Object> mergePost(Object[] p) {
        String topicId = param(p, 1).trim();
        if (topicId.isEmpty()) {
            return fail("Please choose the topic to merge into.");
        }
        return movePost(new Object[]{p.length > 0 ? p[0] : "", topicId, "", ""});
    }

    /** m_ban_user [user name, mode (1 ban, 2 ban and delete their posts), reason, (expires)] */
    private HashMap<String, Object> banUser(Object[] p) {
        HashMap<String, Object> refused = refuseModerator();
        if (refused != null) {
            return refused;
        }
        ForumState.User u = state.userByName(param(p, 0).trim());
        if (u == null) {
            return fail("There is no user named " + param(p, 0).trim() + ".");
        }
        if (u.id == me.id || "admin".equals(u.type) || ("mod".equals(u.type) && !"admin".equals(me.type))) {
            return fail("You may not ban " + u.name + ".");
        }
        u.type = "banned";
        if (intParam(p, 1, 1) == 2) {
            for (ForumState.Post post : state.posts.values()) {
                if (post.authorId == u.id && !post.deleted) {
                    post.deleted = true;
                    post.deleteReason = param(p, 2);
                }
            }
            for (ForumState.Topic t : state.topics.values()) {
                List<ForumState.Post> all = allPosts(t.id);
                if (!all.isEmpty() && all.get(0).authorId == u.id) {
                    t.deleted = true;
                }
            }
        }
        return modOk();
    }

    // ---- attachments: mobiquo/upload.php ----

    /**
     * POST: multipart upload_attach (method_name, forum_id, group_id, attachment[]) by the session's
     * user, answered as an XML-RPC struct {result, attachment_id, group_id}. GET
     * /mobiquo/upload.php/<id>/<file name>: the stored bytes.
     */
    public static final class UploadHandler implements HttpHandler {
        private final StubServer stub;

        public UploadHandler(StubServer stub) {
            this.stub = stub;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if ("GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                    serve(exchange);
                } else if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    upload(exchange);
                } else {
                    send(exchange, 405, "text/plain", bytes("upload.php takes GET and POST"));
                }
            } finally {
                exchange.close();
            }
        }

        private void serve(HttpExchange exchange) throws IOException {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            ForumState.Attachment a = null;
            ForumState state = stub.getState();
            synchronized (state) {
                for (String part : parts) {
                    if (state.attachments.containsKey(part)) {
                        a = state.attachments.get(part);
                        break;
                    }
                }
            }
            if (a == null) {
                send(exchange, 404, "text/plain", bytes("No such attachment"));
                return;
            }
            send(exchange, 200, a.contentType, a.bytes);
        }

        private void upload(HttpExchange exchange) throws IOException {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
            if (!bm.find()) {
                answer(exchange, 400, fail("The upload must be multipart/form-data."));
                return;
            }
            Map<String, Part> form = parse(read(exchange.getRequestBody()), bm.group(1));
            ForumState state = stub.getState();
            synchronized (state) {
                ForumState.Session session = state.session(cookie(exchange));
                ForumState.User me = session == null ? null : state.users.get(session.userId);
                Part file = form.get("attachment[]");
                if (file == null) {
                    file = form.get("attachment");
                }
                String method = form.containsKey("method_name") ? form.get("method_name").text() : "";
                if (!"upload_attach".equals(method)) {
                    answer(exchange, 400, fail("Unknown upload method " + method + "."));
                } else if (me == null) {
                    answer(exchange, 200, fail("Please log in to upload files."));
                } else if ("banned".equals(me.type)) {
                    answer(exchange, 200, fail("You have been banned from this forum."));
                } else if (file == null || file.filename == null || file.data.length == 0) {
                    answer(exchange, 200, fail("No file was sent."));
                } else if (file.data.length > MAX_ATTACHMENT) {
                    answer(exchange, 413, fail("The file is larger than " + MAX_ATTACHMENT / 1024 + " KB."));
                } else {
                    String forumId = form.containsKey("forum_id") ? form.get("forum_id").text().trim() : "";
                    ForumState.Subforum s = state.subforums.get(forumId);
                    if (!forumId.isEmpty() && s == null) {
                        answer(exchange, 200, fail("This forum does not exist."));
                        return;
                    }
                    ForumState.Attachment a = new ForumState.Attachment();
                    a.id = state.newId();
                    a.filename = file.filename;
                    String guessed = URLConnection.guessContentTypeFromName(file.filename);
                    a.contentType = guessed != null ? guessed
                            : file.contentType != null ? file.contentType : "application/octet-stream";
                    a.bytes = file.data;
                    a.uploaderId = me.id;
                    a.forumId = forumId;
                    String group = form.containsKey("group_id") ? form.get("group_id").text().trim() : "";
                    a.groupId = group.isEmpty() ? a.id : group;
                    a.url = stub.getUrl() + "/mobiquo/upload.php/" + a.id + "/"
                            + URLEncoder.encode(a.filename, "UTF-8").replace("+", "%20");
                    state.attachments.put(a.id, a);
                    HashMap<String, Object> m = ok();
                    m.put("attachment_id", a.id);
                    m.put("group_id", a.groupId);
                    m.put("filesize", Integer.valueOf(a.bytes.length));
                    answer(exchange, 200, m);
                }
            }
        }

        private static String cookie(HttpExchange exchange) {
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String header : headers) {
                    for (String pair : header.split(";")) {
                        String[] kv = pair.trim().split("=", 2);
                        if (kv.length == 2 && StubServer.SESSION_COOKIE.equals(kv[0])) {
                            return kv[1];
                        }
                    }
                }
            }
            return null;
        }

        private static byte[] read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        /** One field of a multipart body. */
        static final class Part {
            String filename, contentType;
            byte[] data;

            String text() {
                return new String(data, StandardCharsets.UTF_8);
            }
        }

        static Map<String, Part> parse(byte[] body, String boundary) {
            Map<String, Part> parts = new LinkedHashMap<>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2; // the CRLF before the delimiter
                Part part = new Part();
                part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
                Matcher name = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                Matcher ct = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n;]+)").matcher(headers);
                part.filename = file.find() ? file.group(1) : null;
                part.contentType = ct.find() ? ct.group(1).trim() : null;
                if (name.find()) {
                    parts.put(name.group(1), part);
                }
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The struct as an XML-RPC methodResponse (strings, ints, booleans, base64 bytes). */
        private static void answer(HttpExchange exchange, int code, Map<String, Object> struct) throws IOException {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><params><param><value><struct>");
            for (Map.Entry<String, Object> e : struct.entrySet()) {
                Object v = e.getValue();
                String value;
                if (v instanceof Boolean) {
                    value = "<boolean>" + (((Boolean) v) ? 1 : 0) + "</boolean>";
                } else if (v instanceof Integer) {
                    value = "<int>" + v + "</int>";
                } else if (v instanceof byte[]) {
                    value = "<base64>" + Base64.getEncoder().encodeToString((byte[]) v) + "</base64>";
                } else {
                    value = "<string>" + escape(String.valueOf(v)) + "</string>";
                }
                xml.append("<member><name>").append(e.getKey()).append("</name><value>").append(value).append("</value></member>");
            }
            xml.append("</struct></value></param></params></methodResponse>\n");
            send(exchange, code, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
        }
    }
}
