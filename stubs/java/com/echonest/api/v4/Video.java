// Stand-in for outside code (Echo Nest Java client, served by no registry): an artist video.
package com.echonest.api.v4;

public class Video {
    private final String title, url, imageUrl, site;

    Video(String title, String url, String imageUrl, String site) {
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.site = site;
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }

    public String getImageURL() {
        return imageUrl;
    }

    public String getSite() {
        return site;
    }
}
