/*
 * Holds one SingletonState, created when this class is first initialised.
 */
package com.syledor.tapatalkpro.util;

final class InstanceHolder {
    static SingletonState instance = new SingletonState();
}
