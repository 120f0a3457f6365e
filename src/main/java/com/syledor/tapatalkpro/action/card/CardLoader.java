/*
 * Turns the links that posts still need parsed into link preview cards. loadCards gathers the
 * distinct http(s) links and hands them to one background thread shared by every CardLoader. That
 * thread runs fetchCard on each link in turn; fetchCard downloads the start of an HTML page, and
 * parseCard reads the page's meta tags and title into a UniversalCardInfo. The finished map from
 * link to card is posted back to the main looper in one piece, once every link has been tried.
 */
package com.syledor.tapatalkpro.action.card;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.syledor.tapatalkpro.bean.PostContentHost;
import com.syledor.tapatalkpro.bean.TopicPreviewInfoBean;
import com.syledor.tapatalkpro.bean.UniversalCardInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Link preview cards for the links of posts: each link the posts still need parsed is fetched
 * (off the main thread) and its page's title, description and image (the "og:" meta tags, else
 * the &lt;title&gt; and the "description" meta tag) become a card, its "image url" being the
 * site's name as the card shows it. Pages that are not HTML or
 * can't be read get no card. The cards come back on the main thread, keyed by link.
 */
public class CardLoader {
    private static final int MAX_LINKS = 20;
    /**
     * Pages are cut near 262144 bytes, so only meta tags and a title that appear within that first
     * part of the page are found.
     */
    private static final int MAX_BYTES = 256 * 1024;
    private static final int TIMEOUT_MS = 10000;
    /**
     * A single static worker serves every instance, so card fetches from all screens run one after
     * another, never in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    private static final Pattern META = Pattern.compile("(?is)<meta\\s+[^>]*>");
    /**
     * Matches name="value" or name='value'; group 3 holds a double-quoted value and group 4 a
     * single-quoted one, and unquoted values are not matched.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("(?is)([a-z:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    private final Activity activity;

    public CardLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadCards(List<? extends PostContentHost> hosts, final ConversationCardCallback callback) {
        final Set<String> links = new LinkedHashSet<>();
        if (hosts != null) {
            for (PostContentHost host : hosts) {
                if (host != null && host.getNeedParsingLinkList() != null) {
                    for (String link : host.getNeedParsingLinkList()) {
                        if (link != null && link.matches("(?i)https?://.+") && links.size() < MAX_LINKS) {
                            links.add(link);
                        }
                    }
                }
            }
        }
        // With no links the callback gets null at once on the caller's thread. Links that all fail
        // instead give an empty map later.
        if (links.isEmpty()) {
            if (callback != null) {
                callback.onCardsLoaded(null);
            }
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, UniversalCardInfo> cards = new HashMap<>();
                // A link whose fetchCard returns null is left out of the map rather than mapped to
                // null.
                for (String link : new ArrayList<>(links)) {
                    UniversalCardInfo card = fetchCard(link);
                    if (card != null) {
                        cards.put(link, card);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is finishing by the time the worker is done, the cards
                        // are dropped.
                        if (callback != null && (activity == null || !activity.isFinishing())) {
                            callback.onCardsLoaded(cards);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null on an HTTP status of 400 or above, on a content type without "html", or on any
     * exception. The connection is disconnected in every case.
     */
    static UniversalCardInfo fetchCard(String link) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            String type = connection.getContentType();
            if (type == null || !type.toLowerCase().contains("html")) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // The loop reads whole chunks until at least MAX_BYTES are held, so the body it keeps
            // can pass the cap by at most 4095 bytes.
            while (out.size() < MAX_BYTES && (n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the page declares.
            return parseCard(link, out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * For a key the first meta tag wins. For example, <meta property="og:title" content="A &amp;
     * B"> stores og:title as "A & B", with entities decoded by Html.fromHtml. When the tag has
     * both property and name, the later of the two is used as the key.
     */
    static UniversalCardInfo parseCard(String link, String html) {
        HashMap<String, String> meta = new HashMap<>();
        Matcher tag = META.matcher(html);
        while (tag.find()) {
            String key = null;
            String content = null;
            Matcher attribute = ATTRIBUTE.matcher(tag.group());
            while (attribute.find()) {
                String name = attribute.group(1).toLowerCase();
                String value = attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                if ("property".equals(name) || "name".equals(name)) {
                    key = value.toLowerCase();
                } else if ("content".equals(name)) {
                    content = value;
                }
            }
            if (key != null && content != null && !meta.containsKey(key)) {
                meta.put(key, Html.fromHtml(content).toString().trim());
            }
        }
        String title = meta.get("og:title");
        if (title == null) {
            Matcher m = TITLE.matcher(html);
            title = m.find() ? Html.fromHtml(m.group(1)).toString().trim() : null;
        }
        // Without og:title the first <title> element is used; if neither gives a non-empty title,
        // the page gets no card.
        if (title == null || title.length() == 0) {
            return null;
        }
        // og:description is preferred over description; with neither, content and summary are set
        // to empty strings.
        String description = meta.containsKey("og:description") ? meta.get("og:description") : meta.get("description");
        String image = meta.get("og:image");
        UniversalCardInfo card = new UniversalCardInfo(link, "link");
        card.setLink(link);
        card.setTitle(title);
        card.setDescription(title);
        card.setContent(description == null ? "" : description);
        card.setSummary(description == null ? "" : description);
        String site = meta.get("og:site_name");
        try {
            card.setImageUrl(site != null ? site : new URL(link).getHost());
        } catch (Exception ignored) {
            // the link was fetched, so it parses
        }
        if (image != null && image.length() > 0) {
            try {
                // A relative image address is resolved against the page's link, so "/img/a.png"
                // becomes an absolute URL on the page's own host.
                String absolute = new URL(new URL(link), image).toString();
                JSONObject preview = new JSONObject();
                preview.put("type", "image");
                preview.put("url", absolute);
                card.setPreview(new TopicPreviewInfoBean(preview));
            } catch (Exception ignored) {
                // an unreadable image address leaves the card without a picture
            }
        }
        return card;
    }
}
