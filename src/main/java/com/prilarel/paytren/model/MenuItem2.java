/*
 * Values are set once in the constructor and no setters exist, so an item never changes through
 * its public methods.
 */
package com.prilarel.paytren.model;

/**
 * A submenu entry (icon, title, description, badge); also a hidden-string holder: decode returns
 * its argument unchanged.
 */
public class MenuItem2 {

    int iconResource;
    String title, description, badge;

    public MenuItem2(int iconResource, String title, String description, String badge) {
        this.iconResource = iconResource;
        this.title = title;
        this.description = description;
        this.badge = badge;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns title, the same field as getTitle, so both names always give the same text.
     */
    public String getLabel() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBadge() {
        return badge;
    }

    public static String decode(String s) {
        return s;
    }
}
