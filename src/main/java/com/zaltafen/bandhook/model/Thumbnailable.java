/*
 * Base for models that carry a thumbnail URL, plus size suffixes that getThumbnailUrl(String)
 * appends to it.
 */
package com.zaltafen.bandhook.model;

public abstract class Thumbnailable {

    String picture;

    public static final String SMALL = "?size=small";
    public static final String MEDIUM = "?size=medium";
    public static final String LARGE = "?size=big";

    public String getThumbnailUrl(){
        return picture;
    }

    /**
     * A null URL concatenates to null?size=small, so the contains check returns null; any URL
     * containing null is rejected the same way.
     */
    public String getThumbnailUrl(String size){
        String pic;
        pic = getThumbnailUrl() + size;

        if (pic.contains("null")){
            pic = null;
        }
        return pic;
    }

    public void setThumbnailUrl(String picture){
        this.picture = picture;
    }

    /**
     * A "//" past the scheme separator marks a placeholder thumbnail URL.
     */
    public static boolean isMockThumbnail(String url){
        return url.lastIndexOf("//")>7;
    }

}
