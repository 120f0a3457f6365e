package com.syledor.tapatalkpro.directory.search;

/**
 * The "see more" card at the end of a trending row: its type (0 Google trending, 1 trending, 2
 * blog articles), the image shown on it and its label.
 */
final class SeeMoreItem {
    private final int type;
    private final String subtitle;
    private final String title;

    SeeMoreItem(int type, String subtitle, String title) {
        this.type = type;
        this.subtitle = subtitle;
        this.title = title;
    }

    int getType() {
        return type;
    }

    /** The image URL of the card. */
    String getSubtitle() {
        return subtitle;
    }

    String getTitle() {
        return title;
    }
}
