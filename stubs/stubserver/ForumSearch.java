package stubserver;

/*
 * Stands in for the forum's own search (the XML-RPC method "search" of the forum's plug-in): one
 * struct of conditions - keywords (base64), searchuser (base64, the poster's name), forumid (a
 * subforum, its children included), threadid (one topic), titleonly, showposts, page, perpage -
 * answered from ForumState with {result, total_topic_num, topics} or, for showposts,
 * {result, total_post_num, posts}, newest first. ForumApi hands the call here.
 */

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.ForumState.bytes;
import static stubserver.ForumState.date;
import static stubserver.ForumState.fail;
import static stubserver.ForumState.ok;
import static stubserver.ForumState.text;

final class ForumSearch {
    private ForumSearch() {
    }

    static HashMap<String, Object> search(ForumState state, Object[] p) {
        Map<?, ?> c = p.length > 0 && p[0] instanceof Map ? (Map<?, ?>) p[0] : new HashMap<>();
        String keywords = text(c.get("keywords")).trim().toLowerCase(Locale.ROOT);
        String user = text(c.get("searchuser")).trim();
        String forumId = text(c.get("forumid")).trim();
        String threadId = text(c.get("threadid")).trim();
        boolean titleOnly = number(c.get("titleonly"), 0) == 1;
        boolean showPosts = number(c.get("showposts"), 0) == 1;
        int page = Math.max(1, number(c.get("page"), 1));
        int perPage = Math.max(1, number(c.get("perpage"), 20));
        Object[] min = state.config.get("min_search_length");
        int minLength = min == null ? 0 : Integer.parseInt(String.valueOf(min[0]));
        if (keywords.length() < minLength && user.isEmpty()) {
            return fail("Search words must be at least " + minLength + " characters long.");
        }
        ForumState.User poster = user.isEmpty() ? null : state.userByName(user);
        if (!user.isEmpty() && poster == null) {
            return fail("No user named " + user + ".");
        }
        List<HashMap<String, Object>> found = new ArrayList<>();
        List<ForumState.Topic> topics = new ArrayList<>(state.topics.values());
        topics.sort((x, y) -> Long.compare(y.time, x.time));
        for (ForumState.Topic t : topics) {
            if (!threadId.isEmpty() && !threadId.equals(t.id)) {
                continue;
            }
            if (!forumId.isEmpty() && !inForum(state, t.forumId, forumId)) {
                continue;
            }
            List<ForumState.Post> posts = posts(state, t);
            if (showPosts) {
                for (ForumState.Post post : posts) {
                    boolean hit = keywords.isEmpty() || contains(t.title, keywords) || (!titleOnly && contains(post.content, keywords));
                    if (hit && (poster == null || post.authorId == poster.id)) {
                        found.add(postEntry(state, t, post));
                    }
                }
            } else {
                boolean hit = keywords.isEmpty() || contains(t.title, keywords);
                for (ForumState.Post post : posts) {
                    hit |= !titleOnly && contains(post.content, keywords);
                }
                if (hit && (poster == null || t.authorId == poster.id)) {
                    found.add(topicEntry(state, t, posts));
                }
            }
        }
        if (showPosts) {
            found.sort((x, y) -> ((java.util.Date) y.get("post_time")).compareTo((java.util.Date) x.get("post_time")));
        }
        List<Object> pageItems = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < found.size() && i < page * perPage; i++) {
            pageItems.add(found.get(i));
        }
        HashMap<String, Object> answer = ok();
        answer.put(showPosts ? "total_post_num" : "total_topic_num", found.size());
        answer.put(showPosts ? "posts" : "topics", pageItems.toArray());
        return answer;
    }

    private static List<ForumState.Post> posts(ForumState state, ForumState.Topic t) {
        List<ForumState.Post> posts = new ArrayList<>();
        for (ForumState.Post post : state.posts.values()) {
            if (post.topicId.equals(t.id)) {
                posts.add(post);
            }
        }
        posts.sort((x, y) -> Long.compare(x.time, y.time));
        return posts;
    }

    private static boolean inForum(ForumState state, String subforumId, String wanted) {
        for (ForumState.Subforum s = state.subforums.get(subforumId); s != null; s = state.subforums.get(s.parentId)) {
            if (s.id.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static HashMap<String, Object> topicEntry(ForumState state, ForumState.Topic t, List<ForumState.Post> posts) {
        HashMap<String, Object> m = new HashMap<>();
        ForumState.Subforum sub = state.subforums.get(t.forumId);
        ForumState.User author = state.users.get(t.authorId);
        m.put("forum_id", t.forumId);
        m.put("forum_name", bytes(sub == null ? "" : sub.name));
        m.put("topic_id", t.id);
        m.put("topic_title", bytes(t.title));
        m.put("topic_author_id", String.valueOf(t.authorId));
        m.put("topic_author_name", bytes(author == null ? "" : author.name));
        m.put("post_author_name", bytes(author == null ? "" : author.name));
        m.put("short_content", bytes(posts.isEmpty() ? "" : BlogHandler.preview(posts.get(0).content)));
        m.put("post_time", date(t.time));
        m.put("last_reply_time", date(posts.isEmpty() ? t.time : posts.get(posts.size() - 1).time));
        m.put("reply_number", Math.max(0, posts.size() - 1));
        m.put("icon_url", "");
        return m;
    }

    private static HashMap<String, Object> postEntry(ForumState state, ForumState.Topic t, ForumState.Post post) {
        HashMap<String, Object> m = new HashMap<>();
        ForumState.Subforum sub = state.subforums.get(t.forumId);
        ForumState.User author = state.users.get(post.authorId);
        m.put("forum_id", t.forumId);
        m.put("forum_name", bytes(sub == null ? "" : sub.name));
        m.put("topic_id", t.id);
        m.put("topic_title", bytes(t.title));
        m.put("post_id", post.id);
        m.put("post_title", bytes(t.title));
        m.put("post_author_id", String.valueOf(post.authorId));
        m.put("post_author_name", bytes(author == null ? "" : author.name));
        m.put("short_content", bytes(BlogHandler.preview(post.content)));
        m.put("post_time", date(post.time));
        m.put("icon_url", "");
        return m;
    }

    private static boolean contains(String text, String lowerKeywords) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerKeywords);
    }

    private static int number(Object o, int otherwise) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(text(o).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
