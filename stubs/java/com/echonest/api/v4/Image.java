// Stand-in for outside code (Echo Nest Java client, served by no registry): an artist image.
package com.echonest.api.v4;

public class Image {
    private final String url;

    Image(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
