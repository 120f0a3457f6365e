package com.syledor.tools.net;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads launch extras and saved state without failing on a missing bundle, a missing key or a
 * value stored under another type ("true" or 1 for a flag, "12" for a number).
 */
public class BundleHelper {
    private final Bundle bundle;

    public BundleHelper(Bundle bundle) {
        this.bundle = bundle;
    }

    public BundleHelper(Intent intent) {
        this(intent == null ? null : intent.getExtras());
    }

    private Object get(String key) {
        return bundle == null ? null : bundle.get(key);
    }

    public boolean isTrue(String key) {
        return ValueConverter.toBoolean(get(key));
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = get(key);
        return value == null ? def : ValueConverter.toBoolean(value);
    }

    public String getString(String key, String def) {
        Object value = get(key);
        return value == null ? def : ValueConverter.asString(value);
    }

    public int getInt(String key, int def) {
        return ValueConverter.convert(get(key), Integer.valueOf(def));
    }
}
