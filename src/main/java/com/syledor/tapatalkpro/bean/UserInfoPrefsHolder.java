/*
 * Holds the single UserInfoPrefs instance, created when this class is first used by getInstance.
 */
package com.syledor.tapatalkpro.bean;

final class UserInfoPrefsHolder {
    static UserInfoPrefs instance = new UserInfoPrefs((byte) 0);
}
