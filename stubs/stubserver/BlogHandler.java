package stubserver;

/*
 * Stands in for the blog part (CMS) of the forum, which can't be had: it answers the JSON the app
 * asks at <forum url>/index.php?tapatalk=blogs (a page of blogs, newest first, of one category
 * or all), ?tapatalk=blog&blog_id= (one blog with its content) and ?tapatalk=category (the
 * categories with their blog counts), and serves each blog's web page at /index.php?p=<id>. The
 * blogs and categories are seeded from blogs.txt; their authors are the forum's users. A blog
 * discussed in a forum topic links ("read more") to that topic's page of the forum. The web
 * services' stand-in (SearchHandler) reads the blogs from here and counts their clicks.
 */

import static stubserver.ServiceHandler.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlogHandler implements HttpHandler {

    public static final class Category {
        public String id, name;
    }

    public static final class Blog {
        public String id, categoryId, title, content, topicId;
        public int authorId;
        public long time;
        public int clicks;
    }

    private static final Map<ForumState, BlogHandler> BY_STATE = new WeakHashMap<>();
    private static final Pattern IMG = Pattern.compile("(?is)\\[img\\](.*?)\\[/img\\]");
    private static final Pattern TAG = Pattern.compile("(?is)\\[/?[a-z]+(?:[= ][^\\]]*)?\\]");
    /** Pictures and attachments, left out of previews with what they hold. */
    static final Pattern BLOCK = Pattern.compile("(?is)\\[(img|attach)[^\\]]*\\].*?\\[/\\1\\]");

    private final StubServer stub;
    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final Map<String, Blog> blogs = new LinkedHashMap<>();

    public BlogHandler(StubServer stub) throws IOException {
        this.stub = stub;
        File seed = new File(StubServer.dataFile().getParentFile(), "blogs.txt");
        if (seed.isFile()) {
            load(seed);
        }
        synchronized (BY_STATE) {
            BY_STATE.put(stub.getState(), this);
        }
    }

    /** The blogs of the forum with this state (null when none are served). */
    static BlogHandler of(ForumState state) {
        synchronized (BY_STATE) {
            return BY_STATE.get(state);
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
                String[] f = line.split("\\s*\\|\\s*", 7);
                if ("category".equals(f[0])) {
                    Category c = new Category();
                    c.id = f[1];
                    c.name = f[2];
                    categories.put(c.id, c);
                } else if ("blog".equals(f[0])) {
                    Blog b = new Blog();
                    b.id = f[1];
                    b.categoryId = f[2];
                    b.authorId = Integer.parseInt(f[3]);
                    b.time = Long.parseLong(f[4]);
                    b.title = f[5];
                    b.content = f[6];
                    blogs.put(b.id, b);
                } else if ("topic".equals(f[0]) && blogs.containsKey(f[1])) {
                    blogs.get(f[1]).topicId = f[2];
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = ServiceHandler.parseForm(exchange.getRequestURI().getRawQuery());
            String page = p.get("p");
            if (page != null) {
                String html;
                synchronized (this) {
                    html = blogPage(blogs.get(page));
                }
                send(exchange, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? "<html><body>No such blog</body></html>" : html);
                return;
            }
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(p);
            }
            send(exchange, answer == null ? 404 : 200, "application/json; charset=UTF-8",
                    ServiceHandler.toJson(answer == null ? fail("unknown request") : answer));
        } finally {
            exchange.close();
        }
    }

    Map<String, Object> answer(Map<String, String> p) {
        String what = p.get("tapatalk");
        if ("blogs".equals(what)) {
            int page = Math.max(1, intValue(p.get("page"), 1));
            int perPage = Math.max(1, intValue(p.get("perpage"), 20));
            String category = p.get("category");
            List<Blog> list = new ArrayList<>();
            for (Blog b : newestFirst()) {
                if (category == null || category.isEmpty() || "0".equals(category) || category.equals(b.categoryId)) {
                    list.add(b);
                }
            }
            List<Object> items = new ArrayList<>();
            for (int i = (page - 1) * perPage; i < list.size() && i < page * perPage; i++) {
                items.add(blogJson(list.get(i), false));
            }
            Map<String, Object> answer = ok();
            answer.put("total", list.size());
            answer.put("blogs", items);
            return answer;
        }
        if ("blog".equals(what)) {
            Blog b = blogs.get(p.get("blog_id"));
            if (b == null) {
                return fail("No such blog");
            }
            Map<String, Object> answer = ok();
            answer.put("blog", blogJson(b, true));
            return answer;
        }
        if ("category".equals(what)) {
            List<Object> items = new ArrayList<>();
            for (Category c : categories.values()) {
                int count = 0;
                for (Blog b : blogs.values()) {
                    if (c.id.equals(b.categoryId)) {
                        count++;
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", c.id);
                m.put("name", c.name);
                m.put("count", count);
                m.put("parent", "0");
                items.add(m);
            }
            Map<String, Object> answer = ok();
            answer.put("categories", items);
            return answer;
        }
        return null;
    }

    synchronized List<Blog> newestFirst() {
        List<Blog> list = new ArrayList<>(blogs.values());
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    synchronized void click(String blogId) {
        Blog b = blogs.get(blogId);
        if (b != null) {
            b.clicks++;
        }
    }

    /** The blog as the app reads it; the content only for one blog. */
    Map<String, Object> blogJson(Blog b, boolean withContent) {
        Map<String, Object> m = new LinkedHashMap<>();
        ForumState.User author = stub.getState().users.get(b.authorId);
        String url = stub.getUrl() + "/index.php?p=" + b.id;
        String content = content(b);
        m.put("blog_id", b.id);
        m.put("title", b.title);
        m.put("preview", preview(content));
        Matcher img = IMG.matcher(content);
        m.put("preview_image", img.find() ? img.group(1).trim() : "");
        m.put("timestamp", String.valueOf(b.time));
        m.put("user_id", String.valueOf(b.authorId));
        m.put("username", author == null ? "" : author.name);
        m.put("avatar", "");
        m.put("category_id", b.categoryId);
        m.put("url", url);
        m.put("link", b.topicId == null ? url : stub.getUrl() + "/showthread.php?t=" + b.topicId);
        m.put("comment_count", 0);
        m.put("like_count", 0);
        if (withContent) {
            m.put("content", content);
        }
        return m;
    }

    /** The content with "{cms}" (in links to the blog's own pages) made this stand-in's address. */
    private String content(Blog b) {
        return b.content.replace("{cms}", stub.getUrl());
    }

    static String preview(String content) {
        String text = TAG.matcher(BLOCK.matcher(content).replaceAll("")).replaceAll("").trim();
        return text.length() > 150 ? text.substring(0, 150) : text;
    }

    private String blogPage(Blog b) {
        if (b == null) {
            return null;
        }
        String title = escape(b.title);
        String text = escape(preview(content(b)));
        return "<html><head><title>" + title + "</title><meta property=\"og:title\" content=\"" + title
                + "\"/><meta property=\"og:description\" content=\"" + text + "\"/></head><body><h1>" + title
                + "</h1><p>" + escape(TAG.matcher(content(b)).replaceAll("")) + "</p></body></html>";
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", true);
        return answer;
    }

    private static int intValue(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
