/*
 * Holds an icon int and a title, both set once by the constructor; only the title has a getter.
 */
package com.prilarel.paytren.model;

/** An entry of the main drawer menu (icon, title). */
public class MenuEntry {

    int icon;
    String title;

    public MenuEntry(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
