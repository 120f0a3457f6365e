/*
 * Turns one post struct, a HashMap of the forum's reply fields, into a PostData. parse copies the
 * plain fields through string and bool, works out the author's role, the timestamps and the like
 * and thank state, collects the attachments, and then hands the content to split. split walks the
 * BBCode with OPEN and asks closing for each block's matching end by counting nested tags of the
 * same name. Text between blocks goes through addText, and users copies each like or thank entry
 * before converting its username.
 */
package com.syledor.tapatalkpro.bean.parser;

import com.syledor.tools.net.ValueConverter;
import android.app.Activity;

import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.util.BBcodeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one post struct of the forum (get_thread, reply_post, save_raw_post) into a PostData, and
 * splits its BBCode into the top-level elements the content views are built from.
 */
public class PostDataParser {
    /** Opening tags of the blocks that get their own view; the text between them becomes "text" elements. */
    private static final Pattern OPEN = Pattern.compile("(?i)\\[(quote|code|spoiler|img|url)([= ][^\\]]*)?\\]");

    public static PostData parse(HashMap map, Activity activity, ForumStatus forumStatus, BBcodeUtil bbcodeUtil) {
        PostData post = new PostData();
        post.postId = string(map.get("post_id"));
        post.topicId = string(map.get("topic_id"));
        post.title = string(map.get("post_title"));
        post.authorName = string(map.get("post_author_name"));
        // A missing display-name key falls back to the login name, but a key that is present with
        // a null value gives null rather than the fallback.
        post.authorDisplayName = map.containsKey("post_author_display_name")
                ? string(map.get("post_author_display_name")) : post.authorName;
        post.setAuthorId(string(map.get("post_author_id")));
        post.setIcon_url(string(map.get("icon_url")));
        post.content = string(map.get("post_content"));
        // The content is defaulted to an empty string because split calls content.matcher at the
        // end of parse and would throw on null.
        if (post.content == null) {
            post.content = "";
        }
        post.isOnline = bool(map.get("is_online"));
        // Approval and report permission default to true only when the key is absent; a present
        // key goes through bool, so 0 or "false" turns them off.
        post.isApprove = !map.containsKey("is_approved") || bool(map.get("is_approved"));
        post.isDeleted = bool(map.get("is_deleted"));
        post.canEdit = bool(map.get("can_edit"));
        post.canDelete = bool(map.get("can_delete"));
        post.canApprove = bool(map.get("can_approve"));
        post.canMove = bool(map.get("can_move"));
        post.canBan = bool(map.get("can_ban"));
        post.isBan = bool(map.get("is_ban"));
        post.canReport = !map.containsKey("can_report") || bool(map.get("can_report"));
        post.canLike = bool(map.get("can_like"));
        post.isLike = bool(map.get("is_liked"));
        post.canThank = bool(map.get("can_thank"));
        post.isThank = bool(map.get("is_thanked"));
        // The role comes from post_author_user_type, or from user_type when that is null, and is
        // matched by prefix: "Administrator" lowercases to "administrator" and gives 2,
        // "moderator" gives 1, anything else 0; with neither key userIdentity keeps its default.
        String userType = string(map.get("post_author_user_type"));
        if (userType == null) {
            userType = string(map.get("user_type"));
        }
        if (userType != null) {
            userType = userType.toLowerCase(Locale.US);
            post.userIdentity = userType.startsWith("admin") ? 2 : (userType.startsWith("mod") ? 1 : 0);
        }
        // timestamp is in seconds and is scaled to ms, e.g. "1500000000" becomes 1500000000000;
        // unparsable text gives 0. Only when timestamp is absent does a Date under post_time
        // supply the ms directly.
        if (map.get("timestamp") != null) {
            try {
                post.timeStamp = Long.parseLong(String.valueOf(map.get("timestamp"))) * 1000L;
            } catch (NumberFormatException e) {
                post.timeStamp = 0;
            }
        } else if (map.get("post_time") instanceof Date) {
            post.timeStamp = ((Date) map.get("post_time")).getTime();
        }
        // replyTime is set whenever post_time is present, whichever branch above set timeStamp,
        // and holds its String.valueOf text.
        if (map.get("post_time") != null) {
            post.replyTime = String.valueOf(map.get("post_time"));
        }
        // edit_time uses the same seconds-to-ms scaling, and the editor name and reason are read
        // only when edit_time exists.
        if (map.get("edit_time") != null) {
            try {
                post.edit_time = Long.parseLong(String.valueOf(map.get("edit_time"))) * 1000L;
            } catch (NumberFormatException e) {
                post.edit_time = 0;
            }
            post.edit_name = string(map.get("editor_name"));
            post.edit_reason = string(map.get("edit_reason"));
        }
        post.getLikeUsers().addAll(users(map.get("likes_info")));
        post.getThanksUsers().addAll(users(map.get("thanks_info")));
        // A true is_liked from the server is kept; otherwise the post counts as liked when the
        // signed-in user's id is among the likers, with both sides compared as strings so 42 and
        // "42" match.
        if (!post.isLike && forumStatus != null) {
            for (Object o : post.getLikeUsers()) {
                HashMap user = (HashMap) o;
                if (String.valueOf(user.get("userid")).equals(String.valueOf(forumStatus.getUserId()))) {
                    post.isLike = true;
                }
            }
        }
        if (!post.isThank && forumStatus != null) {
            for (Object o : post.getThanksUsers()) {
                HashMap user = (HashMap) o;
                if (String.valueOf(user.get("userid")).equals(String.valueOf(forumStatus.getUserId()))) {
                    post.isThank = true;
                }
            }
        }
        // Attachments are read only from an Object[], entries that are not maps are skipped, and
        // each one is marked as viewable in full.
        if (map.get("attachments") instanceof Object[]) {
            for (Object o : (Object[]) map.get("attachments")) {
                if (o instanceof HashMap) {
                    HashMap a = (HashMap) o;
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentId(string(a.get("attachment_id")));
                    attachment.setFileName(string(a.get("filename")));
                    attachment.setUrl(string(a.get("url")));
                    attachment.setCanViewFullImage(true);
                    post.getBottomAttachments().add(attachment);
                }
            }
        }
        // This runs last because it needs the content defaulted above.
        post.posts = split(post.content, forumStatus);
        return post;
    }

