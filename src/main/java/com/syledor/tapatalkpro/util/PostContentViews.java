/*
 * Builds the views for quotes, spoilers and code blocks inside a post and wires each one to the
 * small listener classes in this package. Quote and code blocks sit in a
 * TKCollapsingableLinearLayout: a collapse listener shows or hides the see-more control as the
 * state changes, and a click on see-more calls disableCollapsing. buildQuoteView parses the quoted
 * name, user id and post id out of the BB element's description, while the two quote-with-views
 * methods fill the collapsing area with caller-supplied views and route the icon to a
 * QuoteEditListener.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostContentHost;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static view factory for post content elements.
 */
public final class PostContentViews {

    /**
     * Returns a detached quote view that the caller must add to a parent. With noLimit the block
     * never collapses, and isHideHead turns the header off even when a name or post id is present.
     */
    public static View buildQuoteView(Activity activity,
                                      ForumStatus forumStatus,
                                      @NonNull BBcodeUtil.BBElement bbElement,
                                      boolean noLimit,
                                      boolean isHideHead,
                                      PostContentHost host) {
        String text = bbElement.getDescription();
        // The content layout is only the parent for inflation and attachToRoot is false, so the
        // quote is not added to it here; its layout params are replaced right after.
        LinearLayout quotelayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.quotelayout,
                host.getContentLayout(), false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = activity.getResources().getDimensionPixelOffset(R.dimen.top_margin_in_post);
        quotelayout.setLayoutParams(params);
        final View head = quotelayout.findViewById(R.id.header);
        View icon = quotelayout.findViewById(R.id.view_ori_post_icon);
        TextView userName = (TextView) quotelayout.findViewById(R.id.quote_username);
        final View seeMore = quotelayout.findViewById(R.id.see_more);
        final TKCollapsingableLinearLayout collapsingLayout = (TKCollapsingableLinearLayout) quotelayout.findViewById(R.id.quote_bg2);
        // noLimit uses the same bottom padding, top_margin_in_post, that QuoteCollapseListener
        // sets when a quote stops collapsing, so an unlimited quote is spaced like an expanded
        // one.
        if (noLimit) {
            seeMore.setVisibility(View.GONE);
            collapsingLayout.setPadding(collapsingLayout.getPaddingLeft(),
                    collapsingLayout.getPaddingTop(),
                    collapsingLayout.getPaddingRight(),
                    activity.getResources().getDimensionPixelOffset(R.dimen.top_margin_in_post));
        } else {
            // The collapse listener is registered before enableCollapsing so it is in place for
            // any change that call reports.
            collapsingLayout.setOnCollapsingListener(new QuoteCollapseListener(seeMore, collapsingLayout, activity));
            seeMore.setOnClickListener(new QuoteCollapseClickListener(collapsingLayout));

            collapsingLayout.enableCollapsing();
        }

        String userNameStr;
        String userIdStr;
        String postIdStr;
        // Each pattern captures from its key to the end of the text, and stripQuotes cuts that
        // down. Example: for name="Some User" uid=5 post=77, the name capture "Some User" uid=5
        // post=77 yields Some User, the uid capture 5 post=77 yields 5, and post yields 77.
        if (StringUtils.notEmpty(text)) {
            userNameStr = stripQuotes(findLastGroupMatch("name=([\\s\\S]+)", text));
            userIdStr = stripQuotes(findLastGroupMatch("uid=([\\s\\S]+)", text));
            postIdStr = stripQuotes(findLastGroupMatch("post=([\\s\\S]+)", text));
        } else {
            userNameStr = "";
            userIdStr = "";
            postIdStr = "";
        }

        // The header is hidden when there is neither a name nor a post id, because both the name
        // and the icon below would then be hidden, or whenever isHideHead is set.
        if ((StringUtils.isEmpty(userNameStr) && StringUtils.isEmpty(postIdStr)) || isHideHead)
            head.setVisibility(View.GONE);

        if (StringUtils.isEmpty(userNameStr)) {
            userName.setVisibility(View.GONE);

        } else {
            userName.setText(String.format("%s%s", userNameStr, ":"));
            StringUtils.init();
            ThemeUtil.setTextThemeHyperLink(activity, userName);
            String userIdStrF = userIdStr;
            // Without a uid the name keeps its link styling but gets no click handler.
            if (StringUtils.notEmpty(userIdStr)) {
                userName.setOnClickListener(new OpenProfileClickListener(activity, forumStatus,
                        userIdStrF, userNameStr));
            }
        }
        // The icon opens the quoted post and is hidden when no post id was parsed.
        if (StringUtils.isEmpty(postIdStr)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setOnClickListener(new QuotePostClickListener(activity, postIdStr, forumStatus));
        }
        return quotelayout;
    }

