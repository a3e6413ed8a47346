/*
 * Builds players and keeps the process-wide state they share. The constructor optionally registers
 * a connectivity receiver and creates one static wake-lock listener. createPlayer wires a new set
 * of collaborators into each PlayerImpl: a live API and policy, an HTTP buffer manager and a
 * native real player that share one cache file path, a URL decoder, a log sender and an auth
 * header builder. Each new player is then attached to the shared wake-lock listener.
 * unregisterConnectionStateListener undoes the receiver registration when the factory is no longer
 * needed.
 */
package com.garlemex.sdk.player.impl;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.core.SdkConfig;
import com.garlemex.sdk.live.impl.LiveApi;
import com.garlemex.sdk.live.impl.LivePolicyImpl;
import com.garlemex.sdk.log.LogSender;
import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.PlayerFactory;
import com.garlemex.sdk.player.TooManyPlayersExceptions;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.networkcheck.NetworkChecker;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;


public class DefaultPlayerFactory implements PlayerFactory {
    
    
    private Application application;
    private NetworkChecker networkChecker;
    private BroadcastReceiver networkReceiver = new NetworkReceiver();
    /**
     * Static, so every player from every factory in the process reports to one listener and one
     * activity count; it is built from the application context of the first factory constructed.
     */
    private static volatile WakeLockListener wakeLockListener;
    /** Numbers the buffer files, so that no two players write the same one. */
    private static final AtomicInteger bufferCount = new AtomicInteger();
    
    private DeezerConnect deezerConnect;
    private String accessToken;
    
    
    public DefaultPlayerFactory (Application application, DeezerConnect deezerConnect, NetworkChecker networkChecker)
            throws OAuthException, DeezerError {
        this.application = application;
        this.networkChecker = networkChecker;
        // The receiver is registered only when a checker is given, and
        // unregisterConnectionStateListener uses the same condition, so the two calls stay paired.
        if(networkChecker != null) {
            IntentFilter intentFilter=new
                    IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            application.registerReceiver(networkReceiver, intentFilter);
        }
        if( wakeLockListener == null) {
            wakeLockListener = new WakeLockListener(application.getApplicationContext());
        }
        this.deezerConnect = deezerConnect;
        // The access token is read once here, so every player from this factory gets the token
        // current at construction, while the radio token is read again on each createPlayer call.
        this.accessToken = this.deezerConnect.getAccessToken();
    }
    
    @Override
    public Player createPlayer() throws TooManyPlayersExceptions {
        // Each player gets its own live API and policy, built from whatever live settings
        // SdkConfig holds at the time of the call.
        LiveApi liveApi = new LiveApi(SdkConfig.getInstance().getLiveSettings());
        LivePolicyImpl livePolicy = new LivePolicyImpl(liveApi, deezerConnect);
        // Every player gets its own buffer file in the application cache directory.
        String bufferPath = new File(application.getCacheDir(), "buffer" + bufferCount.getAndIncrement() + ".dz")
                .getAbsolutePath();
        // The buffer manager and the real player receive the same path, for example buffer0.dz for
        // the first player and buffer1.dz for the second.
        HttpBufferManagerFactory httpBufferManagerFactory = new HttpBufferManagerFactory(bufferPath, networkChecker);
        // Throws TooManyPlayersExceptions when the native side refuses another player, and the
        // objects built above are then simply discarded.
        RealPlayerImpl realPlayer = new RealPlayerImpl(bufferPath);
        URLDecoderImpl urlDecoder = new URLDecoderImpl(application);
        LogSender logSender = new LogSender(deezerConnect);
        AuthHeaderBuilder headerBuilder = new AuthHeaderBuilder(application);
        
        Player player = new PlayerImpl(realPlayer,
                                      urlDecoder,
                                      httpBufferManagerFactory,
                                      headerBuilder,
                                      livePolicy,
                                      logSender,
                                      accessToken,
                                      deezerConnect.getRadioToken());
        // Registering here makes this player's INITIALIZING and STOPPED states count toward
        // holding the shared wake lock.
        player.addOnPlayerStateChangeListener(wakeLockListener);
        return player;
    }
    
    /**
     * Does nothing when no receiver was registered, that is when no checker was given. Android
     * throws IllegalArgumentException for a second call.
     */
    public void unregisterConnectionStateListener() {
        if (networkChecker != null) {
            application.unregisterReceiver(networkReceiver);
        }
    }
    
    
    private final class NetworkReceiver extends BroadcastReceiver {
        
        private DefaultPlayerFactory factory;

        private NetworkReceiver() {
            this.factory = DefaultPlayerFactory.this;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Forwards each connectivity broadcast to the checker together with the receiving
            // context.
            if (this.factory.networkChecker != null) {
                this.factory.networkChecker.checkNetworkState(context);
            }
        }
    }
    
    /**
     * Holds a partial wake lock while at least one player is between INITIALIZING and STOPPED,
     * using a count shared by all players.
     */
    private static final class WakeLockListener implements OnPlayerStateChangeListener {
        private final PowerManager.WakeLock wakeLock;
        private int activeCount = 0;
        
        public WakeLockListener(final Context context){
            PowerManager powerManager = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);
            this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "playbackWakeLock");
        }
        

        @Override
        public final void onPlayerStateChange(final PlayerState playerState,
                                              final long timeposition) {
            // Synchronized, so that the count and the acquire or release stay consistent when
            // several players report at once.
            synchronized (this) {
                if (playerState == PlayerState.INITIALIZING) {
                    // Example: two players initialize, so the count goes 0 to 1 (lock acquired)
                    // and then to 2; one stops, leaving 1 and the lock held; the other stops, the
                    // count reaches 0 and the lock is released. All other states are ignored.
                    if (this.activeCount == 0) {
                        this.wakeLock.acquire();
                    }
                    ++this.activeCount;
                } else if (playerState == PlayerState.STOPPED) {
                    --this.activeCount;
                    if (this.activeCount == 0) {
                        this.wakeLock.release();
                    }
                }
            }
        }
    }

}
