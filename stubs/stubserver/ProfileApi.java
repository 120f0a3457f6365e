package stubserver;

/*
 * Stands in for the member-profile part of the forum's XML-RPC plug-in: get_user_info,
 * get_user_topic, get_user_reply_post, ignore_user, m_unban_user and upload_avatar, answered from
 * ForumState (users, topics, posts) plus what this part keeps beside it per forum state: uploaded
 * avatars and ignore lists. A ban (m_ban_user, answered by TopicApi) sets the member's type to
 * "banned", so login refuses them until m_unban_user lifts it.
 */

import java.util.ArrayList;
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

public class ProfileApi {

    private static final Map<ForumState, ProfileApi> APIS = new WeakHashMap<>();

    private final ForumState state;
    /** The avatar pictures members uploaded, by user id, and how often each was replaced. */
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final Map<Integer, Integer> avatarVersions = new HashMap<>();
    /** user id → the ids that user ignores */
    private final Map<Integer, Set<Integer>> ignored = new HashMap<>();
    /** Where avatars are served (the stand-in's URL), set by the web-services part. */
    volatile String baseUrl = "";

    private ProfileApi(ForumState state) {
        this.state = state;
    }

    /** The profile part of one forum state. */
    public static synchronized ProfileApi of(ForumState state) {
        ProfileApi api = APIS.get(state);
        if (api == null) {
            api = new ProfileApi(state);
            APIS.put(state, api);
        }
        return api;
    }

    private static final Set<String> METHODS = new HashSet<>(java.util.Arrays.asList("get_user_info", "get_user_topic",
            "get_user_reply_post", "ignore_user", "m_unban_user", "upload_avatar"));

    public static boolean answers(String method) {
        return METHODS.contains(method);
    }

    /** Called by ForumApi (which holds the state's lock) for the methods above. */
    public static Object call(ForumState state, String method, Object[] p, ForumApi.Call call) {
        return of(state).answer(method, p, call);
    }

    private Object answer(String method, Object[] p, ForumApi.Call call) {
        switch (method) {
            case "get_user_info": return getUserInfo(p, call);
            case "get_user_topic": return userTopics(p, false);
            case "get_user_reply_post": return userTopics(p, true);
            case "ignore_user": return ignoreUser(p, call);
            case "m_unban_user": return unbanUser(p, call);
            case "upload_avatar": return uploadAvatar(p, call);
            default: return fail("No such method: " + method);
        }
    }

    private ForumState.User me(ForumApi.Call call) {
        return call == null || call.session == null ? null : state.users.get(call.session.userId);
    }

    private static boolean staff(ForumState.User u) {
        return u != null && ("admin".equals(u.type) || "mod".equals(u.type));
    }

    /** The member named by [name, id]: the id wins when it is given. */
    private ForumState.User member(Object[] p) {
        int id = intParam(p, 1, 0);
        if (id > 0 && state.users.containsKey(id)) {
            return state.users.get(id);
        }
        return state.userByName(param(p, 0));
    }

    /** The URL of a member's avatar: the uploaded one, else none. */
    public synchronized String avatarUrl(int userId) {
        return avatars.containsKey(userId) ? baseUrl + "/api/people/avatar/" + userId + "?v=" + avatarVersions.get(userId) : "";
    }

    public synchronized byte[] avatar(int userId) {
        return avatars.get(userId);
    }

    private synchronized HashMap<String, Object> getUserInfo(Object[] p, ForumApi.Call call) {
        ForumState.User u = member(p);
        if (u == null) {
            return fail("There is no member " + param(p, 0) + ".");
        }
        ForumState.User me = me(call);
        long first = Long.MAX_VALUE, last = 0;
        int posts = 0, topics = 0;
        for (ForumState.Post post : state.posts.values()) {
            if (post.authorId == u.id && !post.deleted) {
                posts++;
                first = Math.min(first, post.time);
                last = Math.max(last, post.time);
            }
        }
        for (ForumState.Topic topic : state.topics.values()) {
            if (topic.authorId == u.id && !topic.deleted) {
                topics++;
            }
        }
        boolean online = state.isOnline(u.id);
        HashMap<String, Object> m = ok();
        m.put("user_id", String.valueOf(u.id));
        m.put("username", bytes(u.name));
        m.put("display_name", bytes(u.name));
        m.put("user_type", bytes("banned".equals(u.type) ? "banned" : u.type));
        m.put("post_count", Integer.valueOf(posts));
        // reg_time in this stub is the time of the member's earliest post that is not deleted, and
        // last_activity_time is the time of their latest, so a member with no posts gets neither
        // field, whereas the plug-in reports the date the member registered as reg_time.
        if (first != Long.MAX_VALUE) {
            m.put("reg_time", date(first));
            m.put("last_activity_time", date(last));
        }
        m.put("is_online", Boolean.valueOf(online));
        m.put("accept_pm", Boolean.valueOf(u.canPm));
        m.put("icon_url", avatarUrl(u.id));
        m.put("current_activity", bytes(""));
        m.put("display_text", bytes(""));
        m.put("is_ignored", Boolean.valueOf(me != null && ignored.containsKey(me.id) && ignored.get(me.id).contains(u.id)));
        m.put("can_ban", Boolean.valueOf(staff(me) && me.id != u.id && !staff(u)));
        m.put("is_ban", Boolean.valueOf("banned".equals(u.type)));
        List<Object> fields = new ArrayList<>();
        fields.add(field("Topics started", String.valueOf(topics)));
        fields.add(field("Subscribed topics", String.valueOf(u.subscribedTopics.size())));
        m.put("custom_fields_list", fields.toArray());
        return m;
    }

