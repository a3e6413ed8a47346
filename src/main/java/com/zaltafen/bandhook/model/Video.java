/*
 * Video entry with final name, url and image fields, built either directly or from an Echo Nest
 * video; getVideos uses both constructors.
 */
package com.zaltafen.bandhook.model;

public class Video {
    int id;
    public final String name;
    public final String url;
    public final String image;

    public Video(String name, String url, String image) {
        this.name = name;
        this.url = url;
        this.image = image;
    }

    public Video(com.echonest.api.v4.Video echonestVideo) {
        this.name = echonestVideo.getTitle();
        this.url = echonestVideo.getURL();
        this.image = echonestVideo.getImageURL();
    }
}
