package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the app's text typefaces (regular, medium for bold text, light), created once for the
 * process the first time a text view asks for them. The single instance lives in SingletonHolder.
 */
public final class FontLoader {

    Typeface regular;
    Typeface medium;
    Typeface light;

    FontLoader() {
    }

    /** Makes sure the typefaces exist; later calls find them loaded and return at once. */
    public static void loadFont(Context context) {
        FontLoader loader = SingletonHolder.instance;
        if (loader.regular != null) {
            return;
        }
        synchronized (loader) {
            if (loader.regular == null) {
                loader.medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                loader.light = Typeface.create("sans-serif-light", Typeface.NORMAL);
                loader.regular = Typeface.create("sans-serif", Typeface.NORMAL);
            }
        }
    }
}
