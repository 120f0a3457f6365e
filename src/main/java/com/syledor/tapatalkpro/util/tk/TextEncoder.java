package com.syledor.tapatalkpro.util.tk;

import com.syledor.tapatalkpro.bean.ForumStatus;

/** Prepares typed text for sending to a forum. */
public final class TextEncoder {
    private TextEncoder() {
    }

    /**
     * Characters beyond the basic plane (emoji and the like) become decimal HTML entities
     * ("&#128512;"), which forum databases that store three-byte UTF-8 keep intact. Everything
     * else is sent as typed. Null gives "".
     */
    public static String encode(ForumStatus forumStatus, String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (cp > 0xFFFF) {
                out.append("&#").append(cp).append(';');
            } else {
                out.append((char) cp);
            }
            i += Character.charCount(cp);
        }
        return out.toString();
    }
}
