/*
 * Album model with a title, cover, label, tracks, duration, rating and release date. Some values
 * are derived when read. The year is parsed from the title if it was never set. The release date
 * is shown in the device locale, falling back to that year. Minutes and seconds come from
 * splitting the formatted duration.
 */
package com.zaltafen.bandhook.model;

import android.util.Log;

import com.zaltafen.androidutils.DateUtils;
import com.zaltafen.androidutils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Album extends Thumbnailable{

    private static final String TAG = Album.class.getSimpleName();
    /**
     * -1 marks an album with no id assigned.
     */
    private long id = -1;
    private String title;
    private String cover;
    private String label;

    private List<Track> listTrack = new ArrayList<Track>();
    /**
     * -1 means unknown, and getYear then tries to parse the year from the title.
     */
    private int year = -1;
    private int apiSource;

    private int duration;
    private String release_date;
    private int rating;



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

    public List<Track> getListTrack() {
        return listTrack;
    }

    public void setListTrack(List<Track> listTrack) {
        this.listTrack = listTrack;
    }

    public int getYear() {
        // Try to parse the year from the album's title
        if (year == -1 && !StringUtils.isNullOrEmpty(title)) {
            try {
                // Takes the four characters after the last "(". For "Abbey Road (1969 Remaster)",
                // the "(" is at index 11, so characters 12 to 15 give "1969". With no "(",
                // lastIndexOf returns -1 and the first four characters are tried instead. Titles
                // that are too short or not numeric there are caught below.
                int start = title.lastIndexOf("(") + 1;
                int end = start + 4;
                year = Integer.parseInt(title.substring(start, end));
            } catch (Exception e) {
                Log.e(TAG, "Couldn't parse year from albun title");
            }
        }
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    String getDuration() {
        return DateUtils.getMinsSecondsFromDuration(duration);
    }

    public String getDurationMins() {
        return getDurationPosition(0);
    }

    public String getDurationSecs() {
        return getDurationPosition(1);
    }


    public String getReleaseDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String s;
        try {
            // A null date is parsed as "", which throws ParseException and so takes the year
            // fallback.
            Date release = sdf.parse(release_date == null ? "" : release_date);
            DateFormat df = DateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
            // A stored "2003-05-12" is shown as a medium-length date in the device's default
            // locale.
            s = df.format(release);
        } catch (ParseException e) {
            // If not possible, use the year parsed from the album's title
            s = (getYear() != -1) ? "" + getYear() : null;
        }
        return s;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public String getThumbnailUrl() {
        // Falls back to the cover URL when no picture is set, and writes it into picture, so the
        // cover sticks for later calls.
        if (picture == null) picture = cover;
        return super.getThumbnailUrl();
    }

    private String getDurationPosition(int i) {
        // Assumes the formatted duration uses colons, with minutes before the first one and
        // seconds after it. Index 0 gives minutes and 1 gives seconds.
        String[] res = getDuration().split(":");
        return res[i];
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setReleaseDate(String release_date) {
        this.release_date = release_date;
    }

    public int getApiSource() {
        return apiSource;
    }

    public void setApiSource(int apiSource) {
        this.apiSource = apiSource;
    }
}
