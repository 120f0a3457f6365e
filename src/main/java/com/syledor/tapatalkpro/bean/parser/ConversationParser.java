/*
 * Turns the forum's XML-RPC conversation answers into app objects, with only static methods and no
 * shared state. parseConversationList builds a ConversationListBean of Conversation objects
 * through parseConversation. parseConversations builds ConversationCache rows for the local
 * message cache. parseResult reads the outcome of a single action. All of them rely on the lenient
 * converters at the bottom, which accept null and mixed value types.
 */
package com.syledor.tapatalkpro.bean.parser;

import com.syledor.tools.net.ValueConverter;
import com.syledor.tapatalkpro.action.forumpm.ConversationListBean;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.ConversationCache;
import com.syledor.tapatalkpro.net.EngineResponse;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the forum's conversation answers (XML-RPC structs as HashMap, arrays as Object[], text
 * often as byte[]).
 */
public final class ConversationParser {

    private ConversationParser() {
    }

    /**
     * get_conversations: result, counts, can_upload and the list of conversations.
     */
    public static ConversationListBean parseConversationList(HashMap map) {
        // A null map still yields a bean with its defaults, so callers get an object back and
        // never null.
        ConversationListBean bean = new ConversationListBean();
        if (map == null) {
            return bean;
        }
        // A missing result counts as success, the same rule parseResult applies.
        bean.setResult(map.containsKey("result") ? toBoolean(map.get("result")) : true);
        // The fallback key is read only when the first key is absent or null; when neither is
        // present, toInt passes the default 0.
        bean.setConversation_count(toInt(map.get("conversation_count") != null ? map.get("conversation_count")
                : map.get("total_conversation_num")));
        bean.setUnread_count(toInt(map.get("unread_count") != null ? map.get("unread_count")
                : map.get("total_unread_num")));
        bean.setCan_upload(toBoolean(map.get("can_upload")));
        ArrayList<Conversation> list = new ArrayList<Conversation>();
        Object items = map.get("list");
        // A list that is not an array, or entries that are not maps, are skipped silently, so
        // listsize can be smaller than conversation_count.
        if (items instanceof Object[]) {
            for (Object item : (Object[]) items) {
                if (item instanceof HashMap) {
                    list.add(parseConversation((HashMap) item));
                }
            }
        }
        bean.setList(list);
        bean.setListsize(list.size());
        return bean;
    }

    /**
     * The same answer as rows of the local message cache (type 0: the participants' map is kept
     * serialized and the last poster is looked up in it by userKey).
     */
    public static ArrayList<ConversationCache> parseConversations(EngineResponse response, TapatalkForum forum) {
        ArrayList<ConversationCache> rows = new ArrayList<ConversationCache>();
        // Any missing or mistyped input gives an empty list rather than null.
        if (response == null || !(response.getResponse() instanceof HashMap) || forum == null) {
            return rows;
        }
        Object items = ((HashMap) response.getResponse()).get("list");
        if (!(items instanceof Object[])) {
            return rows;
        }
        for (Object item : (Object[]) items) {
            if (!(item instanceof HashMap)) {
                continue;
            }
            HashMap map = (HashMap) item;
            ConversationCache row = new ConversationCache();
            row.setType(0);
            row.setForumId(String.valueOf(forum.getId()));
            row.setThreadId(text(map.get("conv_id")));
            // The title holds the forum's name, while the conversation's own subject goes into
            // subject.
            row.setTitle(forum.getName());
            row.setSubject(text(map.get("conv_subject")));
            row.setSummary(text(map.get("short_content")));
            row.setReplyCount(toInt(map.get("reply_count")));
            row.setCount(toInt(map.get("participant_count")));
            // lastTime returns seconds and Date expects milliseconds; a result of 0 becomes the
            // epoch.
            row.setDate(new Date(lastTime(map) * 1000L));
            row.setFlag(toBoolean(map.get("new_post")));
            row.setUserKey(text(map.get("last_user_id")));
            // userBlob is set only when participants is a map; the serialized copy is a fresh
            // HashMap, and the blob is null if serialization throws.
            if (map.get("participants") instanceof HashMap) {
                row.setUserBlob(serialize(new HashMap((HashMap) map.get("participants"))));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The answer of a conversation action: true when the forum reports success (a missing result
     * counts as success, as the forum only sends it on failure for some actions).
     */
    public static boolean parseResult(HashMap map) {
        return map != null && (!map.containsKey("result") || toBoolean(map.get("result")));
    }

    private static Conversation parseConversation(HashMap map) {
        HashMap<String, Participant> participants = new HashMap<String, Participant>();
        Object users = map.get("participants");
        if (users instanceof Map) {
            Iterator iterator = ((Map) users).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getValue() instanceof Map) {
                    Map user = (Map) entry.getValue();
                    // A participant is keyed by its user_id when one is present, else by the map
                    // key; a repeated id overwrites the earlier entry.
                    String id = user.get("user_id") != null ? text(user.get("user_id")) : String.valueOf(entry.getKey());
                    participants.put(id, new Participant(id, text(user.get("username")), text(user.get("icon_url"))));
                }
            }
        }
        return new Conversation(text(map.get("conv_id")), text(map.get("conv_subject")), toInt(map.get("reply_count")),
                toBoolean(map.get("new_post")), lastTime(map), participants);
    }

    /**
     * A positive timestamp, taken in seconds, wins. A zero or missing one falls back to a
     * last_conv_time Date, so a Date of 5000 ms gives 5. Without either, the result is 0.
     */
    private static long lastTime(HashMap map) {
        if (map.get("timestamp") != null) {
            long seconds = toInt(map.get("timestamp"));
            if (seconds > 0) {
                return seconds;
            }
        }
        Object date = map.get("last_conv_time");
        return date instanceof Date ? ((Date) date).getTime() / 1000L : 0L;
    }

    private static String text(Object value) {
        return value == null ? null : ValueConverter.asString(value);
    }

    private static int toInt(Object value) {
        return ValueConverter.convert(value, 0);
    }

    /**
     * Booleans are used as they are and numbers are true when non-zero. Strings count only as "1"
     * or "true" in any case, so "yes", "0" or null give false.
     */
    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String s = text(value);
        return s != null && ("1".equals(s) || "true".equalsIgnoreCase(s));
    }

    /**
     * Any failure while writing returns null instead of throwing.
     */
    private static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
