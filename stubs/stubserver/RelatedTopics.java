package stubserver;

/*
 * Stands in for the maker's "related discussions" service (/api/topic/recommend?fid=&tid=&title=),
 * which can't be had: the other live topics of the same subforum of the branded forum, those
 * sharing the most title words first, at most five. Answered by ServiceHandler as
 * {"result": true, "topics": [{fid, tid, title, forum_name, author, avatar, image, reply_count,
 * timestamp}]}; another forum, or a topic the forum doesn't have, gets no topics.
 */

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RelatedTopics {

    private RelatedTopics() {
    }

    static Map<String, Object> answer(ForumState state, int brandedForumId, String fid, String tid, String title) {
        List<Object> out = new ArrayList<>();
        synchronized (state) {
            ForumState.Topic topic = state.topics.get(tid);
            if (String.valueOf(brandedForumId).equals(fid) && topic != null) {
                final Set<String> words = words(title.isEmpty() ? topic.title : title);
                List<ForumState.Topic> related = new ArrayList<>();
                for (ForumState.Topic t : state.topics.values()) {
                    if (!t.id.equals(tid) && t.forumId.equals(topic.forumId) && !t.deleted && t.approved && !t.announcement) {
                        related.add(t);
                    }
                }
                related.sort((a, b) -> shared(words, b) - shared(words, a) != 0 ? shared(words, b) - shared(words, a)
                        : Long.compare(b.time, a.time));
                ForumState.Subforum sub = state.subforums.get(topic.forumId);
                for (ForumState.Topic t : related.subList(0, Math.min(5, related.size()))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    ForumState.User author = state.users.get(t.authorId);
                    int replies = -1;
                    for (ForumState.Post p : state.posts.values()) {
                        replies += t.id.equals(p.topicId) && !p.deleted ? 1 : 0;
                    }
                    m.put("fid", brandedForumId);
                    m.put("tid", t.id);
                    m.put("title", t.title);
                    m.put("forum_name", sub == null ? "" : sub.name);
                    m.put("author", author == null ? "" : author.name);
                    m.put("avatar", "");
                    m.put("image", "");
                    m.put("reply_count", Math.max(0, replies));
                    m.put("timestamp", t.time);
                    out.add(m);
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", true);
        answer.put("result_text", "");
        answer.put("topics", out);
        return answer;
    }

    private static Set<String> words(String title) {
        return new HashSet<>(Arrays.asList(title.toLowerCase().split("[^a-z0-9]+")));
    }

    private static int shared(Set<String> words, ForumState.Topic t) {
        Set<String> common = words(t.title);
        common.retainAll(words);
        common.remove("");
        return common.size();
    }
}
