/*
 * Holds a notification row's fields as plain getters and setters, with no checks on values.
 */
package com.zaltafen.bandhook.model;

/**
 * One row of the notifications table: the item it tells of, when, and its flags.
 */
public class NotificationDAO {

    private long itemId;
    /**
     * The date is stored as a long, and this class doesn't fix its unit.
     */
    private long date;
    private boolean read;
    private boolean visible;
    /**
     * Type is a plain int, and the code that writes the row decides which values it takes.
     */
    private int type;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
