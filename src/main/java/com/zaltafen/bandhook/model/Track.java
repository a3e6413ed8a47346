/*
 * Holds a track's fields and derives display strings from them: the numbered title and the minutes
 * and seconds of its duration.
 */
package com.zaltafen.bandhook.model;

import com.zaltafen.androidutils.DateUtils;

/**
 * A track as Deezer sends it (id, title, duration in seconds, preview, link, artist). The number
 * is its position in the album.
 */
public class Track {

    private long id;
    private String title;
    /**
     * Duration is in seconds, as the formatter expects.
     */
    private int duration;
    private String preview;
    private String link;
    private Artist artist;
    private int number;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The number and the title, e.g. "3. Title".
     */
    public String getFullTitle() {
        // A number never set prints as 0, e.g. "0. Title".
        return number + ". " + title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDurationMins() {
        // Splits the "m:ss" text on the colon; 215 seconds gives "3:35", so this returns "3".
        return DateUtils.getMinsSecondsFromDuration(duration).split(":")[0];
    }

    public String getDurationSecs() {
        // Takes the second part, which stays zero-padded; for example, 65 seconds gives "1:05" and
        // this returns "05".
        return DateUtils.getMinsSecondsFromDuration(duration).split(":")[1];
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
