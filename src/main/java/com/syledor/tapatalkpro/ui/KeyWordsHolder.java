/*
 * Pairs a SearchKeyWordsLayout with four int counters, all starting at zero.
 */
package com.syledor.tapatalkpro.ui;

final class KeyWordsHolder {
    final SearchKeyWordsLayout layout;
    int firstCount;
    int secondCount;
    int thirdCount;
    int fourthCount;

    KeyWordsHolder(SearchKeyWordsLayout searchKeyWordsLayout) {
        this.layout = searchKeyWordsLayout;
    }
}