    /**
     * Builds a collapsed spoiler. Its content starts GONE, which SpoilerToggleListener reads as
     * hidden, so the first click on the button reveals it.
     */
    public static View buildSpoilerView(Activity activity, PostContentHost host) {
        View spoiler = activity.getLayoutInflater().inflate(R.layout.spoiler,
                host.getContentLayout(), false);
        View button = spoiler.findViewById(R.id.spoiler_button);
        final TextView txt = (TextView) spoiler.findViewById(R.id.spoiler_text);
        final LinearLayout content = (LinearLayout) spoiler.findViewById(R.id.spoiler_content);

        content.setVisibility(View.GONE);
        button.setTag("preventautoscroll");
        button.setOnClickListener(new SpoilerToggleListener(content, txt));

        return spoiler;
    }

    /**
     * Builds a code block under a fixed title. The collapse listener is attached in both cases,
     * but with noLimit collapsing is never enabled, and see-more is hidden and gets no click
     * handler.
     */
    public static View buildCodeView(Activity activity, boolean noLimit, PostContentHost host) {
        View codeLayout = activity.getLayoutInflater().inflate(R.layout.codelayout,
                host.getContentLayout(), false);
        TextView codetxt = (TextView) codeLayout.findViewById(R.id.codetxt);
        codetxt.setText(activity.getString(R.string.code_layout_title));
        final TKCollapsingableLinearLayout collapsingLayout = (TKCollapsingableLinearLayout) codeLayout.findViewById(R.id.code);
        final View seeMore = codeLayout.findViewById(R.id.see_more);

        collapsingLayout.setOnCollapsingListener(new CodeCollapseListener(seeMore));

        if (noLimit) {
            seeMore.setVisibility(View.GONE);
        } else {
            collapsingLayout.enableCollapsing();
            seeMore.setOnClickListener(new CodeCollapseClickListener(collapsingLayout));
        }
        return codeLayout;
    }

    /**
     * Builds a detached quote that wraps caller-built views. The icon shows an edit image and
     * calls quoteEditListener on click; that listener may be null.
     */
    public static View buildQuoteWithViews(Activity activity,
                                           View[] elementViews,
                                           String username,
                                           final QuoteEditListener quoteEditListener) {
        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied.
        View quotelayout = activity.getLayoutInflater().inflate(R.layout.quotelayout, null);
        ImageView icon = (ImageView) quotelayout.findViewById(R.id.view_ori_post_icon);
        icon.setImageResource(ThemeSettings.isDarkTheme(activity) ? R.drawable.newtopic_quote_edit : R.drawable.newtopic_quote_edit_dark);

        icon.setOnClickListener(new QuoteEditIconClickListener(quoteEditListener));

        TextView userName = (TextView) quotelayout.findViewById(R.id.quote_username);
        // An empty name is made INVISIBLE rather than GONE, so it still takes up its space.
        if (StringUtils.isEmpty(username)) {
            userName.setVisibility(View.INVISIBLE);
        } else {
            userName.setText(String.format("%s%s", username, ":"));
        }
        View head = quotelayout.findViewById(R.id.head_divier);
        head.setVisibility(View.GONE);
        final TextView seeMore = (TextView) quotelayout.findViewById(R.id.see_more);
        final TKCollapsingableLinearLayout collapsingLayout = (TKCollapsingableLinearLayout) quotelayout.findViewById(R.id.quote_bg2);
        // All padding is cleared; QuoteWithViewsCollapseListener later resets only the bottom
        // padding, again to 0.
        collapsingLayout.setPadding(0, 0, 0, 0);
        collapsingLayout.setMaxHeightWhenCollapsing(activity.getResources().getDimensionPixelOffset(R.dimen.quote_code_max_height));

        collapsingLayout.setOnCollapsingListener(new QuoteWithViewsCollapseListener(seeMore, collapsingLayout));

        // One params object, MATCH_PARENT wide, WRAP_CONTENT high and with no top margin, is
        // shared by every added view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        collapsingLayout.enableCollapsing();
        // Null entries are skipped. Each view must not already have a parent, because
        // ViewGroup.addView throws IllegalStateException for a view that has one.
        for (int i = 0; i < elementViews.length; i++) {
            if (elementViews[i] != null) {
                elementViews[i].setLayoutParams(params);
                collapsingLayout.addView(elementViews[i]);
            }
        }

        seeMore.setOnClickListener(new QuoteWithViewsCollapseClickListener(collapsingLayout));
        return quotelayout;
    }

