/*
 * Holds one search result: a mixed list of row items and a map of forums keyed by string, both
 * stored and returned as given.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchResultData {
    private ArrayList<Object> items;
    private HashMap<String, TapatalkForum> forumMap;

    public final HashMap<String, TapatalkForum> getForumMap() {
        return forumMap;
    }

    public final void setItems(ArrayList<Object> list) {
        items = list;
    }

    public final void setForumMap(HashMap<String, TapatalkForum> map) {
        forumMap = map;
    }

    public final ArrayList<Object> getItems() {
        return items;
    }
}
