/*
 * Persists notification rows in one SQLite table and reads them back, treating item id plus type
 * as the key for duplicate checks. trySaveNotification runs a lookup query before inserting, so a
 * notification whose item and type are already stored is skipped. insertNotification writes only
 * item id and date and leaves the other columns to their defaults. findLastNotifications reads the
 * newest rows by date, and markNotificationsAsReaad flips unread rows to read. The constructor
 * caches the database from DbManager, while the public insert, find and mark methods fetch it
 * again from DbManager on each call.
 */
package com.zaltafen.bandhook.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zaltafen.bandhook.Constants;
import com.zaltafen.bandhook.managers.DbManager;
import com.zaltafen.bandhook.model.AlbumNotification;
import com.zaltafen.bandhook.model.NotificationDAO;

import java.util.ArrayList;
import java.util.List;

public class NotificationsDataSource {
	
	private static final String TABLE_NAME = "NotificationsTable";
	
	/**
	 * Schema for the table; its column names must stay equal to the Columns constants used in
	 * every query. read and type default to 0, so rows written by insertNotification, which sets
	 * neither, count as unread and type 0, while visible is left NULL.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE "
			+ TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "itemId INTEGER, "
			+ "date INTEGER, "
			+ "read INTEGER DEFAULT 0, "
			+ "visible INTEGER, "
			+ "type INTEGER DEFAULT 0)";
	
	private final SQLiteDatabase mDb;

	public NotificationsDataSource() {
		super();
		mDb = DbManager.getDb();
	}
	
	/**
	 * Deduplicates on itemId and type only: a second notification for the same item and type is
	 * dropped even when its date or flags differ.
	 */
	public void trySaveNotification(NotificationDAO notification) {
		if (!existsNotification(notification)) {
			saveNotification(notification);
		}
	}
	
	private void saveNotification(NotificationDAO notification) {
		ContentValues values = new ContentValues();
		values.put(Columns.ITEM_ID, notification.getItemId());
		values.put(Columns.DATE, notification.getDate());
		values.put(Columns.READ, notification.isRead());
		values.put(Columns.VISIBLE, notification.isVisible());
		values.put(Columns.TYPE, notification.getType());
		mDb.insert(TABLE_NAME, null, values);
	}
	
	private boolean existsNotification(NotificationDAO notification) {
		// Selection arguments are bound as strings, e.g. item 42 of type 0 gives {"42", "0"};
		// moveToFirst is true when at least one row matches, and the cursor is closed before
		// returning.
		Cursor c = mDb.query(
				TABLE_NAME,
				null,
				Columns.ITEM_ID + " = ? AND " + Columns.TYPE + " = ?",
				new String[] { String.valueOf(notification.getItemId()),
						String.valueOf(notification.getType()) }, null, null,
				null);
		boolean ret = c.moveToFirst();
		c.close();
		return ret;
	}
	
	public long insertNotification(long itemId, long date) {
		ContentValues values = new ContentValues();
        values.put(Columns.ITEM_ID, itemId);
        values.put(Columns.DATE, date);
        SQLiteDatabase db = DbManager.getDb();
        // Returns the new row id, or -1 when SQLite reports that the insert failed.
        return db.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * Searching in last 20 records
	 * @return At most 1 element. It only compares the most recent to nofitiy
	 */
	public List<AlbumNotification> findLastNotifications() {
		SQLiteDatabase db = DbManager.getDb();
		String limit = String.valueOf(Constants.NOTIFICATIONS_LIMIT);
        // Rows come newest first; the limit caps how many rows the query fetches, but only the
        // first row is mapped below.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, Columns.DATE + " desc", limit);
            
        List<AlbumNotification> notifications = new ArrayList<AlbumNotification>();
        // An empty table leaves the list empty; the visible column is not read back into the
        // notification.
        if(c.moveToFirst()) {
        	AlbumNotification n = new AlbumNotification();
        	n.setId(c.getLong(c.getColumnIndex(Columns._ID)));
        	n.setItemId(c.getLong(c.getColumnIndex(Columns.ITEM_ID)));
        	n.setDate(c.getLong(c.getColumnIndex(Columns.DATE)));
        	n.setRead(c.getInt(c.getColumnIndex(Columns.READ)) != 0);
        	n.setType(c.getInt(c.getColumnIndex(Columns.TYPE)));
        	
        	notifications.add(n);
        }
        
        c.close();
        
        return notifications;
	}
	
	public void markNotificationsAsReaad() {
		ContentValues values = new ContentValues();
		values.put(NotificationsDataSource.Columns.READ, 1);
		// Only rows whose read value is 0 are updated, so rows already marked read are left as
		// they are.
		DbManager.getDb().update(TABLE_NAME, values, NotificationsDataSource.Columns.READ + "=?", new String[] { "0" });
	}
	
	/**
	 * BaseColumns supplies _ID, which matches the _id primary key declared in CREATE_TABLE and
	 * read in findLastNotifications.
	 */
	interface Columns extends BaseColumns {
		String ITEM_ID = "itemId";
		
		String DATE = "date";
		
		String READ = "read";
		
		String VISIBLE = "visible";
		
		String TYPE = "type";
	}

}
