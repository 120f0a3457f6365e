package stubserver;

/*
 * Stands in for the maker's people service, which can't be had: follows between people, follower
 * and following lists, the follow state of forum members, public profiles across forums, public
 * profile settings, finding contacts by e-mail and mailing invitations. Served by StubServer under
 * /api/people/ (and the avatars members uploaded to the forum stand-in at /api/people/avatar/<uid>).
 *
 * A person is an account of services.txt (au_id) or a member of the forum stand-in (forum id of the
 * branded build, user id); a member whose name is an account's is that account. A member without an
 * account is given the person id 100000 + user id. The follower is the account of the request's
 * session parameters (au_id; its token is checked by the account service, not here), else the
 * forum member my_fid/my_uid. Answers are {"result", "result_text", "data"}.
 */

import static stubserver.ServiceHandler.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FollowHandler implements HttpHandler {

    static final int MEMBER_BASE = 100000;

    public static final class Person {
        public int id;
        public String name = "", email = "";
        public boolean account;
        /** The forum member this person is on the branded forum (0: none). */
        public int uid;
        public final Map<String, String> profile = new LinkedHashMap<>();
    }

    private final StubServer stub;
    private final Map<Integer, Person> accounts = new LinkedHashMap<>();
    /** person id → the ids they follow, in the order followed */
    public final Map<Integer, Set<Integer>> follows = new LinkedHashMap<>();
    /** Invitations mailed: "sender <sender_email> \"title: message\" → address". */
    public final List<String> invitations = new ArrayList<>();
    private int forumId = 1;

    public FollowHandler(StubServer stub) throws IOException {
        this.stub = stub;
        File seed = new File(StubServer.dataFile().getParentFile(), "services.txt");
        if (seed.isFile()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.trim().split("\\s*\\|\\s*");
                    if (f.length >= 5 && "account".equals(f[0])) {
                        Person a = new Person();
                        a.id = Integer.parseInt(f[1]);
                        a.name = f[2];
                        a.email = f[4];
                        a.account = true;
                        accounts.put(a.id, a);
                    } else if (f.length >= 2 && "branded".equals(f[0])) {
                        forumId = Integer.parseInt(f[1]);
                    }
                }
            }
        }
        ProfileApi.of(stub.getState()).baseUrl = stub.getUrl();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/people/avatar/")) {
                serveAvatar(exchange, path.substring("/api/people/avatar/".length()));
                return;
            }
            Map<String, String> p = ServiceHandler.parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                p.putAll(ServiceHandler.parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            Map<String, Object> answer;
            synchronized (stub.getState()) {
                synchronized (this) {
                    answer = answer(path.substring("/api/people/".length()), p);
                }
            }
            send(exchange, answer == null ? 404 : 200, "application/json; charset=UTF-8",
                    ServiceHandler.toJson(answer == null ? fail("no such service: " + path) : answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    Map<String, Object> answer(String action, Map<String, String> p) {
        Person me = me(p);
        switch (action) {
            case "profiles":
                return profiles(me, value(p, "users"));
            case "list":
                return list(me, p);
            case "public_profile": {
                Person target = person(intValue(p, "target_au_id"));
                if (target == null) {
                    return fail("There is no such profile.");
                }
                return ok("", publicProfile(me, target));
            }
            case "check_emails":
                return checkEmails(me, value(p, "emails"));
            default:
                break;
        }
        if (me == null) {
            return fail("Not signed in.");
        }
        switch (action) {
            case "follow": {
                Person target = target(p);
                if (target == null) {
                    return fail("There is no such person.");
                }
                if (target.id == me.id) {
                    return fail("You can't follow yourself.");
                }
                following(me.id).add(target.id);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("target_au_id", target.id);
                return ok("", data);
            }
            case "unfollow": {
                Person target = target(p);
                if (target == null) {
                    return fail("There is no such person.");
                }
                following(me.id).remove(target.id);
                return ok("", null);
            }
            case "follow_users": {
                int n = 0;
                for (String id : value(p, "au_ids").split(",")) {
                    Person target = person(parse(id));
                    if (target != null && target.id != me.id && following(me.id).add(target.id)) {
                        n++;
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("followed", n);
                return ok("", data);
            }
            case "update_profile":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("au_id") && !e.getKey().equals("token") && !e.getKey().equals("device_id")) {
                        me.profile.put(e.getKey(), e.getValue());
                    }
                }
                return ok("Saved.", null);
            case "invite": {
                int n = 0;
                for (String email : value(p, "emails").split(",")) {
                    if (email.trim().contains("@")) {
                        invitations.add(value(p, "sender_name") + " <" + value(p, "sender_email") + ">"
                                + (p.containsKey("message") ? " \"" + value(p, "title") + ": " + value(p, "message") + "\"" : "") + " -> " + email.trim());
                        n++;
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sent", n);
                return ok(n + " invitations sent.", data);
            }
            default:
                return null;
        }
    }

    // ---- people

    /** The account au_id, or the member behind a person id of a member without an account. */
    Person person(int id) {
        if (accounts.containsKey(id)) {
            Person a = accounts.get(id);
            ForumState.User u = stub.getState().userByName(a.name);
            a.uid = u == null ? 0 : u.id;
            return a;
        }
        if (id > MEMBER_BASE) {
            return member(forumId, id - MEMBER_BASE);
        }
        return null;
    }

    /** The person a forum member is: their account when one has their name. */
    Person member(int fid, int uid) {
        ForumState.User u = fid == forumId ? stub.getState().users.get(uid) : null;
        if (u == null) {
            return null;
        }
        for (Person a : accounts.values()) {
            if (a.name.equalsIgnoreCase(u.name)) {
                a.uid = u.id;
                return a;
            }
        }
        Person m = new Person();
        m.id = MEMBER_BASE + u.id;
        m.name = u.name;
        m.email = u.email;
        m.uid = u.id;
        return m;
    }

    private Person me(Map<String, String> p) {
        int auid = intValue(p, "au_id");
        if (auid > 0) {
            Person a = accounts.get(auid);
            if (a == null) {
                a = new Person();
                a.id = auid;
                a.name = "account " + auid;
                a.account = true;
                accounts.put(auid, a);
            }
            return a;
        }
        int fid = intValue(p, "my_fid") > 0 ? intValue(p, "my_fid") : intValue(p, "fid");
        return member(fid, intValue(p, "my_uid"));
    }

    /** The person a request names: forum member fid/uid, else target_au_id. */
    private Person target(Map<String, String> p) {
        if (intValue(p, "fid") > 0 && intValue(p, "uid") > 0) {
            Person m = member(intValue(p, "fid"), intValue(p, "uid"));
            if (m != null) {
                return m;
            }
        }
        return person(intValue(p, "target_au_id"));
    }

    private Set<Integer> following(int id) {
        Set<Integer> set = follows.get(id);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(id, set);
        }
        return set;
    }

    private List<Integer> followersOf(int id) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(id)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    private boolean follows(Person me, Person target) {
        return me != null && following(me.id).contains(target.id);
    }

    private String forumName() {
        Object[] name = stub.getState().config.get("forum_name");
        return name == null ? "" : String.valueOf(name[0]);
    }

    /** A person as a list entry. */
    private Map<String, Object> entry(Person me, Person x) {
        Map<String, Object> u = new LinkedHashMap<>();
        if (x.account) {
            u.put("au_id", x.id);
            u.put("username", x.name);
        }
        u.put("tid", x.account);
        if (x.uid > 0) {
            ForumState.User member = stub.getState().users.get(x.uid);
            u.put("fid", forumId);
            u.put("uid", x.uid);
            u.put("forum_username", member == null ? x.name : member.name);
            u.put("forum_name", forumName());
            u.put("forum_avatar", ProfileApi.of(stub.getState()).avatarUrl(x.uid));
        }
        u.put("is_following", follows(me, x));
        return u;
    }

    // ---- answers

    /** The follow state of forum members given as "fid-uid" pairs. */
    private Map<String, Object> profiles(Person me, String pairs) {
        List<Object> list = new ArrayList<>();
        for (String pair : pairs.split(",")) {
            String[] f = pair.trim().split("-");
            if (f.length != 2) {
                continue;
            }
            Person x = member(parse(f[0]), parse(f[1]));
            if (x == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("fid", f[0]);
            m.put("uid", f[1]);
            ForumState.User member = stub.getState().users.get(x.uid);
            m.put("username", member == null ? x.name : member.name);
            m.put("display_name", x.name);
            m.put("target_au_id", x.id);
            m.put("tid", x.account);
            m.put("avatar", ProfileApi.of(stub.getState()).avatarUrl(x.uid));
            m.put("forum_avatar", ProfileApi.of(stub.getState()).avatarUrl(x.uid));
            m.put("is_following", follows(me, x));
            m.put("followers", followersOf(x.id).size());
            m.put("followings", following(x.id).size());
            m.put("vip", 0);
            m.put("forum_profile_enable", true);
            m.put("can_chat", false);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("profiles", list);
        return ok("", data);
    }

    /** followers / following of target_au_id (or of fid/uid, or of the follower), a page at a time. */
    private Map<String, Object> list(Person me, Map<String, String> p) {
        String type = value(p, "type");
        if ("blog_likers".equals(type)) {
            return fail("Blog likes are kept by the account service.");
        }
        Person whose = intValue(p, "target_au_id") > 0 ? person(intValue(p, "target_au_id"))
                : intValue(p, "uid") > 0 ? member(intValue(p, "fid"), intValue(p, "uid")) : me;
        if (whose == null) {
            return fail("There is no such person.");
        }
        List<Integer> ids;
        if ("followers".equals(type)) {
            ids = followersOf(whose.id);
        } else if ("following".equals(type)) {
            ids = new ArrayList<>(following(whose.id));
        } else {
            return fail("Unknown list: " + type);
        }
        if ("2".equals(value(p, "order"))) {
            java.util.Collections.reverse(ids);
        }
        int perPage = Math.max(1, intValue(p, "per_page") > 0 ? intValue(p, "per_page") : 20);
        int page = Math.max(1, intValue(p, "page"));
        List<Object> users = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < ids.size() && i < page * perPage; i++) {
            Person x = person(ids.get(i));
            if (x != null) {
                users.add(entry(me, x));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", ids.size());
        data.put("users", users);
        return ok("", data);
    }

    private Map<String, Object> publicProfile(Person me, Person x) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("au_id", x.id);
        data.put("username", x.name);
        data.put("display_name", x.profile.containsKey("display_name") ? x.profile.get("display_name") : x.name);
        data.put("avatar", x.uid > 0 ? ProfileApi.of(stub.getState()).avatarUrl(x.uid) : "");
        data.put("vip", 0);
        data.put("followers", followersOf(x.id).size());
        data.put("followings", following(x.id).size());
        data.put("is_following", follows(me, x));
        // The account's public-profile switch (account settings) and its per-forum visibility ("account": "<fid>|0|private").
        ServiceHandler.Account owner = stub.services().findAccount(x.name);
        data.put("public", !"0".equals(x.profile.get("public")) && (owner == null || !"0".equals(owner.settings.get("account:public_profile_enabled"))));
        List<Object> forums = new ArrayList<>();
        ForumState.User member = x.uid > 0 ? stub.getState().users.get(x.uid) : null;
        if (member != null && !(forumId + "|0|private").equals(x.profile.get("account"))) {
            int posts = 0;
            for (ForumState.Post post : stub.getState().posts.values()) {
                if (post.authorId == member.id && !post.deleted) {
                    posts++;
                }
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("fid", String.valueOf(forumId));
            f.put("forum_name", forumName());
            f.put("url", stub.getUrl());
            f.put("uid", String.valueOf(member.id));
            f.put("username", member.name);
            f.put("avatar", ProfileApi.of(stub.getState()).avatarUrl(member.id));
            f.put("post_count", posts);
            f.put("user_identity", "admin".equals(member.type) ? 2 : "mod".equals(member.type) ? 1 : 0);
            forums.add(f);
        }
        data.put("forums", forums);
        return data;
    }

    /** For each address: the account it belongs to (with the follow state), else just the address. */
    private Map<String, Object> checkEmails(Person me, String emails) {
        List<Object> users = new ArrayList<>();
        for (String raw : emails.split(",")) {
            String email = raw.trim();
            if (email.isEmpty()) {
                continue;
            }
            Person found = null;
            for (Person a : accounts.values()) {
                if (a.email.equalsIgnoreCase(email)) {
                    found = person(a.id);
                }
            }
            Map<String, Object> u = found == null ? new LinkedHashMap<String, Object>() : entry(me, found);
            u.put("email", email);
            if (found == null) {
                u.put("tid", false);
            }
            users.add(u);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("users", users);
        return ok("", data);
    }

    private void serveAvatar(HttpExchange exchange, String name) throws IOException {
        byte[] picture = ProfileApi.of(stub.getState()).avatar(parse(name.replaceAll("\\D.*$", "")));
        if (picture == null) {
            send(exchange, 404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = picture[0] == 'G' ? "image/gif" : (picture[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg";
        send(exchange, 200, type, picture);
    }

    // ---- helpers

    private static int intValue(Map<String, String> p, String key) {
        return parse(value(p, key));
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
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

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
