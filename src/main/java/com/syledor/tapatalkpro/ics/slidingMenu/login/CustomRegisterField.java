package com.syledor.tapatalkpro.ics.slidingMenu.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One extra field a forum asks for on registration, as its prefetch answer describes it: the key
 * the value is sent under, the name and description shown, the type ("input", "textarea", "cbox",
 * "radio", "drop"), the options of the choice types ("key=label" pairs joined by "|") and, for a
 * date, its format ("nnnn-nn-nn": n a digit, any other character kept).
 */
public class CustomRegisterField implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key = "";
    public String name = "";
    public String description = "";
    public String type = "";
    public String options = "";
    public String format = "";

    /** A field read from the forum's answer, whose texts arrive as byte[] or String. */
    public static CustomRegisterField parse(Map map) {
        CustomRegisterField field = new CustomRegisterField();
        field.key = text(map.get("key"));
        field.name = text(map.get("name"));
        field.description = text(map.get("description"));
        field.type = text(map.get("type")).toLowerCase();
        field.options = text(map.get("options"));
        field.format = text(map.get("format"));
        return field;
    }

    /** A date input: the forum gave a date format, or named the field a birthday. */
    public boolean isBirthday() {
        return isInputType() && (format.length() > 0 || key.toLowerCase().contains("birthday"));
    }

    public boolean isInputType() {
        return "input".equals(type);
    }

    public boolean isTextAreaType() {
        return "textarea".equals(type);
    }

    public boolean isCheckBoxType() {
        return "cbox".equals(type) || "checkbox".equals(type);
    }

    public boolean isRadioType() {
        return "radio".equals(type);
    }

    public boolean isDropType() {
        return "drop".equals(type) || "dropdown".equals(type) || "select".equals(type);
    }

    /** The options as key → label, in the forum's order; a part without "=" is its own key. */
    public HashMap<String, String> optionMap() {
        HashMap<String, String> map = new java.util.LinkedHashMap<>();
        for (String part : options.split("\\|")) {
            if (part.trim().length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            map.put(eq < 0 ? part.trim() : part.substring(0, eq).trim(), eq < 0 ? part.trim() : part.substring(eq + 1).trim());
        }
        return map;
    }

    static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof byte[]) {
            try {
                return new String((byte[]) value, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                return new String((byte[]) value);
            }
        }
        return String.valueOf(value);
    }

    static ArrayList<CustomRegisterField> parseAll(Object list) {
        ArrayList<CustomRegisterField> fields = new ArrayList<>();
        if (list instanceof Object[]) {
            for (Object item : (Object[]) list) {
                if (item instanceof Map) {
                    fields.add(parse((Map) item));
                }
            }
        }
        return fields;
    }
}
