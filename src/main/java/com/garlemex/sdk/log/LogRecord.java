package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.TrackStreamResolver.StreamMode;

/**
 * Structure to define a record measuring listen duration in live stream
 * or local streaming.
 *
 */
public final class LogRecord {

  private long songId;
  private boolean preview = false;
  private long listeningTime = 0;
  private StreamMode mode;

  /**
   * Constructor.
   * @param songId   Identifier of the streamed song.
   * @param mode     Type of stream for the song.
   * @param preview  true if the streamable track is a preview.
   */
  public LogRecord(long songId, StreamMode mode, boolean preview) {
    this.songId = songId;
    this.mode = mode;
    this.preview = preview;
  }

  /**
   * @return the song id.
   */
  public long getSongId() {
    return this.songId;
  }

  /**
   * Adds subDuration to listeningTime.
   *
   * @param subDuration additional time to add.
   */
  public void addListeningTime(long subDuration) {
    if (subDuration > 0) {
      this.listeningTime += subDuration;
    }
  }

  /**
   * @return the stream mode.
   */
  public StreamMode getMode() {
    return mode;
  }

  /**
   * @return the track/ song is a preview or not.
   */
  public boolean isPreview() {
    return preview;
  }

  /**
   * @return the accumulated listening time.
   */
  public long getListeningTime() {
    return listeningTime;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "LogRecord [songId=" + songId
        + ", listeningTime=" + listeningTime
        + ", mode=" + mode + ", preview=" + preview + "]";
  }

}
