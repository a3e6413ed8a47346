/*
 * Artist model that can be filled by Gson, from explicit values, or from a Last.fm artist. Gson
 * maps the JSON "data" array to the album list. The biography is trimmed of its trailing link each
 * time it is read, and the stored text keeps the link.
 */
package com.zaltafen.bandhook.model;

import com.google.gson.annotations.SerializedName;
import com.zaltafen.androidutils.StringUtils;

import de.umass.lastfm.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class Artist extends Thumbnailable {

    private long id = -1;
    /**
     * Deezer is assumed unless setOriginApi says otherwise.
     */
    private int originApi = DbApi.DEEZER;

    private String name;

    @SerializedName("data")
    private List<Album> listAlbum = new ArrayList<Album>();

    private String biography;
    /**
     * Set only by setCorrectedThumbnail. A URL given through the constructor or setThumbnailUrl
     * leaves it false.
     */
    private boolean correctUrl;

    public Artist() {}

    public Artist(long id, String name, String imageSmallUrl) {
        this.id = id;
        this.name = name;
        this.setThumbnailUrl(imageSmallUrl);
    }

    public Artist(de.umass.lastfm.Artist info) {
        // A null Last.fm artist gives an empty Artist with the default id and origin.
        if(info != null) {
            this.name = info.getName();
            // Uses the MEGA image size from Last.fm as the picture.
            this.picture = info.getImageURL(ImageSize.MEGA);
            this.biography = info.getWikiText();
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Album> getListAlbum() {
        return listAlbum;
    }

    public void setListAlbum(List<Album> listAlbum) {
        this.listAlbum = listAlbum;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, so only the id
        // affects the hash.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "Artist [id=" + id + ", name=" + name + ", image=" + picture + "]";
    }

    public String getBiography() {
        return formatBiography(biography);
    }

    private String formatBiography(String biography){
        if(!StringUtils.isNullOrEmpty(biography)){
            // Cuts from the last "<a href=" and also drops the character just before it. For "Band
            // from X. <a href=…>", the tag starts at 13, so the result is "Band from X.". A link
            // at position 0 is kept.
            int deletePos = biography.lastIndexOf("<a href=");
            if(deletePos > 0){
                biography = biography.substring(0, (deletePos-1));
            }
        }
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setCorrectedThumbnail(String imageSmallUrl) {
        this.picture = imageSmallUrl;
        correctUrl = true;
    }

    public boolean hasCorrectThumbnail(){
        return correctUrl;
    }

    public void setOriginApi(int api) {
        originApi = api;
    }

    public int getOriginApi() {
        return originApi;
    }

}
