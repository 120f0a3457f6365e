/*
 * Matches a url against the app's forums and then against ordered pattern lists, producing a
 * LinkWrapper that open() or buildIntent() turns into a screen. First, host() strips the scheme, a
 * leading www and trailing slashes from both the link and each forum url. Next, under() decides
 * whether the link lies under a forum's address. Once a forum is found, read() tries the POST,
 * TOPIC, USER and FORUM patterns in that order on the raw url. resolve() and resolveLink() wrap
 * read() in Observables, so the forum list is read only when something subscribes.
 */
package com.syledor.tapatalkpro.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syledor.tapatalkpro.action.LinkWrapper;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;

/**
 * Reads a link: when it points into a forum of the app (a topic, post, subforum or member, in the
 * url forms of the common forum packages), the screen of the app that shows it; else the browser.
 */
public class LinkResolver {
    /**
     * Examples: "showthread.php?t=42", "/threads/some-title.42/" and "index.php?topic=42.0" each
     * give 42.
     */
    private static final Pattern[] TOPIC = {
            Pattern.compile("[?&;](?:t|topic|threadid)=(\\d+)"),
            Pattern.compile("/threads/(?:[^/]*\\.)?(\\d+)/?"),
            Pattern.compile("[?&;]topic=(\\d+)(?:\\.\\d+)?")};
    /**
     * Examples: "?p=7", "/posts/7/", and "#msg7" or ".msg7" each give 7.
     */
    private static final Pattern[] POST = {
            Pattern.compile("[?&;](?:p|postid)=(\\d+)"),
            Pattern.compile("/posts/(\\d+)/?"),
            Pattern.compile("[#.]msg(\\d+)")};
    /**
     * Examples: "forumdisplay.php?f=3", "viewforum.php?sid=x&f=3", "/forums/news.3/" and "board=3"
     * each give 3.
     */
    private static final Pattern[] FORUM = {
            Pattern.compile("(?:forumdisplay|viewforum)\\.php\\?(?:.*&)?f=(\\d+)"),
            Pattern.compile("/forums/(?:[^/]*\\.)?(\\d+)/?"),
            Pattern.compile("[?&;]board=(\\d+)")};
    /**
     * Examples: "member.php?u=4", "memberlist.php?mode=viewprofile&u=4", "/members/name.4/" and
     * "action=profile;u=4" each give 4.
     */
    private static final Pattern[] USER = {
            Pattern.compile("(?:member|memberlist)\\.php\\?(?:.*&)?u=(\\d+)"),
            Pattern.compile("/members/(?:[^/]*\\.)?(\\d+)/?"),
            Pattern.compile("action=profile;u=(\\d+)")};

