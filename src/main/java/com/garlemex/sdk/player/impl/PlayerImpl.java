package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.live.LivePolicy;
import com.garlemex.sdk.live.event.LivePolicyListener;
import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.log.LogSenderApi;
import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamLimitationException;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.RealPlayerListener;
import com.garlemex.sdk.player.impl.state.AbstractPlayerState;
import com.garlemex.sdk.player.impl.state.PlayerStateHandler;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;

import org.apache.http.client.ClientProtocolException;

/**
 * Concrete implementation of the Player.
 */
public final class PlayerImpl extends BasePlayer {
	/**
	 * Current position in ms
	 */
	private long position;

	/**
	 * <p>
	 * Current state of the player.
	 * <p>
	 * The state defines what operations are allowed.
	 */
	private PlayerStateHandler state = null;

	/**
	 * The real player.
	 */
	private RealPlayer realPlayer = null;

	/**
	 * The buffer manager.
	 */
	private BufferManager bufferManager = null;

	/**
	 * The buffer factory.
	 */
	private BufferManagerFactory bufferManagerFactory = null;

	/**
	 * The buffer listener.
	 */
	private BufferEventListener bufferListener = new BufferEventListener();

	/**
	 * The buffer progress
	 */
	private double bufferProgress = 0;

	/**
	 * The track id decoder
	 */
	private TrackStreamResolver urlDecoder = null;

	/**
	 * The live manager.
	 */
	private LivePolicy livePolicy = null;

	/**
	 * The live listener.
	 */
	private LivePolicyListener liveListener = new LiveEventListener();

	/**
	 * The listening recorder.
	 */
	private LogSenderApi logSender = null;

	/**
	 * The listening stats
	 */
	private LogRecord listeningStats = null;

	/**
	 * Are the user allow to seek?
	 */
	private boolean allowedToSeek = false;

	/**
	 * Current live ID set when creating this player.
	 */
	private String liveId;

	private String radioToken;

	private AuthHeaderProvider headerFactory;

	/**
	 * Create a new Player.
	 * 
	 * @param realPlayer
	 *            the real player.
	 * @param urlDecoder
	 *            the url decoder.
	 * @param bufferFactory
	 *            the buffer factory
	 * @param headerProvider
	 *            the header provider
	 * @param livePolicy
	 *            the live policy
	 * @param logSender
	 *            the log sender
	 * @param liveId
	 *            the live id (can be null)
	 * @param radioToken
	 *            the token used to decode the stream token when no live id is set
	 */
	public PlayerImpl(RealPlayer realPlayer, TrackStreamResolver urlDecoder, BufferManagerFactory bufferFactory,
			AuthHeaderProvider headerProvider, LivePolicy livePolicy, LogSenderApi logSender, String liveId,
			String radioToken) {
		super();

		if (realPlayer == null) {
			throw new InvalidParameterException("PlayerImpl must have a non null realplayer.");
		}
		if (urlDecoder == null) {
			throw new InvalidParameterException("PlayerImpl must have a non null urlDecoder.");
		}
		if (bufferFactory == null) {
			throw new InvalidParameterException("PlayerImpl must have a non null bufferManagerFactory.");
		}
		if (headerProvider == null) {
			throw new InvalidParameterException("PlayerImpl must have a non null headerFactory.");
		}
		// A live policy is required only with a live id. Without one, a given policy is ignored
		// and the field stays null, which later code checks.
		if (livePolicy == null && liveId != null) {
			throw new InvalidParameterException("PlayerImpl must have a non null LivePolicy.");
		}
		if (logSender == null) {
			throw new InvalidParameterException("PlayerImpl must have a non null LogSender.");
		}

		this.liveId = liveId;
		this.radioToken = radioToken;
		this.realPlayer = realPlayer;
		this.realPlayer.setRealPlayerListener(new RealPlayerEventListener());
		this.urlDecoder = urlDecoder;
		this.bufferManagerFactory = bufferFactory;
		this.headerFactory = headerProvider;
		if (liveId != null) {
			this.livePolicy = livePolicy;
			this.livePolicy.addListener(this.liveListener);
			this.livePolicy.start2();
		}
		this.logSender = logSender;
		this.logSender.start();
		// The initial state is set last, so STARTED is announced only once every dependency is in
		// place.
		this.setState(new StartedState());
	}

