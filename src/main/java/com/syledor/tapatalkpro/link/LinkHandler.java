package com.syledor.tapatalkpro.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.LinkWrapper;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.LinkOpener;

/**
 * Links in text: made clickable (a link into the forum opens in the app, others in the browser),
 * and the plain "open this url" / "open this url of that forum".
 */
public class LinkHandler {
    /** In the in-app browser, or the system one when the settings ask for it. */
    public static void openUrl(Context context, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        LinkOpener.openLink(context, url);
    }

    /** Opens a url of a forum in the app when it points at its topic, post, subforum or member. */
    public static void openInForum(Context context, ForumStatus forumStatus, String url, boolean inApp) {
        LinkWrapper link = LinkResolver.read(context, forumStatus == null ? null : forumStatus.tapatalkForum, url, inApp);
        if (link.type == LinkWrapper.TYPE_URL || !(context instanceof Activity)) {
            openUrl(context, url);
            return;
        }
        LinkResolver.open((Activity) context, link);
    }

    /** Makes the urls of text clickable, in color when color != 0. */
    public static Spannable linkify(Spannable text, final Context context, String forumId, int color) {
        Linkify.addLinks(text, Linkify.WEB_URLS);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            final String url = span.getURL();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openInForum(context, null, url, true);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (color != 0) {
                text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    public static void enableLinks(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
