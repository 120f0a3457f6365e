/*
 * Empty interface with no methods or constants for implementers to provide.
 */
package com.syledor.tapatalkpro.ui;

public interface UiMarker {
}
