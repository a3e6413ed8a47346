// Stand-in for outside code (Echo Nest Java client, served by no registry): an artist found by a search.
package com.echonest.api.v4;

import java.util.List;

public class Artist {
    private final List<Image> images;
    private final List<Video> videos;

    Artist(List<Image> images, List<Video> videos) {
        this.images = images;
        this.videos = videos;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
