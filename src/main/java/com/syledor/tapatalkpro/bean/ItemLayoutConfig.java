/*
 * Mutable holder of integer layout sizes for a list item. Each size has a plain getter and setter,
 * with no validation and no logic shared between them.
 */
package com.syledor.tapatalkpro.bean;

public final class ItemLayoutConfig {

    /**
     * Every size starts at 1 rather than 0, so a config read before any setter runs yields 1 for
     * each value. The setters store any int unchanged, including zero or negatives.
     */
    private int titleSize = 1;
    private int contentSize = 1;
    private int authorSize = 1;
    private int timeSize = 1;
    private int spacing = 1;
    private int padding = 1;
    private int margin = 1;
    private int iconSize = 1;
    private int dividerSize = 1;

    public int getDividerSize() {
        return dividerSize;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getContentSize() {
        return contentSize;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    public int getAuthorSize() {
        return authorSize;
    }

    public void setAuthorSize(int authorSize) {
        this.authorSize = authorSize;
    }

    public int getTimeSize() {
        return timeSize;
    }

    public void setTimeSize(int timeSize) {
        this.timeSize = timeSize;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }
}