	/**
	 * <p>
	 * Update position, with bounds control.
	 * <p>
	 * 
	 * @param newPosition
	 *            the new position.
	 */
	private void updatePosition(long newPosition, boolean trackAsListenedPosition) {
		// Clamps to [0, duration]. When counted as listened, the change since the last position is
		// added to the stats. Once the total passes 30000 ms, the record is handed to the log
		// sender and dropped, so each initialization sends at most one record.
		long oldPosition = this.position;
		this.position = newPosition;
		if (newPosition < 0) {
			this.position = 0;
		} else if (newPosition > this.getTrackDuration()) {
			this.position = this.getTrackDuration();
		}
		if (trackAsListenedPosition && listeningStats != null) {
			this.listeningStats.addListeningTime(this.position - oldPosition);
			if (this.listeningStats != null && this.listeningStats.getListeningTime() > 30000) {
				this.logSender.addRecord(listeningStats);
				this.listeningStats = null;
			}
		}
	}

	/**
	 * Change the new state.
	 * 
	 * @param newState
	 *            the new state.
	 */
	private void setState(PlayerStateHandler newState) {
		// The state is assigned and announced before prepare() runs. prepare() may call setState
		// itself (initializing moves straight to ready), so listeners can see two transitions in a
		// row, and the nested state is the one that stays.
		if (newState == null) {
			throw new IllegalStateException("The Player can't have a null state.");
		}
		this.state = newState;
		this.notifyPlayerStateChange(this.state.getState(), this.position);
		this.state.prepare();
	}

	/**
	 * <p>
	 * Handle an error.
	 * <p>
	 * It simply create and send the specific error, and then stop the player.
	 * 
	 * @param error
	 *            the error
	 */
	private void handleError(Exception error) {
		// Listeners are notified before stop(), so they see the position as it was when the error
		// occurred.
		this.notifyPlayerError(error, this.position);
		this.stop();
	}

	/**
	 * Playback may continue only if the position, as a percentage of the duration, trails the
	 * buffered percentage by at least 6 points. Once buffering is complete, the position only has
	 * to be before the end. Example: 50000 ms of a 200000 ms track is 25%, so buffer 30 fails and
	 * buffer 31 passes. A zero duration makes the ratio NaN or infinite, so this always fails.
	 */
	private boolean hasEnoughBuffer() {
		boolean result = true;

		double currentPositionProgress = this.position * 100. / this.getTrackDuration();

		if (this.bufferProgress == 100) {
			if (!(currentPositionProgress < 100)) {
				result = false;
			}
		} else if (!((this.bufferProgress - currentPositionProgress) >= 6)) {
			result = false;
		}
		return result;
	}

	/**
	 * Manage the playback according to the status and the buffer.
	 */
	private void syncPlayback() {
		// Ignored while stopped. Completion is detected by exact equality, which works because
		// updatePosition clamps any overshoot to the duration. A position of 0 never counts as
		// complete. Transitions the current state rejects are reported to listeners instead of
		// thrown.
		if (this.state.getState() != PlayerState.STOPPED) {
			if (this.position > 0 && this.position == this.getTrackDuration()) {
				try {
					this.state.complete();
				} catch (IllegalStateException ex) {
					this.notifyPlayerError(ex, this.position);
				}
			} else if (!this.hasEnoughBuffer()) {
				try {
					this.state.waitForData();
				} catch (IllegalStateException ex) {
					this.notifyPlayerError(ex, this.position);
				}
			} else {
				try {
					this.state.resume();
				} catch (IllegalStateException ex) {
					this.notifyPlayerError(ex, this.position);
				}
			}
		}
	}

