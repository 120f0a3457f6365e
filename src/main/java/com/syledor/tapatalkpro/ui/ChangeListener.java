/*
 * Single-method callback that is handed one boolean value when notified of a change.
 */
package com.syledor.tapatalkpro.ui;

public interface ChangeListener {
    void onChanged(boolean value);
}