    /**
     * Inflates the quote straight into viewGroup and returns its collapsing container with the
     * element views inside, not the quote root.
     */
    public static TKCollapsingableLinearLayout attachQuoteViews(Activity activity,
                                                                ViewGroup viewGroup,
                                                                View[] elementViews,
                                                                String username,
                                                                final QuoteEditListener quoteEditListener) {

        // With attachToRoot true, inflate returns viewGroup itself, so the background cleared here
        // and the lookups below are done on viewGroup, which now contains the inflated quote.
        View quotelayout = activity.getLayoutInflater().inflate(R.layout.quotelayout, viewGroup, true);
        quotelayout.setBackground(null);
        ImageView icon = (ImageView) quotelayout.findViewById(R.id.view_ori_post_icon);
        icon.setImageResource(ThemeSettings.isDarkTheme(activity) ? R.drawable.newtopic_quote_edit : R.drawable.newtopic_quote_edit_dark);
        icon.setOnClickListener(new QuoteEditClickListener(quoteEditListener));

        TextView userName = (TextView) quotelayout.findViewById(R.id.quote_username);
        userName.setText(String.format("%s%s", username, ":"));

        View head = quotelayout.findViewById(R.id.head_divier);
        head.setVisibility(View.GONE);
        final TextView seeMore = (TextView) quotelayout.findViewById(R.id.see_more);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.topMargin = 0;

        final TKCollapsingableLinearLayout collapsingLayout = (TKCollapsingableLinearLayout) quotelayout.findViewById(R.id.quote_bg2);

        collapsingLayout.setPadding(0, 0, 0, 0);
        // Uses the same zero padding and quote_code_max_height limit as buildQuoteWithViews.
        collapsingLayout.setMaxHeightWhenCollapsing(activity.getResources().getDimensionPixelOffset(R.dimen.quote_code_max_height));

        collapsingLayout.setOnCollapsingListener(new AttachedQuoteCollapseListener(seeMore, collapsingLayout));

        collapsingLayout.enableCollapsing();
        seeMore.setOnClickListener(new AttachedQuoteCollapseClickListener(collapsingLayout));

        // Null entries are skipped, and all views share one params object with no top margin.
        for (int i = 0; i < elementViews.length; i++) {
            if (elementViews[i] != null) {
                elementViews[i].setLayoutParams(params);
                collapsingLayout.addView(elementViews[i]);
            }
        }
        return collapsingLayout;
    }

    /**
     * Returns group 1 of the last match, or an empty string when nothing matches. With the greedy
     * [\s\S]+ patterns used here, the first match already runs to the end of str, so it is also
     * the only match.
     */
    private static String findLastGroupMatch(String pattern, String str) {
        String match = "";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        while (m.find()) {
            match = m.group(1);
        }
        return match;
    }

    /**
     * Cleans one attribute value. Entities are decoded first so that encoded quotes count as
     * quotes. &quot; is replaced before &amp;, so &amp;quot; becomes &quot;, not a quote
     * character. A value that starts with a quote and contains a space yields the text inside the
     * first quote pair. Otherwise it yields the first space-separated word with matching outer
     * quotes removed. Empty input returns empty.
     */
    static String stripQuotes(String s) {
        s = s.replaceAll("&quot;", "\"");
        s = s.replaceAll("&amp;", "&");
        if (s.contains(" ") && s.startsWith("\"")) {
            // Example: "Some User" uid=5 splits on quotes into an empty string, Some User and the
            // rest, so index 1 is the name.
            s = s.split("\"")[1];
        } else if (s.contains(" ")) {
            // Example: 'abc' uid=5 gives the first word 'abc', whose quotes are removed to give
            // abc; 5 post=77 gives 5.
            String []ss = s.split(" ");
            if ((ss[0].trim().endsWith("\"") && ss[0].trim().startsWith("\""))
                    || (ss[0].trim().endsWith("'") && ss[0].trim().startsWith("'")))
                s = ss[0].substring(1, ss[0].length()-1);
            else
                s = ss[0];
        } else if ((s.endsWith("\"") && s.startsWith("\"")) || (s.endsWith("'") && s.startsWith("'")))
            s = s.substring(1, s.length() - 1);
        return s;
    }
}
