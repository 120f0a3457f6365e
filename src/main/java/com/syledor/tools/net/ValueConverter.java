package com.syledor.tools.net;

/**
 * Converts the loosely typed values of forum answers and settings: base64 byte[] and text to
 * String, "1"/"true"/non-zero numbers to boolean, text and numbers to int.
 */
public final class ValueConverter {

    private ValueConverter() {
    }

    public static String asString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof byte[]) {
            return ParamReader.utf8((byte[]) value);
        }
        return value.toString();
    }

    public static boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = asString(value).trim();
        if ("true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            return Integer.parseInt(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * The value as an int, or def when it is missing or not a number.
     */
    public static int convert(Object value, Integer def) {
        int fallback = def == null ? 0 : def.intValue();
        if (value == null) {
            return fallback;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return toInt(((Boolean) value).booleanValue());
        }
        try {
            return Integer.parseInt(asString(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
