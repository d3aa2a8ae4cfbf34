/*
 * Feed article fixed at construction; id and link are stored without getters, so only package code
 * reads them.
 */
package com.prilarel.paytren.model;

/** An article of an RSS feed; also a hidden-string holder: decode returns its argument unchanged. */
public class RssItem {

    String id, title, content, imageUrl, published, updated, link;

    public RssItem(
            String id, String title, String content, String imageUrl, String published, String updated,
            String link) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.published = published;
        this.updated = updated;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPublished() {
        return published;
    }

    /**
     * Returns the same published string as getPublished; the updated value is kept separately and
     * nothing here parses either one.
     */
    public String getPublishDate() {
        return published;
    }

    public String getUpdated() {
        return updated;
    }

    public static String decode(String s) {
        return s;
    }
}
