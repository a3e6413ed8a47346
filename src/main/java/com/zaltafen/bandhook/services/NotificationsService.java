package com.zaltafen.bandhook.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.model.NotificationDAO;
import com.zaltafen.bandhook.persistence.NotificationsDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass of {@link Service} that goes through the discographies of the
 * favourite artists and stores a notification for each album not yet saved.
 */

public class NotificationsService extends Service {
	
    private static final String TAG = NotificationsService.class.getSimpleName();
    
    /** Millis to wait between artists */
    private static final long TIME_BETWEEN_ARTISTS = 1000;
    
    public static final int ID = 2343243;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Checks the favourite artists' albums in a background thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				NotificationsDataSource ds = new NotificationsDataSource();
                DbApi api = DbApi.singleton();
				ArrayList<Artist> favArtist = DbApi.singleton().getFavourites();
				for (Artist artist : favArtist) {
					List<Album> discography = api.getDiscography(artist.getId(), artist.getName());
					// Null when no album of the artist is found anywhere
					if (discography != null) {
						for (Album a : discography) {
							ds.trySaveNotification(generateNotification(a.getId()));
						}
					}
					// Pause between artists
			    	try {
						Thread.sleep(TIME_BETWEEN_ARTISTS);
					} catch (InterruptedException e) {
						Log.d(TAG, "Error sleeping thread", e);
					}
				}
				stopSelf(startId);
			}
		}).start();
    	return START_STICKY;
    }
    
    private NotificationDAO generateNotification(long id) {
    	NotificationDAO notification = new NotificationDAO();
		notification.setItemId(id);
		notification.setDate(System.currentTimeMillis());
		notification.setRead(false);
		notification.setVisible(true);
		notification.setType(0);
		return notification;
    }
}
