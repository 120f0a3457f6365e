/*
 * Holds all its data in memory on one instance, and handle() runs answer() under that instance's
 * lock, so one request at a time changes the maps. handle() merges query and POST form parameters
 * and writes the answer as JSON, with 404 when answer() returns null for an unknown path. answer()
 * remembers the username given with au_id, serves forum meta, photos, attachments and forum rooms
 * without sign-in, and refuses the other paths when au_id is not positive. Chat message ids come
 * from one counter shared by all rooms; lastRead keeps the last id each member saw, and unread
 * counts only later messages from others that are not type-2 notices. Photos and attachments lock
 * the ForumState, walk its posts newest first, then slice out a page.
 */
package stubserver;

/*
 * Stands in for five of the maker's JSON web services, which can't be had:
 *  - the chat service (/api/chat/): the chat rooms of each forum (two per forum, made on first
 *    use), one-to-one chats, members, messages with unread counts per member, blocked users, and
 *    the rooms' public-profile switch (room/action);
 *  - the account's reading history (/api/user/history): entries the app records (add), listed
 *    newest first a page before a dateline, and cleared;
 *  - a forum user's photos (/api/user/photos): the images the user posted on the forum stand-in
 *    (image attachments of their posts and [img] links in them), newest first; and their other
 *    attached files (/api/user/attachments);
 *  - the discussions the account hid from its feed (/api/user/feed/): ignore, ignored, unignore;
 *  - the directory's forum meta (/api/directory/forum/meta): where the forum's group chat is.
 * Users are the accounts of the account stand-in, named by the au_id (and username) the app sends;
 * this stand-in does not check the token (ServiceHandler does for the account calls). Registered by
 * StubServer through register(stub). Answers are {"result", "result_text", "data"}.
 */

