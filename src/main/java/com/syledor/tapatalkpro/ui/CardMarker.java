/*
 * Empty marker interface: it declares no methods, so implementing it only adds a type.
 */
package com.syledor.tapatalkpro.ui;

public interface CardMarker {
}
