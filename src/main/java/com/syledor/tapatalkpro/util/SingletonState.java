package com.syledor.tapatalkpro.util;

/**
 * The app-wide object InstanceHolder creates once, when InstanceHolder is first used (the
 * holder-class idiom keeps that lazy and thread-safe). It has no state of its own yet.
 */
final class SingletonState {
    SingletonState() {
    }
}
