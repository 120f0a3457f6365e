package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BBCode of forum posts. The static parsers turn short texts (card previews, chat lines, message
 * previews) into the small HTML that Html.fromHtml shows, with emoji codes "[emojiN]" as
 * &lt;img src='emojiN.png'/&gt; for EmojiImageGetter. BBElement is one block of a post
 * (text, quote, code, spoiler, img, url) as the post content views show it.
 */
public final class BBcodeUtil {
    /** An emoji code: "[emoji12]". */
    static final Pattern EMOJI = Pattern.compile("(?i)\\[emoji(\\d{1,4})\\]");
    private static final Pattern URL_WITH_TEXT = Pattern.compile("(?is)\\[url=([^\\]]*)\\](.*?)\\[/url\\]");
    private static final Pattern URL_PLAIN = Pattern.compile("(?is)\\[url\\](.*?)\\[/url\\]");
    private static final Pattern IMG = Pattern.compile("(?is)\\[(img|attach)(?:=[^\\]]*)?\\](.*?)\\[/\\1\\]");
    private static final Pattern COLOR = Pattern.compile("(?is)\\[color=(#?[a-z0-9]+)\\](.*?)\\[/color\\]");
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?i)(?:youtube\\.com/(?:watch\\?(?:[^\\s\\[\\]]*&(?:amp;)?)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})");
    /** The tags that are dropped (keeping their text) once the known ones are converted. */
    private static final String ANY_TAG = "(?i)\\[/?(?:b|i|u|s|strike|color|size|font|quote|code|spoiler|url|img|left|center|right"
            + "|indent|list|li|\\*|email|youtube|video|media|attach|hide|sub|sup|highlight|align|php|html)(?:[= ][^\\]]*)?\\]";
    private static final Pattern URL_BLOCK = Pattern.compile("(?is)\\[url(?:=([^\\]]*))?\\](.*?)\\[/url\\]");
    /** A whole element: [tag], [tag=attr] or [tag attrs], its content and the closing tag. */
    private static final Pattern ELEMENT = Pattern.compile("(?is)^\\s*\\[([a-z]+)([= ][^\\]]*)?\\](.*)\\[/\\1\\]\\s*$");

    /**
     * Short text to HTML: the text is HTML-escaped, line breaks become &lt;br/&gt;, emoji codes
     * become images, [b] [i] [u] [s] [color] and [url] become their HTML, pictures ([img], and
     * [attach]: shown under the post) are left out and other tags ([size], [font], [quote], ...)
     * are dropped, keeping their text.
     * Relative links are made absolute against the forum's address.
     */
    public static String parseAllShortContentEmoji(String text, ForumStatus forumStatus) {
        return toHtml(text, forumStatus == null ? null : forumStatus.getUrl());
    }

    /** The same conversion for the title and preview of a feed card. */
    public static String parseEmojiForFeed(String text, Topic topic) {
        return toHtml(text, null);
    }

    /** The same conversion for a chat line. */
    public static String parseAllEmojiForChat(String text) {
        return toHtml(text, null);
    }

    /**
     * Plain text for a notification, which can't show pictures: emoji codes are removed and
     * every other tag is dropped keeping its text; spaces left double are made single.
     */
    public static String parseAllEmoji(String text) {
        if (text == null) {
            return null;
        }
        String s = EMOJI.matcher(text).replaceAll("");
        s = IMG.matcher(s).replaceAll("");
        s = s.replaceAll(ANY_TAG, "");
        return s.replaceAll("[ \\t]{2,}", " ").trim();
    }

    /**
     * A YouTube link in [url] BBCode becomes the video's thumbnail picture,
     * "[IMG]http://img.youtube.com/vi/ID/0.jpg[/IMG]". Other text is left as it is.
     */
    public static String dealWithYoutubeBBCode(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = URL_BLOCK.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String link = m.group(1) != null ? m.group(1) : m.group(2);
            String id = youtubeId(link);
            String replacement = id == null ? m.group(0) : "[IMG]http://img.youtube.com/vi/" + id + "/0.jpg[/IMG]";
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The 11 character id of a YouTube watch, embed or short link; null for other links. */
    static String youtubeId(String link) {
        if (link == null) {
            return null;
        }
        Matcher m = YOUTUBE_ID.matcher(link.trim());
        return m.find() ? m.group(1) : null;
    }

    private static String toHtml(String text, String baseUrl) {
        if (text == null) {
            return "";
        }
        String s = escapeHtml(text);
        s = IMG.matcher(s).replaceAll("");
        s = replaceLinks(s, baseUrl);
        s = s.replaceAll("(?is)\\[b\\](.*?)\\[/b\\]", "<b>$1</b>");
        s = s.replaceAll("(?is)\\[i\\](.*?)\\[/i\\]", "<i>$1</i>");
        s = s.replaceAll("(?is)\\[u\\](.*?)\\[/u\\]", "<u>$1</u>");
        s = s.replaceAll("(?is)\\[(s|strike)\\](.*?)\\[/\\1\\]", "<strike>$2</strike>");
        s = COLOR.matcher(s).replaceAll("<font color=\"$1\">$2</font>");
        s = EMOJI.matcher(s).replaceAll("<img src='emoji$1.png'/>");
        // Whatever BBCode is left is dropped; the text inside stays.
        s = s.replaceAll(ANY_TAG, "");
        s = s.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "<br/>");
        return s;
    }

    private static String replaceLinks(String s, String baseUrl) {
        StringBuffer out = new StringBuffer();
        Matcher m = URL_WITH_TEXT.matcher(s);
        while (m.find()) {
            String href = absolute(unquote(m.group(1)), baseUrl);
            String label = m.group(2).length() == 0 ? href : m.group(2);
            m.appendReplacement(out, Matcher.quoteReplacement("<a href=\"" + href + "\">" + label + "</a>"));
        }
        m.appendTail(out);
        String withText = out.toString();
        out = new StringBuffer();
        m = URL_PLAIN.matcher(withText);
        while (m.find()) {
            String href = absolute(m.group(1).trim(), baseUrl);
            m.appendReplacement(out, Matcher.quoteReplacement("<a href=\"" + href + "\">" + m.group(1).trim() + "</a>"));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String unquote(String value) {
        String v = value.trim();
        if (v.length() >= 2 && (v.startsWith("\"") && v.endsWith("\"") || v.startsWith("'") && v.endsWith("'"))) {
            return v.substring(1, v.length() - 1);
        }
        if (v.length() >= 12 && v.startsWith("&quot;") && v.endsWith("&quot;")) {
            return v.substring(6, v.length() - 6);
        }
        return v;
    }

    /** A link without scheme is taken relative to the forum's address when there is one. */
    static String absolute(String link, String baseUrl) {
        if (link == null || link.matches("(?i)^[a-z][a-z0-9+.-]*:.*") || link.startsWith("//") || StringUtils.isEmpty(baseUrl)) {
            return link;
        }
        String base = baseUrl.trim();
        if (link.startsWith("/")) {
            String root = StringUtils.getBaseUrl(base);
            return root.length() == 0 ? link : root + link.substring(1);
        }
        return base.endsWith("/") ? base + link : base + "/" + link;
    }

    private static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * One block of a post. Its type is "text", "quote", "code", "spoiler", "img", "url" or
     * "IMAGELINK" (a picture that links to its page, like a video thumbnail). setValue takes a
     * plain value or a whole BBCode element; from an element it takes the type (when none is
     * set yet), the value (the address for img and url, the inner text for the others) and the
     * description (the text of a link; the attributes of a quote such as name="Bob" uid=5
     * post=12).
     */
    public static final class BBElement implements Serializable {
        private static final long serialVersionUID = 1L;

        private String type;
        private String value;
        private String description;
        private String youtubeThumbnail;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isQuote() {
            return "quote".equalsIgnoreCase(type);
        }

        public String getYoutubeThumbnail() {
            return youtubeThumbnail;
        }

        public void setYoutubeThumbnail(String youtubeThumbnail) {
            this.youtubeThumbnail = youtubeThumbnail;
        }

        /** Relative addresses are made absolute against the forum's address. */
        public void setValue(String value, ForumStatus forumStatus) {
            String base = forumStatus == null ? null : forumStatus.getUrl();
            Matcher m = value == null ? null : ELEMENT.matcher(value);
            if (m == null || !m.matches() || !closesOnlyAtEnd(m.group(3), m.group(1))) {
                this.value = isLink() && value != null ? absolute(value.trim(), base) : value;
                return;
            }
            String tag = m.group(1).toLowerCase(Locale.US);
            String attribute = m.group(2) == null ? null : m.group(2).replaceFirst("^[= ]", "").trim();
            String inner = m.group(3);
            if (type == null) {
                type = tag;
            }
            if ("url".equals(tag)) {
                String href = attribute == null || attribute.length() == 0 ? inner.trim() : unquote(attribute);
                this.value = absolute(href, base);
                this.description = attribute == null || attribute.length() == 0 ? null : inner;
            } else if ("img".equals(tag)) {
                this.value = absolute(inner.trim(), base);
            } else {
                this.value = inner;
                if (attribute != null && attribute.length() > 0) {
                    // [quote=Bob] names only the author; it reads as name=Bob.
                    this.description = "quote".equals(tag) && attribute.indexOf('=') < 0 ? "name=" + attribute : attribute;
                }
            }
        }

        private boolean isLink() {
            return "url".equalsIgnoreCase(type) || "img".equalsIgnoreCase(type) || "IMAGELINK".equalsIgnoreCase(type);
        }

        /** False when the inner text closes the outer tag before the end (two elements, not one). */
        private static boolean closesOnlyAtEnd(String inner, String tag) {
            Matcher t = Pattern.compile("(?i)\\[(/?)" + Pattern.quote(tag) + "(?=[\\]= ])").matcher(inner);
            int depth = 0;
            while (t.find()) {
                depth += t.group(1).length() == 0 ? 1 : -1;
                if (depth < 0) {
                    return false;
                }
            }
            return true;
        }
    }
}
