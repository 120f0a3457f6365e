/*
 * Html.ImageGetter that turns an image source such as "emoji12.png" into a drawable resource of
 * the running package, looked up by name. When no resource matches it falls back to tap_smile, and
 * it sizes the result to its intrinsic width and height so it can be drawn inline.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.syledor.tapatalksdnmcharge.activity.R;

public final class EmojiImageGetter
        implements Html.ImageGetter {
    private Context context;

    public EmojiImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public final Drawable getDrawable(String source) {
        Drawable drawable;
        if (source == null) {
            source = "";
        }

        // Only the ".png" suffix of an emoji name with one to four digits is stripped, so
        // "emoji12.png" becomes "emoji12"; any other source is looked up unchanged as a resource
        // name.
        String name = source.replaceAll("(emoji\\d{1,4})\\.png", "$1");
        int resId = this.context.getResources().getIdentifier(this.context.getPackageName() + ":drawable/"
                + name, null, null);
        // getIdentifier returns 0 when no drawable has that name.
        if(resId == 0) {
            resId = R.drawable.tap_smile;
        }

        drawable = this.context.getResources().getDrawable(resId);
        if(drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