    private static HashMap<String, Object> field(String name, String value) {
        HashMap<String, Object> f = new HashMap<>();
        f.put("name", bytes(name));
        f.put("value", bytes(value));
        return f;
    }

    /** The member's topics (or posts), newest first, at most 20. */
    private Object[] userTopics(Object[] p, boolean posts) {
        ForumState.User u = member(p);
        List<Object> list = new ArrayList<>();
        if (u == null) {
            return list.toArray();
        }
        List<ForumState.Post> mine = new ArrayList<>();
        for (ForumState.Post post : state.posts.values()) {
            if (post.authorId == u.id && !post.deleted) {
                mine.add(post);
            }
        }
        mine.sort((a, c) -> Long.compare(c.time, a.time));
        Set<String> seenTopics = new HashSet<>();
        for (ForumState.Post post : mine) {
            ForumState.Topic topic = state.topics.get(post.topicId);
            if (topic == null || topic.deleted || list.size() >= 20) {
                continue;
            }
            if (!posts && (topic.authorId != u.id || !seenTopics.add(topic.id))) {
                continue;
            }
            ForumState.Subforum forum = state.subforums.get(topic.forumId);
            HashMap<String, Object> e = new HashMap<>();
            e.put("forum_id", topic.forumId);
            e.put("forum_name", bytes(forum == null ? "" : forum.name));
            e.put("topic_id", topic.id);
            e.put("topic_title", bytes(topic.title));
            e.put("post_author_name", bytes(u.name));
            e.put("post_time", date(posts ? post.time : topic.time));
            String text = post.content.length() > 100 ? post.content.substring(0, 100) : post.content;
            e.put("short_content", bytes(text));
            if (posts) {
                e.put("post_id", post.id);
                e.put("post_title", bytes(topic.title));
            } else {
                int replies = -1;
                for (ForumState.Post q : state.posts.values()) {
                    if (q.topicId.equals(topic.id) && !q.deleted) {
                        replies++;
                    }
                }
                e.put("reply_number", Integer.valueOf(Math.max(0, replies)));
            }
            list.add(e);
        }
        return list.toArray();
    }

    /** ignore_user [user id, 1 ignore | 0 stop ignoring] */
    private synchronized HashMap<String, Object> ignoreUser(Object[] p, ForumApi.Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to ignore members.");
        }
        int target = intParam(p, 0, 0);
        if (!state.users.containsKey(target) || target == me.id) {
            return fail("This member can't be ignored.");
        }
        Set<Integer> mine = ignored.get(me.id);
        if (mine == null) {
            mine = new HashSet<>();
            ignored.put(me.id, mine);
        }
        if (intParam(p, 1, 1) == 1) {
            mine.add(target);
        } else {
            mine.remove(target);
        }
        return ok();
    }

    /** Whether the member userId ignores the member otherId. */
    public synchronized boolean ignores(int userId, int otherId) {
        return ignored.containsKey(userId) && ignored.get(userId).contains(otherId);
    }

    /** m_unban_user [user id]: staff only; the member is an ordinary member again (bans: TopicApi). */
    private synchronized HashMap<String, Object> unbanUser(Object[] p, ForumApi.Call call) {
        if (!staff(me(call))) {
            return fail("You do not have permission to lift bans.");
        }
        ForumState.User u = state.users.get(intParam(p, 0, 0));
        if (u == null || !"banned".equals(u.type)) {
            return fail("This member is not banned.");
        }
        u.type = "normal";
        return ok();
    }

    /** upload_avatar [picture bytes]: a JPEG, PNG or GIF of at most 1 MB. */
    private synchronized HashMap<String, Object> uploadAvatar(Object[] p, ForumApi.Call call) {
        ForumState.User me = me(call);
        if (me == null) {
            return fail("Please log in to change your avatar.");
        }
        byte[] picture = p.length > 0 && p[0] instanceof byte[] ? (byte[]) p[0] : null;
        if (picture == null || picture.length == 0) {
            return fail("No picture was sent.");
        }
        if (picture.length > 1048576) {
            return fail("The picture is larger than 1 MB.");
        }
        if (!isPicture(picture)) {
            return fail("Only JPEG, PNG and GIF pictures can be avatars.");
        }
        avatars.put(me.id, picture);
        Integer version = avatarVersions.get(me.id);
        avatarVersions.put(me.id, version == null ? 1 : version + 1);
        HashMap<String, Object> m = ok();
        m.put("icon_url", avatarUrl(me.id));
        return m;
    }

    static boolean isPicture(byte[] d) {
        boolean jpeg = d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8;
        boolean png = d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
        boolean gif = d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F';
        return jpeg || png || gif;
    }
}