import static stubserver.ServiceHandler.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscServices implements HttpHandler {

    static final class Room {
        String id, name, description, type = "room";
        int fid;
        boolean isPrivate;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> admins = new LinkedHashSet<>();
        final Set<Integer> hiddenOnProfile = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        /** Member → id of the last message they read. */
        final Map<Integer, Long> lastRead = new HashMap<>();
    }

    private final StubServer stub;
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, String> names = new HashMap<>();
    final Map<Integer, Set<Integer>> blocked = new HashMap<>();
    final Map<Integer, List<Map<String, Object>>> history = new HashMap<>();
    final Map<Integer, List<Map<String, Object>>> ignoredDiscussions = new HashMap<>();
    private long nextMessageId = 1;

    MiscServices(StubServer stub) {
        this.stub = stub;
    }

    /** Adds the services to the stand-in. */
    public static MiscServices register(StubServer stub) {
        MiscServices services = new MiscServices(stub);
        stub.addContext("/api/chat/", services);
        stub.addContext("/api/user/history", services);
        stub.addContext("/api/user/photos", services);
        stub.addContext("/api/user/attachments", services);
        stub.addContext("/api/user/feed/", services);
        stub.addContext("/api/directory/forum/meta", services);
        return services;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = ServiceHandler.parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                p.putAll(ServiceHandler.parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(path, p);
            }
            byte[] body = ServiceHandler.toJson(answer == null ? fail("no such service: " + path) : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    Map<String, Object> answer(String path, Map<String, String> p) {
        int me = intValue(p, "au_id", 0);
        if (me > 0 && !value(p, "username").isEmpty()) {
            names.put(me, value(p, "username"));
        }
        if (path.startsWith("/api/directory/forum/meta")) {
            Map<String, Object> meta = one("fid", intValue(p, "fid", 0));
            meta.put("chat_url", stub.getUrl() + "/api/chat/");
            return ok(meta);
        }
        if (path.startsWith("/api/user/photos")) {
            return photos(p);
        }
        if (path.startsWith("/api/user/attachments")) {
            return attachments(p);
        }
        if (path.startsWith("/api/chat/room/info") || path.startsWith("/api/chat/rooms")) {
            int fid = intValue(p, "fid", 0);
            if (fid == 0) {
                return fail("No forum.");
            }
            List<Room> forumRooms = forumRooms(fid, value(p, "forum_name"));
            if (path.startsWith("/api/chat/room/info")) {
                return ok(one("room", roomJson(forumRooms.get(0), me)));
            }
            List<Object> list = new ArrayList<>();
            for (Room room : forumRooms) {
                list.add(roomJson(room, me));
            }
            return ok(one("rooms", list));
        }
        if (me <= 0) {
            return fail("Sign in to your account first.");
        }
        switch (path) {
            case "/api/user/history":
                return listHistory(me, intValue(p, "before", 0), Math.max(1, intValue(p, "per_page", 30)));
            case "/api/user/history/add": {
                List<Map<String, Object>> mine = history.computeIfAbsent(me, k -> new ArrayList<>());
                Map<String, Object> entry = historyEntry(p);
                String key = entry.get("type") + ":" + entry.get("forum_id") + ":" + entry.get("item_id");
                mine.removeIf(e -> key.equals(e.get("type") + ":" + e.get("forum_id") + ":" + e.get("item_id")));
                mine.add(0, entry);
                return ok(null);
            }
            case "/api/user/feed/ignore": {
                List<Map<String, Object>> mine = ignoredDiscussions.computeIfAbsent(me, k -> new ArrayList<>());
                String fid = value(p, "fid"), tid = value(p, "tid");
                mine.removeIf(d -> fid.equals(d.get("fid")) && tid.equals(d.get("tid")));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("fid", fid);
                d.put("tid", tid);
                d.put("title", value(p, "title"));
                d.put("forum_name", value(p, "forum_name"));
                mine.add(0, d);
                return ok(null);
            }
            case "/api/user/feed/ignored":
                return ok(one("discussions", new ArrayList<Object>(ignoredDiscussions.getOrDefault(me, new ArrayList<>()))));
            case "/api/user/feed/unignore": {
                String fid = value(p, "fid"), tid = value(p, "tid");
                ignoredDiscussions.getOrDefault(me, new ArrayList<>()).removeIf(d -> fid.equals(d.get("fid")) && tid.equals(d.get("tid")));
                return ok(null);
            }
            case "/api/user/history/clear":
                history.remove(me);
                return ok(null);
            case "/api/chat/room/join": {
                Room room = rooms.get(value(p, "room_id"));
                if (room == null || !"room".equals(room.type)) {
                    return fail("No such room.");
                }
                if (room.members.add(me)) {
                    room.lastRead.put(me, nextMessageId - 1);
                    notice(room, names.getOrDefault(me, "Someone") + " joined the room.");
                }
                return ok(one("room", roomJson(room, me)));
            }
            case "/api/chat/room/leave": {
                Room room = rooms.get(value(p, "room_id"));
                if (room == null) {
                    return fail("No such room.");
                }
                if (room.members.remove(me)) {
                    notice(room, names.getOrDefault(me, "Someone") + " left the room.");
                }
                return ok(one("room", roomJson(room, me)));
            }
            case "/api/chat/room/action": {
                Room room = rooms.get(value(p, "room_id"));
                if (room == null) {
                    return fail("No such room.");
                }
                // 10 shows the room on the member's public profile, 9 hides it.
                if ("9".equals(value(p, "action"))) {
                    room.hiddenOnProfile.add(me);
                } else if ("10".equals(value(p, "action"))) {
                    room.hiddenOnProfile.remove(me);
                }
                return ok(null);
            }
            case "/api/chat/messages": {
                Room room = rooms.get(value(p, "room_id"));
                if (room == null) {
                    return fail("No such room.");
                }
                if (room.isPrivate && !room.members.contains(me)) {
                    return fail("This chat is private.");
                }
                long after = longValue(p, "after");
                List<Object> list = new ArrayList<>();
                Set<Integer> hidden = blocked.getOrDefault(me, new LinkedHashSet<>());
                for (Map<String, Object> message : room.messages) {
                    if ((Long) message.get("id") > after && !hidden.contains(message.get("sender_id_int"))) {
                        Map<String, Object> copy = new LinkedHashMap<>(message);
                        copy.remove("sender_id_int");
                        copy.put("id", String.valueOf(message.get("id")));
                        list.add(copy);
                    }
                }
                if (room.members.contains(me)) {
                    room.lastRead.put(me, nextMessageId - 1);
                }
                List<Object> members = new ArrayList<>();
                for (int member : room.members) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("au_id", String.valueOf(member));
                    m.put("username", names.getOrDefault(member, ""));
                    members.add(m);
                }
                Map<String, Object> data = one("messages", list);
                data.put("members", members);
                return ok(data);
            }
            case "/api/chat/send": {
                Room room = rooms.get(value(p, "room_id"));
                if (room == null) {
                    return fail("No such room.");
                }
                if (!room.members.contains(me)) {
                    return fail("Join the room to write in it.");
                }
                if ("1to1".equals(room.type)) {
                    for (int other : room.members) {
                        if (other != me && blocked.getOrDefault(other, new LinkedHashSet<>()).contains(me)) {
                            return fail("You can't write to this user.");
                        }
                    }
                }
                String text = value(p, "text").trim();
                if (text.isEmpty()) {
                    return fail("The message is empty.");
                }
                Map<String, Object> message = message(room, me, text, intValue(p, "type", 0));
                room.lastRead.put(me, (Long) message.get("id"));
                return ok(null);
            }
            case "/api/chat/private": {
                int target = intValue(p, "target_au_id", 0);
                if (target <= 0 || target == me) {
                    return fail("This user can't chat.");
                }
                if (!value(p, "target_name").isEmpty()) {
                    names.putIfAbsent(target, value(p, "target_name"));
                }
                String id = "p" + Math.min(me, target) + "-" + Math.max(me, target);
                Room room = rooms.get(id);
                if (room == null) {
                    room = new Room();
                    room.id = id;
                    room.type = "1to1";
                    room.isPrivate = true;
                    room.name = names.getOrDefault(me, "") + " & " + names.getOrDefault(target, "");
                    room.description = "";
                    room.members.add(me);
                    room.members.add(target);
                    rooms.put(id, room);
                }
                return ok(one("room", roomJson(room, me)));
            }
            case "/api/chat/block":
            case "/api/chat/unblock": {
                int target = intValue(p, "target_au_id", 0);
                if (target <= 0) {
                    return fail("No such user.");
                }
                if (!value(p, "target_name").isEmpty()) {
                    names.putIfAbsent(target, value(p, "target_name"));
                }
                Set<Integer> mine = blocked.computeIfAbsent(me, k -> new LinkedHashSet<>());
                if (path.endsWith("/block")) {
                    mine.add(target);
                } else {
                    mine.remove(target);
                }
                return ok(null);
            }
            case "/api/chat/blocks": {
                List<Object> list = new ArrayList<>();
                for (int user : blocked.getOrDefault(me, new LinkedHashSet<>())) {
                    Map<String, Object> u = new LinkedHashMap<>();
                    u.put("au_id", String.valueOf(user));
                    u.put("username", names.getOrDefault(user, String.valueOf(user)));
                    list.add(u);
                }
                return ok(one("users", list));
            }
            default:
                return null;
        }
    }

    /** The forum's rooms: its own room first, then its off-topic room; both made on first use. */
    private List<Room> forumRooms(int fid, String forumName) {
        String name = forumName.isEmpty() ? "Forum " + fid : forumName;
        List<Room> list = new ArrayList<>();
        String[][] made = {{"f" + fid, name + " Chat", "Talk about " + name}, {"f" + fid + "-offtopic", name + " Off-topic", "Anything else"}};
        for (String[] r : made) {
            Room room = rooms.get(r[0]);
            if (room == null) {
                room = new Room();
                room.id = r[0];
                room.fid = fid;
                room.name = r[1];
                room.description = r[2];
                rooms.put(room.id, room);
            }
            list.add(room);
        }
        return list;
    }

    private Map<String, Object> roomJson(Room room, int me) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("room_id", room.id);
        json.put("name", room.name);
        json.put("description", room.description);
        json.put("fid", room.fid);
        json.put("private", room.isPrivate || room.hiddenOnProfile.contains(me) ? 1 : 0);
        json.put("members", room.members.size());
        json.put("joined", room.members.contains(me));
        long read = room.lastRead.getOrDefault(me, 0L);
        int unread = 0;
        for (Map<String, Object> message : room.messages) {
            if ((Long) message.get("id") > read && !Integer.valueOf(me).equals(message.get("sender_id_int"))
                    && (Integer) message.get("type") != 2) {
                unread++;
            }
        }
        json.put("unread", room.members.contains(me) ? unread : 0);
        return json;
    }

    private Map<String, Object> message(Room room, int sender, String text, int type) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", nextMessageId++);
        message.put("sender_id", String.valueOf(sender));
        message.put("sender_id_int", sender);
        message.put("sender_name", names.getOrDefault(sender, ""));
        message.put("text", text);
        message.put("type", type);
        message.put("time", System.currentTimeMillis());
        message.put("role", room.admins.contains(sender) ? 2 : 0);
        room.messages.add(message);
        return message;
    }

    /** A notice of the room (stored type 2), from nobody. */
    private void notice(Room room, String text) {
        message(room, 0, text, 2);
    }

    private Map<String, Object> historyEntry(Map<String, String> p) {
        Map<String, Object> forum = new LinkedHashMap<>();
        forum.put("id", intValue(p, "fid", 0));
        forum.put("name", value(p, "forum_name"));
        forum.put("url", value(p, "forum_url"));
        forum.put("icon_url", value(p, "forum_icon"));
        Map<String, Object> entry = new LinkedHashMap<>();
        boolean blog = "blog".equals(value(p, "type"));
        entry.put("type", blog ? "blog" : "topic");
        entry.put("forum_id", forum.get("id"));
        entry.put("item_id", value(p, blog ? "blog_id" : "topic_id"));
        entry.put("dateline", System.currentTimeMillis() / 1000L);
        entry.put("forum", forum);
        String[] fields = blog ? new String[]{"blog_id", "blog_title", "content", "user_id", "user_name", "avatar"}
                : new String[]{"topic_id", "title", "short_content", "subforum_id", "author"};
        for (String field : fields) {
            entry.put(field, value(p, field));
        }
        return entry;
    }

    private Map<String, Object> listHistory(int me, long before, int perPage) {
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> entry : history.getOrDefault(me, new ArrayList<>())) {
            if (before > 0 && (Long) entry.get("dateline") >= before) {
                continue;
            }
            if (page.size() == perPage) {
                break;
            }
            Map<String, Object> copy = new LinkedHashMap<>(entry);
            copy.remove("forum_id");
            copy.remove("item_id");
            page.add(copy);
        }
        return ok(one("items", page));
    }

    private static final Pattern IMG = Pattern.compile("\\[img\\](.+?)\\[/img\\]", Pattern.CASE_INSENSITIVE);

    /** The images a forum user (uid) posted, newest first, a page at a time. */
    private Map<String, Object> photos(Map<String, String> p) {
        int uid = intValue(p, "uid", 0);
        int page = Math.max(1, intValue(p, "page", 1));
        int perPage = Math.max(1, intValue(p, "per_page", 30));
        ForumState state = stub.getState();
        List<Object> all = new ArrayList<>();
        synchronized (state) {
            List<ForumState.Post> posts = new ArrayList<>(state.posts.values());
            posts.sort((a, b) -> Long.compare(b.time, a.time));
            for (ForumState.Post post : posts) {
                if (post.deleted || post.authorId != uid) {
                    continue;
                }
                for (String id : post.attachmentIds) {
                    ForumState.Attachment a = state.attachments.get(id);
                    if (a != null && a.contentType != null && a.contentType.startsWith("image/")) {
                        all.add(photo(absolute(a.url), post));
                    }
                }
                Matcher m = IMG.matcher(post.content == null ? "" : post.content);
                while (m.find()) {
                    all.add(photo(absolute(m.group(1).trim()), post));
                }
            }
        }
        int from = (page - 1) * perPage;
        return ok(one("photos", from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + perPage))));
    }

    /** The files (not images) a forum user (uid) attached to posts, newest first, a page at a time. */
    private Map<String, Object> attachments(Map<String, String> p) {
        int uid = intValue(p, "uid", 0);
        int page = Math.max(1, intValue(p, "page", 1));
        int perPage = Math.max(1, intValue(p, "per_page", 30));
        ForumState state = stub.getState();
        List<Object> all = new ArrayList<>();
        synchronized (state) {
            List<ForumState.Post> posts = new ArrayList<>(state.posts.values());
            posts.sort((a, b) -> Long.compare(b.time, a.time));
            for (ForumState.Post post : posts) {
                for (String id : post.deleted || post.authorId != uid ? new ArrayList<String>() : post.attachmentIds) {
                    ForumState.Attachment a = state.attachments.get(id);
                    if (a != null && (a.contentType == null || !a.contentType.startsWith("image/"))) {
                        Map<String, Object> file = new LinkedHashMap<>();
                        file.put("url", absolute(a.url));
                        file.put("name", a.filename);
                        file.put("size", a.bytes == null ? 0 : a.bytes.length);
                        file.put("created", post.time);
                        all.add(file);
                    }
                }
            }
        }
        int from = (page - 1) * perPage;
        return ok(one("attachments", from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + perPage))));
    }

    private String absolute(String url) {
        return url == null || url.startsWith("http") ? url : stub.getUrl() + (url.startsWith("/") ? url : "/" + url);
    }

    private static Map<String, Object> photo(String url, ForumState.Post post) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("url", url);
        photo.put("thumb_url", url);
        photo.put("post_id", post.id);
        photo.put("topic_id", post.topicId);
        photo.put("time", post.time);
        return photo;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", true);
        answer.put("result_text", "");
        answer.put("data", data == null ? new LinkedHashMap<>() : data);
        return answer;
    }

    private static long longValue(Map<String, String> p, String key) {
        try {
            return Long.parseLong(value(p, key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
