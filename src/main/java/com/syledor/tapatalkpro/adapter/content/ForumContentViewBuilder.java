/*
 * Turns a post's parsed BBCode blocks into Android views, one per block, for a host that collects
 * the post's pictures and links. buildViews walks the list and hands each block to buildView.
 * buildView switches on the lowercased block type and delegates to helpers for quotes, spoilers
 * and pictures. Those helpers build their text rows through textView, which applies theme colour,
 * thread font size and HTML with emoji. Pictures register with the host as they are built. A tap
 * on one later reads back that collection to open the gallery at the tapped picture.
 */
package com.syledor.tapatalkpro.adapter.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ImageBean;
import com.syledor.tapatalkpro.bean.PostContentHost;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.UniversalCardView;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.EmojiImageGetter;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalkpro.view.FontHelper;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.SyledorGalleryActivity;
import com.syledor.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the views of a post body (a thread post, a conversation message, a blog post) from its
 * BBCode blocks: text with its links and emoji, quotes (headed by their author) in a bar, code in
 * a fixed font, spoilers that open on a tap, pictures, and links as link cards (which the host
 * collects, and which ask for their preview) — or as plain links where no card can be made.
 */
public class ForumContentViewBuilder {
    /**
     * Finds the quoted author in a quote's description, case-insensitively. E.g. `name="Forum
     * Admin" post=12` gives group 1 = "Forum Admin".
     */
    private static final Pattern QUOTE_NAME = Pattern.compile("(?i)(?:^|\\s)name=\"?([^\"\\s]+(?: [^\"=\\s]+)*)\"?");

    private final Activity activity;
    private final ForumStatus forumStatus;
    /**
     * Passed on to each link card it builds.
     */
    private final boolean fullImage;

    /** owner: the adapter or cache the views are built for (may be null; not needed to build them). */
    public ForumContentViewBuilder(Activity activity, Object owner, ForumStatus forumStatus) {
        // Cards keep their default picture size.
        this(activity, owner, forumStatus, false);
    }