    /**
     * Returns the first capture group of the first pattern that matches anywhere in url, or null
     * when none matches.
     */
    private static String find(Pattern[] patterns, String url) {
        for (Pattern p : patterns) {
            Matcher m = p.matcher(url);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    private static String host(String url) {
        if (url == null) {
            return "";
        }
        String s = url.replaceFirst("(?i)^https?://", "").replaceFirst("(?i)^www\\.", "");
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s.toLowerCase();
    }

    /** True when bare starts with h and the match ends at a host or path boundary. */
    private static boolean under(String bare, String h) {
        // Example: "example.com/forum2" is not under "example.com/forum" because the next
        // character is '2', while "example.com/forum/showthread.php" is; ':' lets a port follow
        // the host.
        if (!bare.startsWith(h)) {
            return false;
        }
        if (bare.length() == h.length()) {
            return true;
        }
        char c = bare.charAt(h.length());
        return c == '/' || c == '?' || c == '#' || c == ':';
    }

    /** Reads url against the given forum; null forum: the app's forums are searched for the host. */
    static LinkWrapper read(Context context, TapatalkForum forum, String url, boolean inApp) {
        LinkWrapper link = new LinkWrapper();
        link.url = url;
        link.inApp = inApp;
        if (url == null) {
            return link;
        }
        String bare = host(url);
        if (forum == null) {
            // Forums are tried in list order, and the first match wins, even when another forum's
            // address is longer and more specific.
            ArrayList<TapatalkForum> forums = new ForumLoader().getAllForums(context);
            if (forums != null) {
                for (TapatalkForum f : forums) {
                    String h = host(f.getUrl());
                    if (h.length() > 0 && under(bare, h)) {
                        forum = f;
                        break;
                    }
                }
            }
        }
        if (forum == null && context instanceof BaseForumActivity) {
            // the forum of the screen the link sits in, followed or not (the branded build's own forum)
            TapatalkForum current = ((BaseForumActivity) context).getCurrentForum();
            String h = current == null ? "" : host(current.getUrl());
            if (h.length() > 0 && under(bare, h)) {
                forum = current;
            }
        }
        // With no forum found, only url and inApp are set and the type keeps its default value.
        if (forum == null) {
            return link;
        }
        link.tapatalkForumId = forum.getId();
        // Posts are tested first, so "showthread.php?t=5&p=9" becomes post 9 and still carries
        // topic 5.
        if ((link.postId = find(POST, url)) != null) {
            link.type = LinkWrapper.TYPE_POST;
            link.topicId = find(TOPIC, url);
        } else if ((link.topicId = find(TOPIC, url)) != null) {
            link.type = LinkWrapper.TYPE_TOPIC;
        } else if ((link.userId = find(USER, url)) != null) {
            link.type = LinkWrapper.TYPE_USER;
        } else if ((link.subforumId = find(FORUM, url)) != null) {
            link.type = LinkWrapper.TYPE_FORUM;
        }
        return link;
    }

    public static Observable<LinkWrapper> resolve(final Activity activity, final String url, final boolean inApp) {
        // Nothing runs until subscription, so the subscriber's scheduler decides which thread
        // reads the forum list.
        return Observable.fromCallable(new Callable<LinkWrapper>() {
            @Override
            public LinkWrapper call() {
                return read(activity, null, url, inApp);
            }
        });
    }

    /** For a link the app was started with: the Intent of the screen that shows it. */
    public static Observable<Object> resolveLink(final Activity activity, final String url, final boolean inApp) {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                return buildIntent(activity, read(activity, null, url, inApp));
            }
        });
    }

    /** The screen for a link; an outside link: a browser intent. */
    static Intent buildIntent(Context context, LinkWrapper link) {
        Intent intent;
        // A user link falls to the default branch here and gets a browser intent, so open() routes
        // user links to the profile before it calls this method.
        switch (link.type) {
            case LinkWrapper.TYPE_TOPIC:
            case LinkWrapper.TYPE_POST:
                intent = new Intent(context, ThreadActivity.class);
                intent.putExtra("tapatalk_forum_id", link.tapatalkForumId);
                if (link.topicId != null) {
                    intent.putExtra("topic_id", link.topicId);
                }
                if (link.postId != null) {
                    intent.putExtra("post_id", link.postId);
                }
                return intent;
            case LinkWrapper.TYPE_FORUM:
                intent = new Intent(context, SubForumActivity.class);
                intent.putExtra("tapatalk_forum_id", link.tapatalkForumId);
                // The stored forum and the cached subforum are added only when they are found;
                // subforum_id is always added.
                TapatalkForum forum = new ForumLoader().getForumById(context, link.tapatalkForumId.intValue());
                if (forum != null) {
                    intent.putExtra("tapatalkforum", forum);
                }
                Subforum subforum = SubforumCache2.getInstance().getSubforum(String.valueOf(link.tapatalkForumId), link.subforumId);
                if (subforum != null) {
                    intent.putExtra("subforum", subforum);
                }
                intent.putExtra("subforum_id", link.subforumId);
                return intent;
            default:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
        }
    }

    /** Opens what a resolved link points at. */
    public static void open(Activity activity, LinkWrapper link) {
        if (link == null) {
            return;
        }
        // Member links open the forum profile by id, and an absent user name is sent as an empty
        // string.
        if (link.type == LinkWrapper.TYPE_USER) {
            new OpenForumProfileBuilder(activity, link.tapatalkForumId).setUserId(link.userId)
                    .setUserName(link.userName == null ? "" : link.userName).open();
            return;
        }
        if (link.type == LinkWrapper.TYPE_URL) {
            LinkHandler.openUrl(activity, link.url);
            return;
        }
        activity.startActivity(buildIntent(activity, link));
    }
}
