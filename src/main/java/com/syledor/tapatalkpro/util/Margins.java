/*
 * Holds start and end indexes, set at construction, plus count and total fields.
 */
package com.syledor.tapatalkpro.util;

final class Margins {
    int startIndex;
    int endIndex;
    int count;
    int total;

    public Margins(int start, int end) {
        startIndex = start;
        endIndex = end;
    }
}
