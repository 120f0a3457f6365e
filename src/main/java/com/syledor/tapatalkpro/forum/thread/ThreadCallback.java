/*
 * Empty base type; holders test its sub-interfaces with instanceof.
 */
package com.syledor.tapatalkpro.forum.thread;

public interface ThreadCallback {
}
