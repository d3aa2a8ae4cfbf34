/*
 * Keeps six article strings from the constructor and serves them through read-only getters, with
 * getId and getNewsId both returning the id.
 */
package com.prilarel.paytren.model;

/** A news or promo article; also a hidden-string holder: decode returns its argument unchanged. */
public class ArticleItem {

    String id, headline, body, date, detail, imageUrl;

    public ArticleItem(String id, String headline, String body, String date, String detail, String imageUrl) {
        this.id = id;
        this.headline = headline;
        this.body = body;
        this.date = date;
        this.detail = detail;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * Reads the same field as getId, so the two accessors can never differ.
     */
    public String getNewsId() {
        return id;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    /**
     * detail and body are separate fields, each returned exactly as passed to the constructor.
     */
    public String getDetail() {
        return detail;
    }

    /**
     * imageUrl is passed through as given, with no check that it is non-null or well formed.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public static String decode(String s) {
        return s;
    }
}
