package com.syledor.tapatalkpro.directory.feed;

/**
 * Receives an action taken on a feed card, with the card's adapter position.
 */
public interface CardActionListener {
    void onCardAction(CardActionName action, int position);
}
