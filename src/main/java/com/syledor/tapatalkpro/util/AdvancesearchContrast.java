package com.syledor.tapatalkpro.util;

import java.io.Serializable;

/**
 * The conditions of a forum search, passed to the search screen as the extra "contrast":
 * the words, the topic to search in (searching in one thread) and whether to list posts
 * rather than topics.
 */
public class AdvancesearchContrast implements Serializable {
    private static final long serialVersionUID = 1L;

    public String KEYWORD;
    public String THREADID;
    public boolean SHOWPOSTS;
}
