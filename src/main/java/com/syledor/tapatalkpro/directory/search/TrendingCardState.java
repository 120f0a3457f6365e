/*
 * Holds one trending row's display values: title, subtitle, dark-mode flag and the group row's
 * adapter position. TrendingGroupViewHolder fills it in before handing it to the adapter and its
 * card holders.
 */
package com.syledor.tapatalkpro.directory.search;

final class TrendingCardState {
    private String title;
    private String subtitle;
    private boolean darkMode;
    private int position;

    TrendingCardState(){}

    public String getTitle() {
        return title;
    }

    public void setPosition(int position){
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDarkMode(boolean mode){
        this.darkMode = mode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public int getPosition() {
        return position;
    }
}
