package com.syledor.tapatalkpro.util;

/**
 * The emoji offered in a picker grid, page by page. Each page (type 0 to 3) holds 30 emoji in
 * order: type 0 is emoji1 to emoji30, type 1 emoji31 to emoji60, and so on. An icon's name is
 * the code put into a post, "[emojiN]"; its drawable is "emojiN", the picture BBcodeUtil and
 * EmojiImageGetter show for that code. An unknown type gives the first page.
 */
public final class IconProvider {
    static final int PAGES = 4;
    static final int PER_PAGE = 30;

    private int type;

    public void setType(int type) {
        this.type = type >= 0 && type < PAGES ? type : 0;
    }

    public String[] getIconNames() {
        String[] names = getDrawableNames();
        for (int i = 0; i < names.length; i++) {
            names[i] = "[" + names[i] + "]";
        }
        return names;
    }

    public String[] getDrawableNames() {
        String[] names = new String[PER_PAGE];
        int first = type * PER_PAGE + 1;
        for (int i = 0; i < PER_PAGE; i++) {
            names[i] = "emoji" + (first + i);
        }
        return names;
    }
}