    /**
     * Splits BBCode into top-level elements: quote, code, spoiler, img and url blocks (nested
     * blocks of the same kind stay inside their outer block) and the plain text between them.
     */
    static ArrayList<BBcodeUtil.BBElement> split(String content, ForumStatus forumStatus) {
        ArrayList<BBcodeUtil.BBElement> elements = new ArrayList<BBcodeUtil.BBElement>();
        Matcher m = OPEN.matcher(content);
        // last marks where the pending text starts (the end of the last block), and from marks
        // where the next search starts; they differ after an unclosed tag is skipped.
        int last = 0;
        int from = 0;
        // For "a [quote]x[quote]y[/quote][/quote] b" the loop emits text "a", one quote element
        // spanning both quotes, and text "b"; the inner quote stays inside its outer block.
        while (from < content.length() && m.find(from)) {
            String tag = m.group(1).toLowerCase(Locale.US);
            int end = closing(content, tag, m.end());
            // An opening tag with no matching close is not made a block: the search resumes after
            // it, and the tag stays in the text emitted later.
            if (end < 0) {
                from = m.end();
                continue;
            }
            addText(elements, content.substring(last, m.start()), forumStatus);
            BBcodeUtil.BBElement element = new BBcodeUtil.BBElement();
            element.setType(tag);
            // The element's value keeps its own opening and closing tags.
            element.setValue(content.substring(m.start(), end), forumStatus);
            elements.add(element);
            last = end;
            from = end;
        }
        // This is the text after the last block, or the whole content when no block closed.
        addText(elements, content.substring(last), forumStatus);
        return elements;
    }

    /** The index just after the [/tag] that closes the block opened before "from", or -1. */
    private static int closing(String content, String tag, int from) {
        // The pattern matches both [tag...] and [/tag] for this one name, and group 1 is "/" only
        // on a closer. depth starts at 1 for the opener already consumed; after [quote],
        // "[quote]..[/quote]..[/quote]" steps it to 2, 1, 0, and the end of the second closer is
        // returned.
        Matcher m = Pattern.compile("(?i)\\[(/?)" + tag + "(?:[= ][^\\]]*)?\\]").matcher(content);
        int depth = 1;
        int at = from;
        while (m.find(at)) {
            depth += m.group(1).length() == 0 ? 1 : -1;
            if (depth == 0) {
                return m.end();
            }
            at = m.end();
        }
        return -1;
    }

    private static void addText(ArrayList<BBcodeUtil.BBElement> elements, String text, ForumStatus forumStatus) {
        // Whitespace-only runs between blocks make no element, and kept text is stored trimmed.
        if (text.trim().length() == 0) {
            return;
        }
        BBcodeUtil.BBElement element = new BBcodeUtil.BBElement();
        element.setType("text");
        element.setValue(text.trim(), forumStatus);
        elements.add(element);
    }

    /**
     * Only an Object[] gives entries. Each map is copied before a byte[] username is replaced by a
     * String, so the caller's map is left unchanged.
     */
    private static ArrayList<HashMap> users(Object o) {
        ArrayList<HashMap> list = new ArrayList<HashMap>();
        if (o instanceof Object[]) {
            for (Object u : (Object[]) o) {
                if (u instanceof HashMap) {
                    HashMap user = new HashMap((HashMap) u);
                    if (user.get("username") instanceof byte[]) {
                        user.put("username", string(user.get("username")));
                    }
                    list.add(user);
                }
            }
        }
        return list;
    }

    /**
     * null is returned as null rather than being passed to ValueConverter.
     */
    static String string(Object o) {
        return o == null ? null : ValueConverter.asString(o);
    }

    /**
     * A Boolean is used as is; any other value is true only when its text is "1" or "true" in any
     * case, so null, 0 and "yes" give false.
     */
    static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : o != null && ("1".equals(String.valueOf(o)) || "true".equalsIgnoreCase(String.valueOf(o)));
    }
}
