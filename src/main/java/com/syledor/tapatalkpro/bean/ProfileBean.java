/*
 * Profile entry with text fields, an int count and an Integer page, all exposed through plain
 * getters and setters.
 */
package com.syledor.tapatalkpro.bean;

public final class ProfileBean {

    private String tag;
    private int count;
    private String description;
    private String url;
    private String avatar;
    private String name;
    private String extra;
    private String status;
    /**
     * Boxed, so it is null until set and getPage can return null; count is a primitive and
     * defaults to 0 instead.
     */
    private Integer page;

    public final String getTag() {
        return tag;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Accepts null, which clears any page that was set earlier.
     */
    public final void setPage(Integer page) {
        this.page = page;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns 0 when setCount was never called.
     */
    public final int getCount() {
        return count;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final Integer getPage() {
        return page;
    }
}
