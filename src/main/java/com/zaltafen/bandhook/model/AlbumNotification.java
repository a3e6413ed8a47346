package com.zaltafen.bandhook.model;

/**
 * A stored notification of a new album, with its row id.
 */
public class AlbumNotification extends NotificationDAO {

    private long id;

    public void setId(long id) {
        this.id = id;
    }
}
