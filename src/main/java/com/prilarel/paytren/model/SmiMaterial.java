/*
 * Six strings set once by the constructor; only id has a getter, so the rest are read only from
 * inside the package.
 */
package com.prilarel.paytren.model;

/** An SMI material row. */
public class SmiMaterial {

    String id, title, description, url, date, imageUrl;

    public SmiMaterial(
            String id, String title, String description, String url, String date, String imageUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.url = url;
        this.date = date;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }
}
