/*
 * Holds one gallery picture as a serializable value identified by its path alone: equality and
 * hash code use only the path, so two Images with one path count as one in sets and maps.
 */
package com.syledor.tapatalkpro.photo_selector.bean;

import java.io.Serializable;

/** A picture picked from the device's gallery: its file path, display name and date taken. */
public class Image implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String name;
    private long time;

    public Image(String path) {
        this(path, null, 0);
    }

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        // Without a stored name, the name is the text after the last slash, so
        // "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with no slash comes back whole.
        return name != null ? name : (path == null ? null : path.substring(path.lastIndexOf('/') + 1));
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && path != null && path.equals(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
