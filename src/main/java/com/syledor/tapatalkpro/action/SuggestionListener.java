package com.syledor.tapatalkpro.action;

import java.util.ArrayList;

/**
 * Keyword suggestions for what the user is typing, with the keyword they were made for.
 */
public interface SuggestionListener {
    void onSuggestions(String keyword, ArrayList<String> suggestions);
}
