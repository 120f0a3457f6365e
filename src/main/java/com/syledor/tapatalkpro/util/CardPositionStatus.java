/*
 * Names where a card gets margins: none, top, both, or bottom.
 */
package com.syledor.tapatalkpro.util;

public enum CardPositionStatus {
    no_margin,margin_top,margin_top_bottom, margin_bottom
}
