package stubserver;

/*
 * Stands in for the forum itself (its database and its XML-RPC plug-in at /mobiquo/mobiquo.php),
 * which can't be had: users with passwords and permissions, subforums, topics, posts, private
 * messages and conversations, seeded from forum.txt and changed by the calls clients make.
 * Values are stored as clients send them; what the forum would refuse (a wrong password, a
 * missing permission, no login) is answered with result=false and result_text (base64 bytes).
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ForumState {

    public static final String INBOX_ID = "1";
    public static final String SENT_ID = "2";

    /** A login session, found by the session cookie; userId 0 is a guest. */
    public static final class Session {
        public final String id = UUID.randomUUID().toString();
        public int userId;
        /** Set by a verified forget_password, used by update_password. */
        public int resetUserId;
    }

    public static final class User {
        public int id;
        public String name, password, email, type;
        public boolean canPm;
        public final Set<String> subscribedTopics = new HashSet<>();
        public final Set<String> subscribedForums = new HashSet<>();
        /** Topic id -> time (seconds) of the newest post the user has read there. */
        public final Map<String, Long> readMarks = new HashMap<>();
    }

    public static final class Subforum {
        public String id, parentId, name, description;
    }

    public static final class Topic {
        public String id, forumId, title;
        public int authorId;
        public long time;
        public String prefix = "";
        public boolean sticky, announcement, closed, deleted, approved = true;
        public int views;
    }

    public static final class Post {
        public String id, topicId, content, editReason = "";
        public int authorId;
        public long time;
        public String title = "", deleteReason = "";
        public boolean deleted, approved = true;
        public long editTime;
        public int editorId;
        public final List<Integer> likes = new ArrayList<>(), thanks = new ArrayList<>();
        public final List<String> attachmentIds = new ArrayList<>();
    }

    /** A file uploaded with upload_attach; url is where the server serves its bytes. */
    public static final class Attachment {
        public String id, filename, contentType, url, forumId, groupId;
        public int uploaderId;
        public byte[] bytes;
    }

    /** Something that happened to a user's posts or subscriptions (type: like, thank, quote, sub, newtopic). */
    public static final class Notification {
        public String id, type, topicId, postId, title, message;
        public int fromUserId;
        public long time;
        public boolean unread = true;
    }

    public static final class Pm {
        public String id, subject, content;
        public int fromId;
        public List<Integer> toIds = new ArrayList<>();
        public long time;
        public final Set<Integer> unreadBy = new HashSet<>();
        public final Set<String> deletedFrom = new HashSet<>(); // "uid:boxId"
    }

    public static final class Conversation {
        public String id, title;
        public int starterId;
        public List<Integer> participants = new ArrayList<>();
        public final Set<Integer> unreadBy = new HashSet<>();
        public final List<Post> messages = new ArrayList<>();
    }

    public static final class Report {
        public String kind, id, reason;
        public int byUserId;
    }

    public final Map<String, Object[]> config = new LinkedHashMap<>();
    /** Set by a run: get_topic refuses mode "ANN", as a forum whose plug-in has no announcements does. */
    public boolean refusesAnnouncements;
    /** The maker's account service beside the forum: sign_in takes its session tokens. */
    public ServiceHandler accounts;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Subforum> subforums = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Pm> pms = new LinkedHashMap<>();
    public final Map<String, Conversation> conversations = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, Attachment> attachments = new LinkedHashMap<>();
    /** User id -> that user's notifications, oldest first. */
    public final Map<Integer, List<Notification>> notifications = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextId = 10000;

    /** Reads the seed file (see forum.txt for the record formats). */
    public static ForumState load(File file) throws IOException {
        ForumState state = new ForumState();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s*\\|\\s*");
                state.seed(f);
            }
        }
        return state;
    }

    private void seed(String[] f) {
        switch (f[0]) {
            case "config":
                config.put(f[1], new Object[]{f[2], f[3]});
                break;
            case "user": {
                User u = new User();
                u.id = Integer.parseInt(f[1]);
                u.name = f[2];
                u.password = f[3];
                u.email = f[4];
                u.type = f[5];
                u.canPm = "1".equals(f[6]);
                users.put(u.id, u);
                break;
            }
            case "subforum": {
                Subforum s = new Subforum();
                s.id = f[1];
                s.parentId = f[2];
                s.name = f[3];
                s.description = f[4];
                subforums.put(s.id, s);
                break;
            }
            case "topic": {
                Topic t = new Topic();
                t.id = f[1];
                t.forumId = f[2];
                t.authorId = Integer.parseInt(f[3]);
                t.time = Long.parseLong(f[4]);
                t.title = f[5];
                String flags = f.length > 6 ? f[6] : "";
                t.sticky = flags.contains("sticky");
                t.announcement = flags.contains("announcement");
                t.closed = flags.contains("closed");
                topics.put(t.id, t);
                break;
            }
            case "post": {
                Post p = new Post();
                p.id = f[1];
                p.topicId = f[2];
                p.authorId = Integer.parseInt(f[3]);
                p.time = Long.parseLong(f[4]);
                p.content = f[5];
                posts.put(p.id, p);
                break;
            }
            case "pm": {
                Pm pm = new Pm();
                pm.id = f[1];
                pm.fromId = Integer.parseInt(f[2]);
                for (String to : f[3].split(",")) {
                    pm.toIds.add(Integer.valueOf(to.trim()));
                }
                pm.unreadBy.addAll(pm.toIds);
                pm.time = Long.parseLong(f[4]);
                pm.subject = f[5];
                pm.content = f[6];
                pms.put(pm.id, pm);
                break;
            }
            case "conversation": {
                Conversation c = new Conversation();
                c.id = f[1];
                c.starterId = Integer.parseInt(f[2]);
                for (String p : f[3].split(",")) {
                    c.participants.add(Integer.valueOf(p.trim()));
                }
                c.title = f[4];
                conversations.put(c.id, c);
                break;
            }
            case "conv_message": {
                Conversation c = conversations.get(f[1]);
                Post m = new Post();
                m.id = String.valueOf(nextId++);
                m.topicId = f[1];
                m.authorId = Integer.parseInt(f[2]);
                m.time = Long.parseLong(f[3]);
                m.content = f[4];
                c.messages.add(m);
                for (Integer p : c.participants) {
                    if (p.intValue() != m.authorId) {
                        c.unreadBy.add(p);
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown record: " + f[0]);
        }
    }

    // ---- sessions ----

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized Session newSession() {
        Session s = new Session();
        sessions.put(s.id, s);
        return s;
    }

    public synchronized void endSession(Session s) {
        if (s != null) {
            sessions.remove(s.id);
        }
    }

    public synchronized User userByName(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** A user is online while a session of theirs is open. */
    public synchronized boolean isOnline(int userId) {
        for (Session s : sessions.values()) {
            if (s.userId == userId) {
                return true;
            }
        }
        return false;
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- answers ----

    static byte[] bytes(String s) {
        return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
    }

    /** Text from a parameter sent as base64 (byte[]) or as a string. */
    static String text(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof byte[]) {
            return new String((byte[]) o, StandardCharsets.UTF_8);
        }
        return o.toString();
    }

    static String param(Object[] p, int i) {
        return p.length > i ? text(p[i]) : "";
    }

    static int intParam(Object[] p, int i, int def) {
        if (p.length <= i || p[i] == null) {
            return def;
        }
        if (p[i] instanceof Number) {
            return ((Number) p[i]).intValue();
        }
        try {
            return Integer.parseInt(text(p[i]).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static HashMap<String, Object> ok() {
        HashMap<String, Object> m = new HashMap<>();
        m.put("result", Boolean.TRUE);
        m.put("result_text", bytes(""));
        return m;
    }

    static HashMap<String, Object> fail(String text) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("result", Boolean.FALSE);
        m.put("result_text", bytes(text));
        return m;
    }

    static Date date(long seconds) {
        return new Date(seconds * 1000L);
    }

    HashMap<String, Object> userEntry(User u) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("user_id", String.valueOf(u.id));
        m.put("username", bytes(u.name));
        m.put("user_name", bytes(u.name));
        m.put("icon_url", "");
        return m;
    }
}