	/**
	 * Update the buffer progress.
	 * 
	 * @param newBufferProgress
	 *            the new buffer progress.
	 */
	private void setBufferProgress(double newBufferProgress) {
		// Check consistency
		if (newBufferProgress != 0 && newBufferProgress < this.bufferProgress) {
			// Progress only moves forward, except for a reset to 0. The check uses the value
			// before clamping. Example: at 40, 35 throws and 0 resets.
			throw new IllegalStateException("Buffer progress can't go backward.");
		}

		// Set new value
		this.bufferProgress = newBufferProgress;
		if (newBufferProgress < 0) {
			this.bufferProgress = 0;
		} else if (newBufferProgress > 100) {
			this.bufferProgress = 100;
		}
	}

	/**
	 * Handle an error in the buffer manager
	 * 
	 * @param error
	 *            the error
	 */
	private void handleBufferError(Exception error) {
		this.notifyBufferError(error, this.bufferProgress);
		this.stop();
	}

	@Override
	public final PlayerState getPlayerState() {
		return this.state.getState();
	}

	@Override
	public final long getPosition() {
		// Returns the underlying player's position, not the clamped copy in position that
		// notifications carry.
		return this.realPlayer.getPosition();
	}

	@Override
	public final long getTrackDuration() {
		return this.realPlayer.getTrackDuration();
	}

	@Override
	public final void init(long startPosition, String streamToken) {
		// Any failure, not only an illegal transition, is reported instead of thrown.
		try {
			this.state.initialize(startPosition, streamToken);
		} catch (Exception ex) {
			this.notifyPlayerError(ex, this.position);
		}
	}

	@Override
	public final boolean isAllowedToSeek() {
		return this.allowedToSeek;
	}

	@Override
	public final void pause() {
		try {
			this.state.pause();
		} catch (IllegalStateException ex) {
			this.notifyPlayerError(ex, this.position);
		}
	}

	@Override
	public final void play() {
		try {
			this.state.play();
		} catch (IllegalStateException ex) {
			this.notifyPlayerError(ex, this.position);
		}
	}

	@Override
	public final void release() {
		try {
			this.state.release();
		} catch (IllegalStateException ex) {
			this.notifyPlayerError(ex, this.position);
		}
	}

	/**
	 * Seek to the given position. A position too close to the end of the
	 * buffered data is moved back to the last safely buffered position.
	 */
	@Override
	public final void seek(long newPosition) {
		// Nothing happens when seeking is not allowed. The loop repeats only through the continue
		// after a target is pulled back.
		while (this.allowedToSeek) {
			if (newPosition < 0) {
				newPosition = 0;
			}
			// With a partial buffer, a target within 6 points of the buffered end is pulled back
			// to the buffer end minus 6 points and checked again; below 6 points buffered, that is
			// the start of the track. With a complete buffer, any target in that margin jumps to
			// the track end: 190000 ms on a 200000 ms track (95%) becomes 200000.
			if (newPosition > 0 && newPosition * 100. / this.getTrackDuration() > this.bufferProgress - 6) {
				if (this.bufferProgress != 100) {
					newPosition = (long) Math.floor((this.bufferProgress - 6) * this.getTrackDuration() / 100.);
					continue;
				}
				newPosition = this.getTrackDuration();
			}
			this.updatePosition(newPosition, false);
			this.syncPlayback();
			this.notifyPlayerProgress(newPosition);
			// Read after syncPlayback, so it reflects any transition that call made. Playback
			// resumes only if it was PLAYING and the new position has enough buffer.
			PlayerState previousState = this.getPlayerState();
			// The underlying player is paused across the seek, and play() below restarts it when
			// allowed.
			this.pause();
			this.realPlayer.seek(newPosition);
			if (previousState == PlayerState.PLAYING && this.hasEnoughBuffer()) {
				this.play();
			}
			break;
		}
	}

	@Override
	public final void setPlayerProgressInterval(long interval) {
		this.realPlayer.setPlayerProgressInterval(interval);
	}

	@Override
	public final void stop() {
		try {
			this.state.stop();
		} catch (IllegalStateException ex) {
			this.notifyPlayerError(ex, this.position);
		}
	}

	/**
	 * 
	 */
	private final class StartedState extends AbstractPlayerState {
		/**
		 * The related player.
		 */
		private PlayerImpl owner = null;

