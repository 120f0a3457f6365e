package stubserver;

/*
 * Stands in for the maker's JSON web services, which can't be had: the account service (sign in,
 * sign up, session token, e-mail/password change, guest visits, settings switches, likes,
 * follows), the directory people search and the licence server that answers the branded
 * build's config. Served by StubServer under /api/ on the forum stand-in's port, from a state it
 * keeps, seeded from services.txt. Every answer is {"result": bool, "result_text": text,
 * "data": {...}}. The licence server ALWAYS refuses: its config says purchase=false.
 */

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServiceHandler implements HttpHandler {

    public static final class Account {
        public int auId;
        public String username, password, email;
        public final Set<String> tokens = new HashSet<>();
        /** Settings the app switched ("forum:<fid>:feed" → "1", "email:EmailFeed" → "0", …). */
        public final Map<String, String> settings = new LinkedHashMap<>();
        public final Set<String> likedBlogs = new HashSet<>();
        public final Set<String> followedForums = new HashSet<>();
    }

    private final StubServer stub;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> guests = new LinkedHashMap<>();
    /** Events the app reported (stats, visits, chat room actions), one "name key=value…" each. */
    public final List<String> events = new ArrayList<>();
    private int brandedForumId = 1;
    private int nextAuId = 1000;

    public ServiceHandler(StubServer stub) throws IOException {
        this.stub = stub;
        File seed = new File(StubServer.dataFile().getParentFile(), "services.txt");
        if (seed.isFile()) {
            load(seed);
        }
    }

    private void load(File file) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s*\\|\\s*");
                if ("account".equals(f[0])) {
                    Account a = new Account();
                    a.auId = Integer.parseInt(f[1]);
                    a.username = f[2];
                    a.password = f[3];
                    a.email = f[4];
                    accounts.put(a.auId, a);
                    nextAuId = Math.max(nextAuId, a.auId + 1);
                } else if ("branded".equals(f[0])) {
                    brandedForumId = Integer.parseInt(f[1]);
                }
            }
        }
    }

    public synchronized Account addAccount(String username, String password, String email) {
        Account a = new Account();
        a.auId = nextAuId++;
        a.username = username;
        a.password = password;
        a.email = email;
        accounts.put(a.auId, a);
        return a;
    }

    public synchronized Account findAccount(String login) {
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(login) || a.email.equalsIgnoreCase(login)) {
                return a;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            if ("/api/user/profile/edit".equals(path)) {
                send(exchange, 200, "text/html; charset=UTF-8", profilePage(params));
                return;
            }
            Object answer;
            synchronized (this) {
                answer = answer(path, params);
            }
            send(exchange, answer == null ? 404 : 200, "application/json; charset=UTF-8",
                    toJson(answer == null ? fail("no such service: " + path) : answer));
        } finally {
            exchange.close();
        }
    }

    /** The answer to one request, or null for an unknown path. */
    Map<String, Object> answer(String path, Map<String, String> p) {
        switch (path) {
            case "/api/byo/config":
                return licenceAnswer();
            case "/api/user/account/signin": {
                Account a = findAccount(value(p, "login"));
                if (a == null || !a.password.equals(value(p, "password"))) {
                    return fail("Wrong user name or password.");
                }
                return session(a, "Signed in.");
            }
            case "/api/user/account/signin_facebook": {
                // A Facebook token (from the Facebook stand-in) with the e-mail it shared signs in
                // the account of that e-mail.
                Account a = value(p, "fb_email").isEmpty() ? null : findAccount(value(p, "fb_email"));
                if (value(p, "fb_token").isEmpty() || a == null) {
                    return fail("No account uses that Facebook e-mail.");
                }
                return session(a, "Signed in with Facebook.");
            }
            case "/api/user/account/signup": {
                String username = value(p, "username");
                String email = value(p, "email");
                if (username.isEmpty() || email.isEmpty() || value(p, "password").length() < 4) {
                    return fail("User name, e-mail and a password of 4 or more characters are needed.");
                }
                if (findAccount(username) != null || findAccount(email) != null) {
                    return fail("That user name or e-mail is taken.");
                }
                return session(addAccount(username, value(p, "password"), email), "Signed up.");
            }
            case "/api/user/account/check_username": {
                // Taken when a member of the forum has the name; the suggestion adds the first number that is free.
                String name = value(p, "username"), free = name;
                for (int i = 1; stub.getState().userByName(free) != null; i++) {
                    free = name + i;
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("username_exists", !free.equals(name));
                data.put("available_username", free);
                return ok("", data);
            }
            case "/api/user/account/guest": {
                String guestId = value(p, "guest_id");
                if (!guests.containsKey(guestId)) {
                    guestId = UUID.randomUUID().toString();
                    guests.put(guestId, value(p, "device_id"));
                }
                if ("1".equals(value(p, "visit"))) {
                    events.add("visit fid=" + value(p, "fid") + " guest=" + guestId);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("guest_id", guestId);
                return ok("", data);
            }
            case "/api/stats/track":
                events.add("track event=" + value(p, "event") + " uid=" + value(p, "uid") + " setting=" + value(p, "setting")
                        + " value=" + value(p, "value"));
                return ok("", null);
            case "/api/directory/search_user":
                return search(value(p, "keyword"), intValue(p, "page", 1));
            case "/api/topic/recommend":
                return RelatedTopics.answer(stub.getState(), brandedForumId, value(p, "fid"), value(p, "tid"), value(p, "title"));
            case "/api/directory/forum": {
                // the forum directory knows one forum, the branded one: by fid or by url
                Map<String, Object> forum = brandedForum();
                List<Object> forums = new ArrayList<>();
                if (String.valueOf(brandedForumId).equals(value(p, "fid"))
                        || !value(p, "url").isEmpty() && stub.getUrl().contains(value(p, "url").replaceFirst("^https?://", ""))) {
                    forums.add(forum);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("forums", forums);
                return forums.isEmpty() ? fail("No such forum.") : ok("", data);
            }
            default:
                break;
        }
        Account a = signedIn(p);
        if (a == null) {
            return path.startsWith("/api/") ? fail("Not signed in.") : null;
        }
        switch (path) {
            case "/api/user/account/token":
                a.tokens.remove(value(p, "token"));
                return session(a, "");
            case "/api/user/account/update":
                if (!a.password.equals(value(p, "password"))) {
                    return fail("The current password is wrong.");
                }
                if (p.containsKey("email")) {
                    Account other = findAccount(value(p, "email"));
                    if (other != null && other != a) {
                        return fail("That e-mail is taken.");
                    }
                    a.email = value(p, "email");
                }
                if (p.containsKey("new_password")) {
                    a.password = value(p, "new_password");
                }
                return session(a, "Saved.");
            case "/api/user/account/forums/switches":
                for (String name : new String[]{"feed", "blog", "reply", "new_discussion"}) {
                    if (p.containsKey(name)) {
                        a.settings.put("forum:" + value(p, "fid") + ":" + name, value(p, name));
                    }
                }
                return ok("", null);
            case "/api/user/account/subforums/switches":
                a.settings.put("subforum:" + value(p, "fid") + ":" + value(p, "sfid") + ":new_discussion", value(p, "new_discussion"));
                a.settings.put("subforum:" + value(p, "fid") + ":" + value(p, "sfid") + ":reply", value(p, "reply"));
                return ok("", null);
            case "/api/user/account/push_settings": {
                // One forum's switches (fid=, all=, pm=, …) are kept; fids= asks for the "all" switch of each.
                if (p.containsKey("fids")) {
                    List<Object> forums = new ArrayList<>();
                    for (String fid : value(p, "fids").split(",")) {
                        if (a.settings.containsKey("push:" + fid + ":all")) {
                            Map<String, Object> f = new LinkedHashMap<>();
                            f.put("fid", fid);
                            f.put("push", !"0".equals(a.settings.get("push:" + fid + ":all")));
                            forums.add(f);
                        }
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("forums", forums);
                    return ok("", data);
                }
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().matches("fid|uid|au_id|token|device_id|.*_ver|lang|locale")) {
                        a.settings.put("push:" + value(p, "fid") + ":" + e.getKey(), e.getValue());
                    }
                }
                return ok("", null);
            }
            case "/api/user/account/settings":
                a.settings.put("account:" + value(p, "name"), value(p, "value"));
                return ok("", null);
            case "/api/user/account/tags/switch":
                a.settings.put("tag:" + value(p, "tag") + ":" + value(p, "channel"), value(p, "value"));
                return ok("", null);
            case "/api/user/account/email_settings":
                a.settings.put("email:" + value(p, "setting"), value(p, "value"));
                return ok("", null);
            case "/api/firebase/like_blog":
                a.likedBlogs.add(value(p, "fid") + ":" + value(p, "blog_id"));
                return ok("", null);
            case "/api/firebase/unlike_blog":
                a.likedBlogs.remove(value(p, "fid") + ":" + value(p, "blog_id"));
                return ok("", null);
            case "/api/directory/forum/follow":
                a.followedForums.add(value(p, "fid"));
                return ok("", null);
            case "/api/directory/forum/unfollow":
                a.followedForums.remove(value(p, "fid"));
                return ok("", null);
            case "/api/directory/forum/open":
                events.add("open fid=" + value(p, "fid") + " channel=" + value(p, "channel") + " au_id=" + a.auId);
                return ok("", null);
            case "/api/chat/room/action":
                events.add("room room_id=" + value(p, "room_id") + " action=" + value(p, "action") + " au_id=" + a.auId);
                return ok("", null);
            default:
                return null;
        }
    }

    /** The licence server: the branded forum and its config, never purchased. */
    private Map<String, Object> licenceAnswer() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("purchase", false);
        data.put("tier", 1);
        data.put("rate_us", false);
        data.put("forum", brandedForum());
        return ok("This build has no licence.", data);
    }

    /** The branded forum as the licence server and the directory describe it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> brandedForum() {
        Map<String, Object> forum = new LinkedHashMap<>();
        forum.put("id", brandedForumId);
        Object[] name = stub.getState().config.get("forum_name");
        forum.put("name", name == null ? "" : String.valueOf(name[0]));
        forum.put("url", stub.getUrl());
        forum.put("max_avatar_size", 65536);
        forum.put("max_avatar_width", 150);
        forum.put("max_avatar_height", 150);
        forum.put("cms_url", stub.getUrl()); // its blogs are served at its own address (BlogHandler)
        forum.put("has_group_chat", true); // its meta names its chat (MiscServices)
        List<Object> recommended = ForumDirectoryHandler.recommended(stub.getState(), 0);
        for (Object sub : recommended) {
            ((Map<String, Object>) sub).put("id", ((Map<?, ?>) sub).get("sfid"));
        }
        forum.put("recommend_subforums", recommended);
        return forum;
    }

    /** Account users and the forum stand-in's users whose name holds the keyword, 20 a page. */
    private Map<String, Object> search(String keyword, int page) {
        String key = keyword.toLowerCase();
        List<Object> users = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (!key.isEmpty() && a.username.toLowerCase().contains(key)) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("au_id", a.auId);
                u.put("username", a.username);
                u.put("group", "Tapatalk"); // the group key the app gives account users (SearchUserAdapter)
                users.add(u);
            }
        }
        Object[] forumName = stub.getState().config.get("forum_name");
        for (ForumState.User user : stub.getState().users.values()) {
            if (!key.isEmpty() && user.name.toLowerCase().contains(key)) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("fid", brandedForumId);
                u.put("uid", user.id);
                u.put("forum_username", user.name);
                u.put("forum_name", forumName == null ? "" : String.valueOf(forumName[0]));
                u.put("group", forumName == null ? "" : String.valueOf(forumName[0]));
                users.add(u);
            }
        }
        int from = Math.max(0, (page - 1) * 20);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("selected_index", 0);
        data.put("users", from >= users.size() ? new ArrayList<>() : users.subList(from, Math.min(users.size(), from + 20)));
        return ok("", data);
    }

    /** The account a session token was handed to, or null (the forum checks sign-ins with it). */
    public synchronized Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (a.tokens.contains(token)) {
                return a;
            }
        }
        return null;
    }

    private Account signedIn(Map<String, String> p) {
        Account a = accounts.get(intValue(p, "au_id", 0));
        return a != null && a.tokens.contains(value(p, "token")) ? a : null;
    }

    private Map<String, Object> session(Account a, String text) {
        String token = UUID.randomUUID().toString();
        a.tokens.add(token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("au_id", a.auId);
        data.put("token", token);
        data.put("username", a.username);
        data.put("email", a.email);
        return ok(text, data);
    }

    private String profilePage(Map<String, String> p) {
        Account a;
        synchronized (this) {
            a = signedIn(p);
        }
        return "<html><body><h1>Edit profile</h1>" + (a == null ? "<p>Not signed in.</p>"
                : "<p>" + escape(a.username) + " &lt;" + escape(a.email) + "&gt;</p>") + "</body></html>";
    }

    static Map<String, Object> ok(String text, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", true);
        answer.put("result_text", text);
        answer.put("data", data == null ? new LinkedHashMap<>() : data);
        return answer;
    }

    static Map<String, Object> fail(String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", false);
        answer.put("result_text", text);
        return answer;
    }

    static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    static int intValue(Map<String, String> p, String key, int otherwise) {
        try {
            return Integer.parseInt(value(p, key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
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

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Maps, lists, strings, numbers and booleans as JSON. */
    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                writeJson(out, String.valueOf(e.getKey()));
                out.append(':');
                writeJson(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                writeJson(out, ((List<?>) value).get(i));
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
