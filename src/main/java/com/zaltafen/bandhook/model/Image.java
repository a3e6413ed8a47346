/*
 * Keeps only the URL of an Echonest image, read once when built.
 */
package com.zaltafen.bandhook.model;

/**
 * An artist image from Echonest.
 */
public class Image {
    private String url;

    public Image(com.echonest.api.v4.Image echonestImage) {
        this.url = echonestImage.getURL();
    }

    public String getUrl() {
        return url;
    }
}