		/**
		 * Create a new state for the enclosing player.
		 */
		StartedState() {
			super(PlayerState.STARTED);
			this.owner = PlayerImpl.this;
		}

		@Override
		public void prepare() {
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Provided stream token and position.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#initialize(long, String)
		 */
		@Override
		public void initialize(long position, String streamToken) {
			this.owner.setState(this.owner.new InitializingState(position, streamToken));
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop the floor condition.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#stop()
		 */
		@Override
		public void stop() {
			this.owner.setState(this.owner.new StoppedState());
		}
	}

	/**
	 * <p>
	 * "Initializing" state.
	 * <p>
	 * When initializing, we create all dependencies needed for correct playback
	 * : manage player, state policy to deal with perfect synchronization with
	 * server side, and buffer manager, to handle the streaming and the
	 * buffering. We also start these components.
	 * 
	 */
	private final class InitializingState extends AbstractPlayerState {
		/**
		 * The related player.
		 */
		private PlayerImpl owner = null;

		/**
		 * The stream token.
		 */
		private String token = null;

		/**
		 * The initialization position.
		 */
		private long position = -1;

		/**
		 * Create a new state for the enclosing player.
		 * 
		 * @param position
		 *            the start position
		 * @param token
		 *            the stream token
		 */
		InitializingState(long position, String token) {
			super(PlayerState.INITIALIZING);
			this.owner = PlayerImpl.this;
			this.position = position;
			this.token = token;
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Initialize dependencies.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#prepare()
		 */
		@Override
		public void prepare() {
			String url;
			byte[] header;
			try {
				if (this.owner.livePolicy != null) {
					this.owner.livePolicy.reportPlay(this.position);
				}
				// The token is decoded against the live id when set, else the radio token. Results
				// are looked up by the real player's id, so getUrl, getStreamMode and isPreviewUrl
				// must use that same id.
				this.owner.urlDecoder.decodeStreamToken(this.token,
						this.owner.liveId != null ? this.owner.liveId : this.owner.radioToken, this.owner.realPlayer
								.getId());
				url = this.owner.urlDecoder.getUrl(this.owner.realPlayer.getId());
				this.owner.realPlayer.init(this.position);
				// Seeking is enabled only for the MOD stream mode and is decided again at each
				// initialization.
				this.owner.allowedToSeek = this.owner.urlDecoder.getStreamMode(this.owner.realPlayer.getId()) == TrackStreamResolver.StreamMode.MOD;
				header = this.owner.headerFactory.createHeader(this.position, this.token);
			} catch (InvalidStreamTokenException e) {
				this.owner.handleError(e);
				return;
			} catch (IllegalStateException e) {
				this.owner.handleError(e);
				return;
			} catch (RuntimeException e) {
				this.owner.handleError(e);
				return;
			} catch (NotAllowedToPlayThatSongException e) {
				this.owner.handleError(e);
				return;
			} catch (HeaderCreationException e) {
				this.owner.handleError(e);
				return;
			}
			try {
				// The previous manager's listeners are detached before it is replaced, so its late
				// events no longer reach this player.
				if (this.owner.bufferManager != null) {
					this.owner.bufferManager.setOnBufferErrorListener(null);
					this.owner.bufferManager.setOnBufferProgressListener(null);
					this.owner.bufferManager.setOnBufferStateChangeListener(null);
				}
				this.owner.bufferManager = this.owner.bufferManagerFactory.createBufferManager(url, header);
				this.owner.bufferManager.setOnBufferErrorListener(this.owner.bufferListener);
				this.owner.bufferManager.setOnBufferProgressListener(this.owner.bufferListener);
				this.owner.bufferManager.setOnBufferStateChangeListener(this.owner.bufferListener);

				// Initialize stats
				this.owner.listeningStats = new LogRecord(this.position, this.owner.urlDecoder
						.getStreamMode(this.owner.realPlayer.getId()),
						this.owner.urlDecoder.isPreviewUrl(this.owner.realPlayer.getId()));

				// Reset the values and go on
				this.owner.setBufferProgress(0);
				// Buffer progress was reset to 0 first, since setBufferProgress otherwise refuses
				// to go backward. The position field restarts at 0 whatever start position was
				// given.
				this.owner.updatePosition(0, false);
				// READY is set before buffering starts, so buffer events raised by startBuffering
				// reach a state that ignores resume and waitForData until play is requested.
				this.owner.setState(this.owner.new ReadyState());
				this.owner.bufferManager.startBuffering();
			} catch (ClientProtocolException e) {
				this.owner.handleBufferError(e);
			} catch (URISyntaxException e) {
				this.owner.handleBufferError(e);
			} catch (IOException e) {
				this.owner.handleBufferError(e);
			}
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop the floor condition
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#stop()
		 */
		@Override
		public void stop() {
			this.owner.setState(this.owner.new StoppedState());
		}
	}

	/**
	 * 
	 */
	private final class ReadyState extends AbstractPlayerState {
		/**
		 * The current player.
		 */
		private PlayerImpl owner = null;

		/**
		 * Create the ready state.
		 */
		ReadyState() {
			super(PlayerState.READY);
			this.owner = PlayerImpl.this;
		}

		@Override
		public void prepare() {
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Decide what to do (play or wait for data).
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#play()
		 */
		@Override
		public void play() {
			if (this.owner.hasEnoughBuffer()) {
				this.owner.setState(this.owner.new PlayingState());
			} else {
				this.owner.setState(this.owner.new WaitingForDataState());
			}
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop the floor condition.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#stop()
		 */
		@Override
		public void stop() {
			this.owner.setState(this.owner.new StoppedState());
		}

		@Override
		public void resume() {
		}

		@Override
		public void waitForData() {
		}
	}

	/**
	 * 
	 */
	private final class PlayingState extends AbstractPlayerState {
		/**
		 * The current player.
		 */
		private PlayerImpl owner = null;

		/**
		 * Create the player state.
		 */
		PlayingState() {
			super(PlayerState.PLAYING);
			this.owner = PlayerImpl.this;
		}

		/**
		 * Start playback.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#prepare()
		 */
		@Override
		public void prepare() {

			// We must set the track length since it can be modified
			this.owner.realPlayer.setTrackLength(this.owner.bufferManager.getTrackLength());

			// Then start the playback
			this.owner.realPlayer.play();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop the floor condition. You can stop from any state.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#stop()
		 */
		@Override
		public void stop() {
			this.owner.setState(this.owner.new StoppedState());
		}

		/**
		 * Already playing: nothing to do.
		 */
		@Override
		public void play() {
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Complete the playback.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#complete()
		 */
		@Override
		public void complete() {
			this.owner.setState(this.owner.new PlaybackCompletedState());
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Set the pause state.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#pause()
		 */
		@Override
		public void pause() {
			this.owner.setState(this.owner.new PausedState());
		}

		@Override
		public void resume() {
		}

		@Override
		public void waitForData() {
			this.owner.setState(this.owner.new WaitingForDataState());
		}
	}

	/**
	 * 
	 */
	private final class WaitingForDataState extends AbstractPlayerState {
		/**
		 * The current player.
		 */
		private PlayerImpl owner = null;

		/**
		 * Create the player state.
		 */
		WaitingForDataState() {
			super(PlayerState.WAITING_FOR_DATA);
			this.owner = PlayerImpl.this;
		}

		/**
		 * Wait for data: pause current playback.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#prepare()
		 */
		@Override
		public void prepare() {

			// Pause the current playback
			this.owner.realPlayer.pause();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop: go to stopped state.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#stop()
		 */
		@Override
		public void stop() {
			this.owner.setState(this.owner.new StoppedState());
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Pause
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#pause()
		 */
		@Override
		public void pause() {
			this.owner.setState(this.owner.new PausedState());
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Resume playback.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#resume()
		 */
		@Override
		public void resume() {
			this.owner.setState(this.owner.new PlayingState());
		}

		@Override
		public void waitForData() {
		}
	}

	/**
	 * 
	 */
	private final class PausedState extends AbstractPlayerState {
		/**
		 * The current player.
		 */
		private PlayerImpl owner = null;

		/**
		 * Create the player state.
		 */
		PausedState() {
			super(PlayerState.PAUSED);
			this.owner = PlayerImpl.this;
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Pause the playback.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#prepare()
		 */
		@Override
		public void prepare() {
			this.owner.realPlayer.pause();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop the floor condition. You can stop from any state.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#stop()
		 */
		@Override
		public void stop() {
			this.owner.setState(this.owner.new StoppedState());
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Start the playback.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#play()
		 */
		@Override
		public void play() {
			if (this.owner.hasEnoughBuffer()) {
				this.owner.setState(this.owner.new PlayingState());
			} else {
				this.owner.setState(this.owner.new WaitingForDataState());
			}
		}

		@Override
		public void pause() {
		}

		@Override
		public void resume() {
		}

		@Override
		public void waitForData() {
		}
	}

	/**
	 * 
	 */
	private final class PlaybackCompletedState extends AbstractPlayerState {
		/**
		 * The current player.
		 */
		private PlayerImpl owner = null;

		/**
		 * Create the player state.
		 */
		PlaybackCompletedState() {
			super(PlayerState.PLAYBACK_COMPLETED);
			this.owner = PlayerImpl.this;
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Pause the playback.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#prepare()
		 */
		@Override
		public void prepare() {
			this.owner.realPlayer.pause();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop the floor condition. You can stop from any state.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#stop()
		 */
		@Override
		public void stop() {
			this.owner.setState(this.owner.new StoppedState());
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Restart from the beginning of the track.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#play()
		 */
		@Override
		public void play() {
			// Rewinds through seek, which does nothing when seeking is not allowed, before
			// playback restarts.
			this.owner.seek(0);
			this.owner.setState(this.owner.new PlayingState());
		}

		@Override
		public void complete() {
		}

		@Override
		public void pause() {
		}

		@Override
		public void resume() {
		}

		@Override
		public void waitForData() {
		}
	}

	/**
	 * 
	 */
	private final class StoppedState extends AbstractPlayerState {
		/**
		 * The current player.
		 */
		private PlayerImpl owner = null;

		/**
		 * Create the player state.
		 */
		StoppedState() {
			super(PlayerState.STOPPED);
			this.owner = PlayerImpl.this;
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop all.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#prepare()
		 */
		@Override
		public void prepare() {
			this.owner.realPlayer.stop();
			// There is no buffer manager until the first initialization.
			if (this.owner.bufferManager != null) {
				this.owner.bufferManager.stopBuffering();
			}

			// Position and buffer are reset so the next initialization starts from zero. A reset
			// to 0 is always accepted by setBufferProgress.
			this.owner.updatePosition(0, false);
			this.owner.setBufferProgress(0);
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Change to "Initializing" state.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#initialize(long, String)
		 */
		@Override
		public void initialize(long position, String streamToken) {
			this.owner.setState(this.owner.new InitializingState(position, streamToken));
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Stop the floor condition. Nothing is done here since we are stopped.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#stop()
		 */
		@Override
		public void stop() {
			// Nothing to do
		}

		@Override
		public void resume() {
		}

		@Override
		public void waitForData() {
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Release all.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#release()
		 */
		@Override
		public void release() {
			// Only the stopped state in this class moves to RELEASED.
			this.owner.setState(this.owner.new ReleasedState());
		}
	}

	/**
	 * 
	 */
	private final class ReleasedState extends AbstractPlayerState {
		/**
		 * The related player.
		 */
		private PlayerImpl owner = null;

		/**
		 * Create a new state for the enclosing player.
		 */
		ReleasedState() {
			super(PlayerState.RELEASED);
			this.owner = PlayerImpl.this;
		}

		/**
		 * Release all.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#prepare()
		 */
		@Override
		public void prepare() {
			// Release all unused components
			owner.realPlayer.release();
			// The live policy exists only when a live id was given.
			if (owner.livePolicy != null) {
				owner.livePolicy.stop();
			}
			owner.logSender.shutdown();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Release the floor condition.
		 * 
		 * @see com.garlemex.sdk.player.impl.state.PlayerStateHandler#release()
		 */
		@Override
		public void release() {
		}
	}

	/**
	 * <p>
	 * Listener on real player events.
	 * <p>
	 * This class simply forward the event to the related event in current
	 * player. It is made to hide in the implementation the fact that some
	 * listeners are implemented in the core Player class.
	 * 
	 */
	private final class RealPlayerEventListener implements RealPlayerListener {
		/**
		 * The related player.
		 */
		private PlayerImpl owner = null;

		RealPlayerEventListener() {
			this.owner = PlayerImpl.this;
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Forward to the error listener.
		 * 
		 * @see com.garlemex.sdk.player.event.RealPlayerListener#onRealPlayerError(Exception, long)
		 */
		@Override
		public void onRealPlayerError(Exception error, long position) {
			// The position is recorded without counting it as listening time.
			this.owner.updatePosition(position, false);
			this.owner.notifyPlayerError(error, this.owner.position);
			this.owner.stop();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Forward to the progress listener.
		 * 
		 * @see com.garlemex.sdk.player.event.RealPlayerListener#onRealPlayerProgressUpdate(long)
		 */
		@Override
		public void onRealPlayerProgressUpdate(long position) {
			// Progress updates are the only place listening time accumulates.
			this.owner.updatePosition(position, true);
			this.owner.notifyPlayerProgress(this.owner.position);
			this.owner.syncPlayback();
		}
	}

	/**
	 * 
	 * Buffer event listener.
	 * 
	 */
	private final class BufferEventListener implements OnBufferErrorListener, OnBufferProgressListener,
			OnBufferStateChangeListener {
		private PlayerImpl owner = PlayerImpl.this;

		/**
		 * Default empty constructor
		 */
		public BufferEventListener() {
			super();
		}

		/**
		 * @param bufferState
		 * @param currentProgress
		 * @see com.garlemex.sdk.player.event.OnBufferStateChangeListener#onBufferStateChange(com.garlemex.sdk.player.event.BufferState,
		 *      double)
		 */
		@Override
		public void onBufferStateChange(BufferState bufferState, double currentProgress) {
			// Progress is stored and clamped before listeners and syncPlayback read it.
			this.owner.setBufferProgress(currentProgress);
			this.owner.notifyBufferStateChange(bufferState, this.owner.bufferProgress);
			this.owner.syncPlayback();
		}

		/**
		 * @param error
		 * @param currentProgress
		 * @see com.garlemex.sdk.player.event.OnBufferErrorListener#onBufferError(java.lang.Exception, double)
		 */
		@Override
		public void onBufferError(Exception error, double currentProgress) {
			this.owner.setBufferProgress(currentProgress);
			this.owner.notifyBufferError(error, this.owner.bufferProgress);
			this.owner.stop();
		}

		/**
		 * @param currentProgress
		 * @see com.garlemex.sdk.player.event.OnBufferProgressListener#onBufferProgress(double)
		 */
		@Override
		public void onBufferProgress(double currentProgress) {
			// The track length is taken from the buffer manager only once some data has arrived.
			if (currentProgress > 0) {
				this.owner.realPlayer.setTrackLength(this.owner.bufferManager.getTrackLength());
			}
			this.owner.setBufferProgress(currentProgress);
			this.owner.notifyBufferProgress(this.owner.bufferProgress);
			this.owner.syncPlayback();
		}
	}

	/**
	 * Live events listener.
	 * 
	 */
	private final class LiveEventListener implements LivePolicyListener {
		private PlayerImpl owner = PlayerImpl.this;

		/**
		 * Default empty constructor
		 */
		public LiveEventListener() {
			super();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Handle the stream limitation: notify the error and stop the player.
		 */
		@Override
		public void onStreamLimitation() {
			this.owner.notifyPlayerError(new StreamLimitationException(), this.owner.position);
			this.owner.stop();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Handle the authentication error on live events.
		 * <p>
		 * Notify the error, stop the underlying player, and then release the
		 * player.
		 */
		@Override
		public void onAuthError() {
			this.owner.notifyPlayerError(new OAuthException(), this.owner.position);
			// Stop comes first because, in this class, only the stopped state moves to RELEASED.
			this.owner.stop();
			this.owner.release();
		}
	}
}
