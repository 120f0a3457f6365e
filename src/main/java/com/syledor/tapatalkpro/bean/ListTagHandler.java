package com.syledor.tapatalkpro.bean;

import android.text.Editable;
import android.text.Html;

import com.syledor.tapatalkpro.util.StringUtils;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml passes tags it does not handle itself to this handler. It turns li items into
 * indented lines: a plain tab for ul, a running number for ol.
 */
public final class ListTagHandler implements Html.TagHandler {
    boolean toggle = true;
    String listType = null;

    /**
     * Reset when an ol list opens, so each ol list handled by the same instance is numbered
     * from 1.
     */
    int itemNumber = 1;

    @Override
    public final void handleTag(boolean opening, String tag, Editable output,
                                XMLReader xmlReader) {

        if (!StringUtils.isEmpty(tag)) {
            if (tag.equals("ul"))
                listType = "ul";
            else if (tag.equals("ol")) {
                listType = "ol";
                if (opening)
                    itemNumber = 1;
            }

            // called for both the opening and the closing tag, so only every other call adds text
            if (tag.equals("li")) {
                // When listType is still null (an li before any ul or ol), the item takes the
                // numbered branch. For example, three items render as "\n\t1. ", "\n\t2. ",
                // "\n\t3. ".
                if ("ul".equals(listType)) {
                    if (toggle) {
                        output.append("\n" + "\t");
                        toggle = false;
                    } else {
                        toggle = true;
                    }
                } else {
                    if (toggle) {
                        output.append("\n\t" + itemNumber + ". ");
                        toggle = false;
                        itemNumber++;
                    } else {
                        toggle = true;
                    }
                }
            }

        }
    }
}
