/*
 * Plays a track through an Android AudioTrack, with a native library doing the decoding. init
 * resets state and builds the track on a helper thread. play waits for that track, starts the
 * native stream on its first call and launches FeedRunnable, which asks the native side for
 * chunks. DataWriter writes chunks to the track and moves a notification marker ahead. When
 * playback reaches the marker, PositionListener fetches one more chunk, so feeding keeps pace with
 * playback. stop, seek and release tear down or rebuild the track under the same locks that
 * writing uses.
 */
package com.garlemex.sdk.player.impl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.TooManyPlayersExceptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RealPlayerImpl extends AbstractRealPlayer {

    private String filePath = null;
    /**
     * Stays -1 until setTrackLength is called; it is passed to cStart and divided by 16 for the
     * duration.
     */
    private long trackLength = -1;

    /**
     * -1 means stopped. The feeder then requests nothing, and DataWriter writes only chunks tagged
     * with this exact value.
     */
    private long streamPosition = -1;

    private byte[] digestKey = null;

    private AudioTrack audioTrack = null;
    private FeedRunnable feeder = new FeedRunnable();
    private DataWriter writer = new DataWriter();

    private PositionListener positionListener = new PositionListener();
    /**
     * playLock guards writes, stop and release. feedLock lets only one feed run call cGetAudio at
     * a time, whether it runs on the feeder thread or from a marker callback.
     */
    private Object playLock = new Object();
    private Object feedLock = new Object();
    /**
     * Running count of frames handed to the track, used to place the next notification marker.
     */
    private int markerPosition = 1;
    private int progressInterval = 1000;
    private boolean started = false;
    /**
     * Milliseconds added to the track head position. It is set after a seek because the rebuilt
     * track counts from zero.
     */
    private long positionOffset = 0;
    private boolean endReached = false;
    private int pendingFrames = 0;

    private final Object audioLock = new Object();

    /**
     * Holds -100 until cCreate returns. A negative id skips track creation in init.
     */
    private int nativeId = -100;

    static {
        System.loadLibrary("deezer");
        // totalFeedTime is static, so it is shared by every instance.
        totalFeedTime = 0;
    }

    public native int cCreate(RealPlayerImpl myself);

    public native int cStart(String filepath, long trackLength,
            byte[] digestKey, RealPlayerImpl myself);

    public native int cGetAudio(RealPlayerImpl myself, long position, int chunkSize);

    public native void cStop(RealPlayerImpl myself);

    public native long cSeek(RealPlayerImpl myself, long position);

    public native void cRelease(RealPlayerImpl myself);

    /**
     * Create a RealPlayerImpl
     * 
     * @param filePath
     *            full path name of temp file
     * @throws TooManyPlayersExceptions
     *            if no more players can be created
     */
    public RealPlayerImpl(String filePath) throws TooManyPlayersExceptions {
        this.filePath = filePath;
        this.nativeId = cCreate(this);
        // -2 from cCreate means the native side has no room for another player.
        if (this.nativeId == -2) {
            throw new TooManyPlayersExceptions();
        }
    }

    @Override
    public int getId() {
        return this.nativeId;
    }

    @Override
    public void setTrackLength(long trackLength) {
        this.trackLength = trackLength;

    }

    @Override
    public long getTrackDuration() {
        // Native positions are 16 units per millisecond, as seek's conversion shows, so a
        // trackLength of 160000 gives 10000 ms.
        return (this.trackLength / 16);
    }

    @Override
    public long getPosition() {
        if (this.audioTrack != null) {
            long time;
            try {
                // Head position in frames converted to ms, for example 44100 frames at 44100 Hz
                // gives 1000. If the track is in an invalid state, the IllegalStateException is
                // swallowed and 0 is returned.
                time = this.audioTrack.getPlaybackHeadPosition() * 1000L
                        / this.audioTrack.getPlaybackRate();
                time += this.positionOffset;
                return time;
            } catch (IllegalStateException e) {
            }
        }
        return 0;
    }

    /**
     * Receives a chunk of audio data and writes it to the audio track.
     */
    public final void onDataReceived(byte[] data, int offset, int length, long position) {
        this.writer.setData(data, offset, length, position);
        this.writer.run();
    }

    @Override
    public void play() {
        synchronized (this.audioLock) {
            // Blocks until initAudioTrack's helper thread has stored a track and called notifyAll.
            // Interruptions are ignored, so this waits indefinitely if no track is ever made.
            while (this.audioTrack == null) {
                try {
                    this.audioLock.wait();
                } catch (InterruptedException e) {
                }
            }

        }
        // Also resumes a paused track. Only the first play after init or stop goes into the setup
        // below.
        this.audioTrack.play();

        if (!this.started) {
            this.started = true;
            cStart(this.filePath, this.trackLength, this.digestKey, this);
            this.audioTrack.setPlaybackPositionUpdateListener(positionListener);
            setPlayerProgressInterval(progressInterval);

            // Starts with 20-unit requests to fill the track. Marker callbacks later ask for 1 at
            // a time.
            this.feeder.setChunkSize(20);
            Thread thread = new Thread(this.feeder);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    @Override
    public void pause() {
        if (audioTrack != null) {
            this.audioTrack.pause();
        }
    }

    @Override
    public void stop() {
        synchronized (this.playLock) {
            // Setting -1 first stops further feed requests and writes, even if the track is not
            // initialized.
            this.streamPosition = -1;
            if (this.audioTrack != null
                    && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                this.audioTrack.stop();
                this.audioTrack.flush();

                this.audioTrack.release();
                // A released track can't be paused or played: play waits for the next init.
                this.audioTrack = null;

                this.started = false;

                this.positionOffset = 0;
            }
            // The native stream is stopped whether or not a track existed.
            cStop(this);
        }
    }

    @Override
    public void init(long startingPosition) {
        // Clears the end, marker and feed counters so a new track starts fresh. started=false lets
        // the next play call cStart again.
        this.started = false;
        this.endReached = false;

        this.markerPosition = 1;
        this.streamPosition = startingPosition;
        pendingFrames = 0;
        totalFeedTime = 0;

        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            // The key is the MD5 of the decimal text of the starting position, for example of "0"
            // when starting at 0, and is passed to cStart.
            this.digestKey = digest.digest(Long.toString(this.streamPosition)
                    .getBytes());
        } catch (NoSuchAlgorithmException e) {
            this.digestKey = null;
            throw new RuntimeException("Unexpected exception during MD5 digest",
                    e);
        }
        if (this.nativeId >= 0) {
            initAudioTrack();
        }
    }

    @Override
    public void seek(long millisec) throws IndexOutOfBoundsException {
        long newPos;
        if (this.audioTrack != null) {

            // Milliseconds go to native units, so 2000 becomes 32000. A result of -1 rejects the
            // seek and leaves the current track untouched.
            newPos = cSeek(this, millisec * 16);

            if (newPos != -1) {
                // stop the player.
                this.audioTrack.flush();
                this.audioTrack.stop();

                // release the audiotrack and recreate it for resynch property.
                this.audioTrack.release();
                initAudioTrack();
                // Converts the native result back to milliseconds so getPosition reports the
                // absolute position.
                this.positionOffset = newPos / 16;
                this.pendingFrames = 0;
                this.endReached = false;
                this.markerPosition = 1;
                this.audioTrack.setNotificationMarkerPosition(this.markerPosition);
                this.audioTrack.setPlaybackPositionUpdateListener(this.positionListener);
                setPlayerProgressInterval(this.progressInterval);

                this.feeder.setChunkSize(20);
                // Unlike play, this feeder thread keeps the default priority.
                new Thread(this.feeder).start();
            }

        }

    }

    @Override
    public void setPlayerProgressInterval(long progressIntervalMs) {
        this.progressInterval = (int) progressIntervalMs;

        if (this.audioTrack != null) {
            // Converts the interval to frames, so 1000 ms at 44100 Hz notifies every 44100 frames.
            this.audioTrack.setPositionNotificationPeriod(this.progressInterval
                    * this.audioTrack.getPlaybackRate() / 1000);
        }
    }

    @Override
    public void release() {
        synchronized (this.playLock) {

            if (audioTrack != null) {
                this.audioTrack.release();
                this.audioTrack = null;

                this.positionOffset = 0;
            }

            // The native player is released even when no track exists.
            cRelease(this);
        }
    }

    private final class PositionListener implements
            AudioTrack.OnPlaybackPositionUpdateListener {
        private RealPlayerImpl owner;

        private PositionListener() {
            this.owner = RealPlayerImpl.this;
        }

        @Override
        public final void onMarkerReached(final AudioTrack track) {
            // The identity check ignores callbacks from a track that seek or stop has already
            // replaced.
            if (track == this.owner.audioTrack) {
                this.owner.feeder.setChunkSize(1);
                this.owner.feeder.run();
            }
        }

        @Override
        public final void onPeriodicNotification(final AudioTrack track) {
            // After the end, only the full duration is reported, and only once the position has
            // reached it.
            if (this.owner.endReached) {
                if (this.owner.getPosition() >= this.owner.getTrackDuration()) {
                    this.owner.notifyProgress(this.owner.getTrackDuration());
                }

            } else {
                notifyProgress(this.owner.getPosition());
            }
        }
    }

    private final class FeedRunnable implements Runnable {
        private RealPlayerImpl owner;

        private int chunkSize = 1;

        private FeedRunnable() {
            this.owner = RealPlayerImpl.this;
        }

        public final void setChunkSize(final int chunkSize) {
            this.chunkSize = chunkSize;
        }

        @Override
        public final void run() {
            long startFeed = 0;
            int res = 0;
            synchronized (this.owner.feedLock) {
                startFeed = System.currentTimeMillis();
                try {

                    if (this.owner.streamPosition != -1) {
                        // 0 means no data yet, so it polls every 100 ms. Any exception, including
                        // an interrupt, ends the wait and is swallowed.
                        while ((res = this.owner.cGetAudio(this.owner,
                                this.owner.streamPosition, this.chunkSize)) == 0) {
                            Thread.sleep(100);
                        }
                    }
                } catch (Exception e) {
                }
                // -1 marks the end: the flag switches periodic reporting, and 2048 zero bytes (512
                // frames) are written. -2 reports the song as not allowed.
                if (res == -1) {
                    this.owner.endReached = true;
                    this.owner.writer.setData(silenceBuffer, 0,
                            silenceBuffer.length, this.owner.streamPosition);
                    this.owner.writer.run();
                } else if (res == -2) {
                    this.owner.notifyError(new NotAllowedToPlayThatSongException());
                }
                // Adds the time spent in this run, including polling sleeps, to the static total.
                totalFeedTime += (System.currentTimeMillis() - startFeed);
            }
        }
    }

    private final class DataWriter implements Runnable {
        private RealPlayerImpl owner;

        private byte[] data;
        private int offset;
        private int length;
        private long position;

        private DataWriter() {
            this.owner = RealPlayerImpl.this;
        }

        public final void setData(final byte[] data, int offset, int length,
                                  long position) {
            this.data = data;
            this.offset = offset;
            this.length = length;
            this.position = position;
        }

        @Override
        public final void run() {
            synchronized (this.owner.playLock) {
                if (this.owner.audioTrack != null) {

                    // The marker is placed pendingFrames short of the written total, so the next
                    // chunk is requested while about that many frames are still queued.
                    this.owner.audioTrack.setNotificationMarkerPosition(this.owner.markerPosition
                            - this.owner.pendingFrames);
                    // Chunks tagged with a position other than the current one are not written.
                    if (this.position == this.owner.streamPosition) {
                        this.owner.audioTrack.write(this.data, this.offset,
                                this.length);
                    }
                    if (this.owner.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        // 16-bit stereo is 4 bytes per frame, so 2048 bytes count as 512 frames.
                        // pendingFrames keeps the largest chunk seen, and the marker only advances
                        // while the track is playing.
                        this.owner.pendingFrames = (this.owner.pendingFrames > this.length / 4) ? this.owner.pendingFrames
                                : this.length / 4;
                        this.owner.markerPosition += this.length / 4;
                    }

                    // For a chunk with a different position, the track is flushed and released.
                    if (this.position != this.owner.streamPosition) {
                        this.owner.audioTrack.flush();
                        this.owner.audioTrack.release();
                    }
                }
            }
        }
    }

    private final class CompletionFlag {
        private RealPlayerImpl owner;

        private boolean done = false;

        private CompletionFlag() {
            this.owner = RealPlayerImpl.this;
        }

        public final void markDone() {
            this.done = true;
        }

        public final void reset() {
            this.done = false;
        }

        public final boolean isDone() {
            return this.done;
        }

    }

    private static long totalFeedTime = 0;
    private final static byte[] silenceBuffer = new byte[2048];

    /**
     * Builds the track on a separate thread at maximum priority and waits up to 2000 ms. It throws
     * IllegalStateException if the thread has not finished by then.
     */
    private void initAudioTrack() {
        final CompletionFlag flag = new CompletionFlag();

        try {
            final AtomicBoolean initializing = new AtomicBoolean();
            initializing.set(true);

            new Thread() {
                @Override
                public void run() {
                    Thread.currentThread().setPriority(MAX_PRIORITY);
                    synchronized (RealPlayerImpl.this.audioLock) {
                        // 44.1 kHz stereo 16-bit PCM, with a buffer ten times the platform
                        // minimum.
                        int size = AudioTrack.getMinBufferSize(44100,
                                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT);
                        RealPlayerImpl.this.audioTrack = new AudioTrack(
                                AudioManager.STREAM_MUSIC, 44100,
                                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                AudioFormat.ENCODING_PCM_16BIT, 10 * size,
                                AudioTrack.MODE_STREAM);

                        flag.markDone();
                        initializing.set(false);
                        // Wakes both this method's timed wait and any play call blocked on
                        // audioLock.
                        RealPlayerImpl.this.audioLock.notifyAll();

                    }
                }
            }.start();

            synchronized (this.audioLock) {

                // If the helper thread finished before this lock was taken, the wait is skipped.
                if (initializing.get()) {
                    this.audioLock.wait(2000);
                }
            }
        } catch (Exception e) {
            // Any exception, such as an interrupt during the wait, clears the flag so that the
            // check below throws.
            flag.reset();
        }

        if (!flag.isDone()) {
            throw new IllegalStateException("Failed to create Audio Player");
        }
    }

}
