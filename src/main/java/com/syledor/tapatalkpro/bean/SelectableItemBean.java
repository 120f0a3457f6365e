/*
 * List item carrying a name, title, subtitle, description, icon URL, cover, footer, a selected
 * flag and a timestamp, through plain accessors; the fields are declared at the end of the class.
 */
package com.syledor.tapatalkpro.bean;

public final class SelectableItemBean {

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the flag directly; the class has no toggle.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
    public final boolean isSelected() {
        return selected;
    }

    public final String getName() {
        return name;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getCover() {
        return cover;
    }

    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getFooter() {
        return footer;
    }

    public final void setFooter(String footer) {
        this.footer = footer;
    }

    private String name;
    private String title;
    private String subtitle;
    private String description;
    private String iconUrl;
    private String cover;
    private String footer;
    /**
     * Defaults to false, so new items start unselected.
     */
    private boolean selected;
    /**
     * Defaults to 0 until setTimestamp is called.
     */
    private long timestamp;

}
