/*
 * Declares a method-less interface; implementing it adds a type and no behaviour.
 */
package com.syledor.tapatalkpro.view;

public interface MarkerInterface {
}
