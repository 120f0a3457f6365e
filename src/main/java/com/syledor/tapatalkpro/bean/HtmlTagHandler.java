/*
 * Adds the list, strike-through, monospace and italic tags to the tag handling of Html.fromHtml.
 * List tags keep a stack of open list kinds and a matching stack of item counters, so nested lists
 * get their own indent and numbering. Style tags drop a zero-width Mark span where the tag opens.
 * On the closing tag, the latest Mark with the same tag is replaced by the real style span over
 * the text in between. The list stacks live in the instance and carry over from one handleTag call
 * to the next.
 */
package com.syledor.tapatalkpro.bean;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The tags Html.fromHtml leaves out, for message text: ul / ol lists (bullets and numbers, each
 * item on its own line), strike / del / s (struck through), code / pre (monospace) and em.
 */
public class HtmlTagHandler implements Html.TagHandler {
    /**
     * Open list kinds, with the innermost on top. The stack's size sets an item's indent, and
     * counters holds one item number for each entry, in the same order.
     */
    private final Deque<String> lists = new ArrayDeque<String>();
    private final Deque<Integer> counters = new ArrayDeque<Integer>();

    /**
     * Zero-width placeholder that records which tag opened at a position. The closing tag finds it
     * again by its class.
     */
    private static final class Mark {
        final String tag;

        Mark(String tag) {
            this.tag = tag;
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Lower-cased, so UL and ul are handled alike.
        String t = tag.toLowerCase();
        if ("ul".equals(t) || "ol".equals(t)) {
            if (opening) {
                lists.push(t);
                counters.push(0);
            } else if (!lists.isEmpty()) {
                lists.pop();
                counters.pop();
            }
            newLine(output);
        } else if ("li".equals(t)) {
            if (opening) {
                newLine(output);
                StringBuilder indent = new StringBuilder();
                // The indent starts at the second level: one list gives no indent, two levels give
                // four spaces and three give eight.
                for (int i = 1; i < lists.size(); i++) {
                    indent.append("    ");
                }
                if ("ol".equals(lists.peek())) {
                    // The counter is popped, bumped and pushed back, so the third item of an ol
                    // reads "3. ".
                    int n = counters.pop() + 1;
                    counters.push(n);
                    output.append(indent).append(String.valueOf(n)).append(". ");
                } else {
                    output.append(indent).append("\u2022 ");
                }
            } else {
                newLine(output);
            }
        } else if ("strike".equals(t) || "del".equals(t) || "s".equals(t)) {
            span(opening, t, output, new StrikethroughSpan());
        } else if ("code".equals(t) || "pre".equals(t) || "tt".equals(t)) {
            span(opening, t, output, new TypefaceSpan("monospace"));
        } else if ("em".equals(t)) {
            span(opening, t, output, new StyleSpan(Typeface.ITALIC));
        }
    }

    private static void newLine(Editable output) {
        // Adds a break only when the text is non-empty and doesn't already end in one. Adjacent
        // block tags therefore never stack blank lines, and nothing is added at the very start.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    private static void span(boolean opening, String tag, Editable output, Object style) {
        int len = output.length();
        if (opening) {
            output.setSpan(new Mark(tag), len, len, Spannable.SPAN_MARK_MARK);
            return;
        }
        // Scans the returned marks from the last one backward and takes the first whose tag
        // matches.
        Mark[] marks = output.getSpans(0, len, Mark.class);
        for (int i = marks.length - 1; i >= 0; i--) {
            if (marks[i].tag.equals(tag)) {
                int start = output.getSpanStart(marks[i]);
                output.removeSpan(marks[i]);
                // An empty element, where start equals the end, gets no style span, but its mark
                // is still removed.
                if (start < len) {
                    output.setSpan(style, start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return;
            }
        }
    }
}