    /** fullImage: link cards show their pictures at full width. */
    public ForumContentViewBuilder(Activity activity, Object owner, ForumStatus forumStatus, boolean fullImage) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.fullImage = fullImage;
    }

    /**
     * One view per block (null for a block that shows nothing). textOnly leaves out pictures and
     * link cards, as in a short preview.
     */
    public View[] buildViews(List<BBcodeUtil.BBElement> elements, PostContentHost host, int position, boolean textOnly) {
        // A null list gives an empty array rather than null.
        if (elements == null) {
            return new View[0];
        }
        // The array lines up with elements index for index, so callers can match each view to its
        // block; null elements leave a null slot.
        View[] views = new View[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            BBcodeUtil.BBElement element = elements.get(i);
            views[i] = element == null ? null : buildView(element, host, textOnly);
        }
        return views;
    }

    private View buildView(BBcodeUtil.BBElement element, PostContentHost host, boolean textOnly) {
        // A block without a type is treated as text, and Locale.US lowercasing lets "QUOTE" or
        // "Img" hit the same case.
        String type = element.getType() == null ? "text" : element.getType().toLowerCase(Locale.US);
        String value = element.getValue() == null ? "" : element.getValue();
        switch (type) {
            case "quote":
                return quoteView(element, value);
            case "code":
            case "php":
            case "html": {
                // Built without HTML, so code is shown as typed and tags in it are not parsed.
                TextView code = textView(null);
                code.setText(value);
                code.setTypeface(Typeface.MONOSPACE);
                code.setBackgroundColor(light() ? 0xFFF0F0F0 : 0xFF2A2A2A);
                int padding = dp(8);
                code.setPadding(padding, padding, padding, padding);
                return code;
            }
            case "spoiler":
                return spoilerView(value);
            case "img":
            case "imagelink":
                // Text-only output drops pictures entirely.
                return textOnly ? null : imageView(value, host);
            case "url":
                if (!textOnly && host != null && activity instanceof BaseActivity && value.matches("(?i)https?://.+")) {
                    // The host is handed a set holding only this link.
                    host.setNeedParsingLinkList(new HashSet<>(Collections.singleton(value)));
                    // An unknown forum id is passed as 0.
                    int forumId = forumStatus == null || forumStatus.getId() == null ? 0 : forumStatus.getId();
                    return new UniversalCardView(activity, element, host, forumId, fullImage);
                }
                // The address and the label are HTML-escaped before going into the anchor, and the
                // label falls back to the address when there is no description.
                return textView("<a href=\"" + Html.escapeHtml(value) + "\">"
                        + Html.escapeHtml(element.getDescription() == null ? value : element.getDescription()) + "</a>");
            default:
                // Blocks of only whitespace produce no view; other text has its emoji codes
                // converted before display.
                return value.trim().length() == 0 ? null : textView(BBcodeUtil.parseAllShortContentEmoji(value, forumStatus));
        }
    }

    private TextView textView(String html) {
        TextView text = new TextView(activity);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setTextColor(light() ? 0xFF222222 : 0xFFE0E0E0);
        text.setLinkTextColor(0xFF598ECB);
        text.setTextIsSelectable(false);
        FontHelper font = new FontHelper(activity, null);
        font.setViewType(FontHelper.ViewType.THREAD);
        // The user's thread font offset is added to the default text size, both in pixels.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() + font.getSizeOffset());
        if (html != null) {
            // Emoji image tags are resolved by EmojiImageGetter. The movement method makes links
            // in the text respond to taps.
            text.setText(Html.fromHtml(html, new EmojiImageGetter(activity), null));
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return text;
    }

    private View quoteView(BBcodeUtil.BBElement element, String value) {
        LinearLayout quote = new LinearLayout(activity);
        quote.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(4);
        params.bottomMargin = dp(4);
        quote.setLayoutParams(params);
        quote.setBackgroundColor(light() ? 0xFFF3F3F3 : 0xFF333333);
        quote.setPadding(dp(10), dp(6), dp(6), dp(6));
        // The header appears only when the pattern finds a name.
        String author = null;
        if (element.getDescription() != null) {
            Matcher m = QUOTE_NAME.matcher(element.getDescription());
            if (m.find()) {
                author = m.group(1);
            }
        }
        if (author != null) {
            TextView header = textView(null);
            header.setText(author + ":");
            header.setTypeface(Typeface.DEFAULT_BOLD);
            quote.addView(header);
        }
        quote.addView(textView(BBcodeUtil.parseAllShortContentEmoji(value, forumStatus)));
        return quote;
    }

    private View spoilerView(String value) {
        LinearLayout spoiler = new LinearLayout(activity);
        spoiler.setOrientation(LinearLayout.VERTICAL);
        final TextView toggle = textView(null);
        // Collapsed marker; the click handler swaps it with the open one.
        toggle.setText("Spoiler \u25B8");
        toggle.setTypeface(Typeface.DEFAULT_BOLD);
        final TextView content = textView(BBcodeUtil.parseAllShortContentEmoji(value, forumStatus));
        // Spoilers start closed.
        content.setVisibility(View.GONE);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anything but VISIBLE counts as closed, so the first tap opens.
                boolean open = content.getVisibility() != View.VISIBLE;
                content.setVisibility(open ? View.VISIBLE : View.GONE);
                toggle.setText(open ? "Spoiler \u25BE" : "Spoiler \u25B8");
            }
        });
        spoiler.addView(toggle);
        spoiler.addView(content);
        return spoiler;
    }

    private View imageView(String url, PostContentHost host) {
        // A blank address yields no view, and is not registered with the host either.
        if (url.trim().length() == 0) {
            return null;
        }
        ImageView image = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(4);
        params.bottomMargin = dp(4);
        image.setLayoutParams(params);
        // Keeps the picture's aspect ratio at full width.
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        ImageUtil.loadImage(activity, url, image);
        // Registering the picture with the host is what lets the gallery list it later.
        if (host != null) {
            ImageBean bean = new ImageBean();
            bean.url = url;
            host.addImageBeanToFinished(bean);
        }
        final PostContentHost post = host;
        final String shown = url;
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(post, shown);
            }
        });
        return image;
    }

    /** A tap on a picture: the gallery with the post's pictures, opened at this one. */
    private void openGallery(PostContentHost host, String url) {
        // Collects the host's pictures in order, skipping duplicates and beans that have an
        // imageRequest set.
        ArrayList<String> urls = new ArrayList<String>();
        if (host != null && host.getImageBeansFinished() != null) {
            for (ImageBean bean : host.getImageBeansFinished()) {
                if (bean.url != null && bean.imageRequest == null && !urls.contains(bean.url)) {
                    urls.add(bean.url);
                }
            }
        }
        // Guarantees the tapped address is in the list, so indexOf below never returns -1. E.g.
        // with no host, the gallery gets just this one picture at position 0.
        if (!urls.contains(url)) {
            urls.add(url);
        }
        Intent intent = new Intent(activity, SyledorGalleryActivity.class);
        intent.putExtra("data", urls);
        intent.putExtra("tapatalk_forum_id", forumStatus == null || forumStatus.getId() == null ? 0 : forumStatus.getId());
        // The gallery opens at the tapped picture's index in the list.
        intent.putExtra("position", urls.indexOf(url));
        activity.startActivity(intent);
    }

    private boolean light() {
        return ThemeSettings.isLightTheme(activity);
    }

    /**
     * Converts dp to pixels for this activity's screen.
     */
    private int dp(float value) {
        return DensityUtils.dpToPx(activity, value);
    }
}
