/*
 * Generic titled group of items with a numeric type. getItems never returns null, and the
 * no-argument constructor leaves the title null and the type 0.
 */
package com.syledor.tapatalkpro.directory.search;

import java.util.ArrayList;

public final class Section<T> {
    private String title;
    private int type;
    private ArrayList<T> items;

    public Section() {
    }

    public Section(int type, String title, ArrayList<T> items) {
        super();
        this.type = type;
        this.title = title;
        this.items = items;
    }

    // created on first access
    public final ArrayList<T> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return type;
    }
}
