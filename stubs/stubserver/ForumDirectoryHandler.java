package stubserver;

/*
 * Stands in for two of the maker's directory web services about one forum, which can't be had:
 *  - /api/forum/recommend_subforums?fid=&page=: the subforums worth following, the ones that take
 *    topics with the most topics first (20 a page): {"result", "subforums": [{"sfid", "name",
 *    "parent_name", "sub_only", "subscribed"}]};
 *  - /api/forum/related?fid=&page=&since=: forums related to the forum. The directory of this
 *    stand-in holds only the forum stand-in itself, so the list is empty: {"result", "forums": [],
 *    "has_more": false}.
 * Registered by StubServer on /api/forum/.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForumDirectoryHandler implements HttpHandler {
    private static final int PER_PAGE = 20;

    private final StubServer stub;

    public ForumDirectoryHandler(StubServer stub) {
        this.stub = stub;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = ServiceHandler.parseForm(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", Boolean.TRUE);
            int code = 200;
            if (path.endsWith("/recommend_subforums")) {
                int page = 0;
                try {
                    page = Math.max(0, Integer.parseInt(p.getOrDefault("page", "0")));
                } catch (NumberFormatException e) {
                    page = 0;
                }
                answer.put("subforums", recommended(stub.getState(), page));
            } else if (path.endsWith("/related")) {
                answer.put("forums", new ArrayList<>());
                answer.put("has_more", Boolean.FALSE);
            } else {
                code = 404;
                answer.put("result", Boolean.FALSE);
                answer.put("result_text", "no such service: " + path);
            }
            byte[] bytes = ServiceHandler.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** Page (from 0) of the subforums that take topics, the busiest first. */
    static List<Object> recommended(ForumState state, int page) {
        synchronized (state) {
            final Map<String, Integer> topics = new LinkedHashMap<>();
            List<ForumState.Subforum> open = new ArrayList<>();
            for (ForumState.Subforum s : state.subforums.values()) {
                boolean category = false;
                for (ForumState.Subforum c : state.subforums.values()) {
                    category |= s.id.equals(c.parentId);
                }
                if (!category) {
                    open.add(s);
                    topics.put(s.id, 0);
                }
            }
            for (ForumState.Topic t : state.topics.values()) {
                if (topics.containsKey(t.forumId) && !t.deleted) {
                    topics.put(t.forumId, topics.get(t.forumId) + 1);
                }
            }
            open.sort((a, b) -> topics.get(b.id) - topics.get(a.id));
            List<Object> out = new ArrayList<>();
            for (int i = page * PER_PAGE; i < open.size() && i < (page + 1) * PER_PAGE; i++) {
                ForumState.Subforum s = open.get(i);
                ForumState.Subforum parent = state.subforums.get(s.parentId);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sfid", s.id);
                m.put("name", s.name);
                m.put("parent_name", parent == null ? "" : parent.name);
                m.put("sub_only", Boolean.FALSE);
                m.put("subscribed", Boolean.FALSE);
                out.add(m);
            }
            return out;
        }
    }
}
