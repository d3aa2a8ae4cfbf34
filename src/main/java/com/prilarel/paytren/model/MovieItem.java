/*
 * All ten fields are Strings set by position, so swapping two constructor arguments still compiles
 * but mislabels the movie; only title, genre and cover URL have getters.
 */
package com.prilarel.paytren.model;

/** A movie of the movie list; also a hidden-string holder: decode returns its argument unchanged. */
public class MovieItem {

    /**
     * Fields without getters, such as duration, rating, trailer URL and schedule, are readable
     * only from inside the package.
     */
    String id, title, genre, duration, rating, director, trailerUrl, coverUrl, synopsis, schedule;

    public MovieItem(
            String id, String title, String genre, String duration, String rating, String director,
            String trailerUrl, String coverUrl, String synopsis, String schedule) {
        this.id = id;
        this.title = title;
        this.genre = genre;
        this.duration = duration;
        this.rating = rating;
        this.director = director;
        this.trailerUrl = trailerUrl;
        this.coverUrl = coverUrl;
        this.synopsis = synopsis;
        this.schedule = schedule;
    }

    public String getTitle() {
        return title;
    }

    public String getGenre() {
        return genre;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public static String decode(String s) {
        return s;
    }
}
