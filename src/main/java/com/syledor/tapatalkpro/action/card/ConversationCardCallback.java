package com.syledor.tapatalkpro.action.card;

import com.syledor.tapatalkpro.bean.UniversalCardInfo;

import java.util.HashMap;

/**
 * Link preview cards by link, for the links found in posts (null when nothing was loaded).
 */
public interface ConversationCardCallback {
    void onCardsLoaded(HashMap<String, UniversalCardInfo> cards);
}
