package stubserver;

/*
 * Stands in for the maker's directory search and explore services, which can't be had: under
 * /api/search/ on the forum stand-in's port it answers, from the forum's state (its subforums,
 * topics, posts and users) and its blogs (BlogHandler), the explore page, group (forum) search,
 * discussion (topic and blog) search, keyword suggestions, the groups of an interest category
 * (the forum's top-level subforums serve as the categories), blogs related to a title, and the
 * blog clicks that rank the trending articles. The directory holds one forum: the forum stand-in,
 * under the id the branded build knows it by (services.txt). Answers are {"result", "result_text",
 * "data"}.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SearchHandler implements HttpHandler {
    private static final int PER_PAGE = 20;

    private final StubServer stub;
    private int forumId = 1;
    /** The requests answered, "service page=n keyword=k" each, in order. */
    public final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();

    public SearchHandler(StubServer stub) throws IOException {
        this.stub = stub;
        File seed = new File(StubServer.dataFile().getParentFile(), "services.txt");
        if (seed.isFile()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.trim().split("\\s*\\|\\s*");
                    if (f.length > 1 && "branded".equals(f[0])) {
                        forumId = Integer.parseInt(f[1]);
                    }
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = ServiceHandler.parseForm(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            Map<String, Object> data;
            ForumState state = stub.getState();
            synchronized (state) {
                data = answer(path.substring(path.lastIndexOf('/') + 1), p, state);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", data != null);
            answer.put("result_text", data != null ? "" : "no such service: " + path);
            answer.put("data", data == null ? new LinkedHashMap<>() : data);
            byte[] bytes = ServiceHandler.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(data == null ? 404 : 200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    Map<String, Object> answer(String service, Map<String, String> p, ForumState state) {
        Map<String, Object> data = new LinkedHashMap<>();
        String keyword = value(p, "keyword").toLowerCase(Locale.ROOT).trim();
        int page = Math.max(1, intValue(p, "page", 1));
        BlogHandler blogs = BlogHandler.of(state);
        asked.add(service + " page=" + page + " keyword=" + keyword + (p.containsKey("tag_id") ? " tag_id=" + value(p, "tag_id") : ""));
        switch (service) {
            case "explore": {
                data.put("forums", list(forum(state, topLevel(state))));
                List<Object> trending = new ArrayList<>();
                List<ForumState.Topic> topics = new ArrayList<>(state.topics.values());
                topics.sort((a, b) -> postCount(state, b) != postCount(state, a)
                        ? postCount(state, b) - postCount(state, a) : Long.compare(b.time, a.time));
                for (int i = 0; i < topics.size() && i < 5; i++) {
                    trending.add(topicJson(state, topics.get(i)));
                }
                if (blogs != null) {
                    List<BlogHandler.Blog> ranked = blogs.newestFirst();
                    ranked.sort((a, b) -> b.clicks - a.clicks);
                    for (int i = 0; i < ranked.size() && i < 5; i++) {
                        trending.add(blogJson(blogs, ranked.get(i)));
                    }
                }
                data.put("trending", trending);
                data.put("groups", list(forum(state, topLevel(state))));
                List<ForumState.User> users = new ArrayList<>(state.users.values());
                users.sort((a, b) -> countPosts(state, b.id) - countPosts(state, a.id));
                List<Object> kol = new ArrayList<>();
                for (int i = 0; i < users.size() && i < 5; i++) {
                    kol.add(userJson(state, users.get(i)));
                }
                data.put("kol", kol);
                List<Object> categories = new ArrayList<>();
                for (ForumState.Subforum s : topLevel(state)) {
                    categories.add(tagJson(s));
                }
                data.put("categories", categories);
                return data;
            }
            case "category": {
                String tagId = value(p, "tag_id");
                List<ForumState.Subforum> inCategory = new ArrayList<>();
                List<Object> children = new ArrayList<>();
                for (ForumState.Subforum s : state.subforums.values()) {
                    if (s.id.equals(tagId) || isUnder(state, s, tagId)) {
                        inCategory.add(s);
                    }
                    if (tagId.equals(s.parentId)) {
                        children.add(tagJson(s));
                    }
                }
                data.put("categories", page == 1 ? children : new ArrayList<>());
                data.put("groups", page == 1 && !inCategory.isEmpty() ? list(forum(state, inCategory)) : new ArrayList<>());
                return data;
            }
            case "groups": {
                List<ForumState.Subforum> matching = new ArrayList<>();
                for (ForumState.Subforum s : state.subforums.values()) {
                    if (!keyword.isEmpty() && (contains(s.name, keyword) || contains(s.description, keyword))) {
                        matching.add(s);
                    }
                }
                boolean forumMatches = !keyword.isEmpty() && contains(forumName(state), keyword);
                boolean forums = "all".equals(value(p, "type")) || "forum".equals(value(p, "type")) || value(p, "type").isEmpty();
                Map<String, Object> found = forum(state, matching.isEmpty() ? topLevel(state) : matching);
                // the subforums that matched, as the result card lists them
                found.put("sub_forums", new ArrayList<>((List<?>) forum(state, matching).get("recommend_subforums")));
                data.put("groups", page == 1 && forums && (forumMatches || !matching.isEmpty())
                        ? list(found) : new ArrayList<>());
                return data;
            }
            case "trending": {
                // "see more" of the explore screen's popular topics: most posts first, paged
                List<ForumState.Topic> ranked = new ArrayList<>(state.topics.values());
                ranked.sort((a, b) -> postCount(state, b) != postCount(state, a)
                        ? postCount(state, b) - postCount(state, a) : Long.compare(b.time, a.time));
                List<Object> items = new ArrayList<>();
                for (int i = (page - 1) * PER_PAGE; i < ranked.size() && i < page * PER_PAGE; i++) {
                    items.add(topicJson(state, ranked.get(i)));
                }
                data.put("topics", items);
                return data;
            }
            case "discussions": {
                boolean titleOnly = "1".equals(value(p, "title_only"));
                String type = value(p, "type");
                List<Object[]> found = new ArrayList<>();
                if (!keyword.isEmpty() && !"blog".equals(type)) {
                    for (ForumState.Topic t : state.topics.values()) {
                        boolean hit = contains(t.title, keyword);
                        for (ForumState.Post post : state.posts.values()) {
                            hit |= !titleOnly && post.topicId.equals(t.id) && contains(post.content, keyword);
                        }
                        if (hit) {
                            found.add(new Object[]{t.time, topicJson(state, t)});
                        }
                    }
                }
                if (!keyword.isEmpty() && !"topic".equals(type) && blogs != null) {
                    for (BlogHandler.Blog b : blogs.newestFirst()) {
                        if (contains(b.title, keyword) || (!titleOnly && contains(b.content, keyword))) {
                            found.add(new Object[]{b.time, blogJson(blogs, b)});
                        }
                    }
                }
                found.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
                List<Object> items = new ArrayList<>();
                for (int i = (page - 1) * PER_PAGE; i < found.size() && i < page * PER_PAGE; i++) {
                    items.add(found.get(i)[1]);
                }
                data.put("forums", list(forum(state, topLevel(state))));
                data.put("items", items);
                return data;
            }
            case "suggest": {
                Set<String> words = new LinkedHashSet<>();
                List<String> texts = new ArrayList<>();
                for (ForumState.Topic t : state.topics.values()) {
                    texts.add(t.title);
                }
                for (ForumState.Subforum s : state.subforums.values()) {
                    texts.add(s.name);
                }
                if (blogs != null) {
                    for (BlogHandler.Blog b : blogs.blogs.values()) {
                        texts.add(b.title);
                    }
                }
                for (String text : texts) {
                    for (String word : text.split("[^\\p{L}\\p{N}]+")) {
                        String w = word.toLowerCase(Locale.ROOT);
                        if (!keyword.isEmpty() && w.startsWith(keyword) && !w.equals(keyword) && words.size() < 5) {
                            words.add(w);
                        }
                    }
                }
                data.put("keywords", new ArrayList<>(words));
                return data;
            }
            case "related_blogs": {
                List<Object> related = new ArrayList<>();
                String id = value(p, "id");
                String self = id.contains("_") ? id.substring(id.indexOf('_') + 1) : "";
                if (blogs != null) {
                    Set<String> titleWords = new LinkedHashSet<>();
                    for (String word : value(p, "title").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                        if (word.length() > 3) {
                            titleWords.add(word);
                        }
                    }
                    List<BlogHandler.Blog> sharing = new ArrayList<>();
                    List<BlogHandler.Blog> others = new ArrayList<>();
                    for (BlogHandler.Blog b : blogs.newestFirst()) {
                        if (b.id.equals(self) || b.title.equals(value(p, "title"))) {
                            continue;
                        }
                        boolean shares = false;
                        for (String word : titleWords) {
                            shares |= contains(b.title, word);
                        }
                        (shares ? sharing : others).add(b);
                    }
                    sharing.addAll(others);
                    for (int i = 0; i < sharing.size() && i < 6; i++) {
                        related.add(blogJson(blogs, sharing.get(i)));
                    }
                }
                data.put("blogs", related);
                return data;
            }
            case "blog_click":
                if (blogs != null) {
                    blogs.click(value(p, "blog_id"));
                }
                return data;
            default:
                return null;
        }
    }

    // ---- the one forum of the directory and its parts ----

    private String forumName(ForumState state) {
        Object[] name = state.config.get("forum_name");
        return name == null ? "" : String.valueOf(name[0]);
    }

    /** The forum, recommending the given subforums (at most five). */
    private Map<String, Object> forum(ForumState state, List<ForumState.Subforum> recommended) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", forumId);
        m.put("name", forumName(state));
        m.put("url", stub.getUrl());
        m.put("cms_url", stub.getUrl());
        m.put("description", "");
        m.put("icon_url", "");
        m.put("type", 0);
        m.put("user_count", state.users.size());
        // avatar limits the forum reports; the profile uploads a new avatar only when they are given
        m.put("max_avatar_size", 65536);
        m.put("max_avatar_width", 150);
        m.put("max_avatar_height", 150);
        List<Object> subs = new ArrayList<>();
        for (int i = 0; i < recommended.size() && i < 5; i++) {
            ForumState.Subforum s = recommended.get(i);
            Map<String, Object> sub = new LinkedHashMap<>();
            sub.put("id", s.id);
            sub.put("name", s.name);
            ForumState.Subforum parent = state.subforums.get(s.parentId);
            sub.put("parent_name", parent == null ? "" : parent.name);
            sub.put("sub_only", false);
            subs.add(sub);
        }
        m.put("recommend_subforums", subs);
        return m;
    }

    private static List<ForumState.Subforum> topLevel(ForumState state) {
        List<ForumState.Subforum> top = new ArrayList<>();
        for (ForumState.Subforum s : state.subforums.values()) {
            if ("-1".equals(s.parentId)) {
                top.add(s);
            }
        }
        return top;
    }

    private static boolean isUnder(ForumState state, ForumState.Subforum s, String ancestorId) {
        for (ForumState.Subforum at = state.subforums.get(s.parentId); at != null; at = state.subforums.get(at.parentId)) {
            if (at.id.equals(ancestorId)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> topicJson(ForumState state, ForumState.Topic t) {
        Map<String, Object> m = new LinkedHashMap<>();
        ForumState.User author = state.users.get(t.authorId);
        ForumState.Subforum sub = state.subforums.get(t.forumId);
        ForumState.Post first = null;
        for (ForumState.Post post : state.posts.values()) {
            if (post.topicId.equals(t.id) && (first == null || post.time < first.time)) {
                first = post;
            }
        }
        m.put("type", "topic");
        m.put("id", t.id);
        m.put("title", t.title);
        m.put("fid", String.valueOf(forumId));
        m.put("forum_id", t.forumId);
        m.put("subforum_name", sub == null ? "" : sub.name);
        m.put("author_id", String.valueOf(t.authorId));
        m.put("author", author == null ? "" : author.name);
        m.put("avatar", "");
        m.put("short_content", first == null ? "" : BlogHandler.preview(first.content));
        m.put("timestamp", t.time);
        m.put("post_id", first == null ? "" : first.id);
        m.put("reply_count", Math.max(0, postCount(state, t) - 1));
        return m;
    }

    private Map<String, Object> blogJson(BlogHandler blogs, BlogHandler.Blog b) {
        Map<String, Object> m = blogs.blogJson(b, false);
        m.put("type", "blog");
        m.put("fid", String.valueOf(forumId));
        m.put("forum_name", forumName(stub.getState()));
        m.put("cms_url", stub.getUrl());
        return m;
    }

    private Map<String, Object> userJson(ForumState state, ForumState.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fid", forumId);
        m.put("uid", u.id);
        m.put("forum_username", u.name);
        m.put("forum_name", forumName(state));
        // the person the people service knows the member as (followed by au_id, e.g. "follow all")
        FollowHandler.Person person = stub.people().member(forumId, u.id);
        if (person != null) {
            m.put("au_id", person.id);
            m.put("username", person.name);
        }
        return m;
    }

    private static Map<String, Object> tagJson(ForumState.Subforum s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", Integer.parseInt(s.id));
        m.put("name", s.name);
        m.put("display_name", s.name);
        return m;
    }

    private static int postCount(ForumState state, ForumState.Topic t) {
        int n = 0;
        for (ForumState.Post post : state.posts.values()) {
            if (post.topicId.equals(t.id)) {
                n++;
            }
        }
        return n;
    }

    private static int countPosts(ForumState state, int userId) {
        int n = 0;
        for (ForumState.Post post : state.posts.values()) {
            if (post.authorId == userId) {
                n++;
            }
        }
        return n;
    }

    private static List<Object> list(Object one) {
        List<Object> l = new ArrayList<>();
        l.add(one);
        return l;
    }

    private static boolean contains(String text, String lowerKeyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerKeyword);
    }

}
