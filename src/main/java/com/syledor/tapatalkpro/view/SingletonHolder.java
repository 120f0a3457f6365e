package com.syledor.tapatalkpro.view;

/**
 *
 * Holds the single FontLoader instance
 * 
 */
final class SingletonHolder {
  /**
   * The JVM initializes this field once, on first access to the holder, under its class-init lock.
   */
  static FontLoader instance = new FontLoader();
}
