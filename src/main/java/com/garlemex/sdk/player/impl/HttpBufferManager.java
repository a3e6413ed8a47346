package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.networkcheck.NetworkChecker;
import com.garlemex.sdk.player.networkcheck.NetworkStateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpBufferManager extends AbstractBufferManager {
	private HttpClient httpClient = null;

	private long trackLength = 0;

	/** The buffer state. */
	private volatile BufferState bufferState = BufferState.PAUSED;

	// the interval of bufferProgression in percentage of download requested
	private double bufferProgressInterval = 3;
	// the last bufferProgression we have reported
	private double lastReportedProgress = 0;

	// the current buffer progress in percent
	private double bufferProgress = 0;

	// url to access
	private URI uri = null;

	// pathfile to bufferFile
	private String bufferFilePath = null;

	// the number of bytes received from the server
	private long bytesReceived = 0;

	// used to block and wake up the download thread.
	private Object stateLock = new Object();

	// header bytes to be pushed to the buffer.
	private byte[] headerBytes;

	// a refernce to the asynchronous task that downloads the content.
	private DownloadTask downloadTask;

	// network monitoring tool to pause and resume download
	private NetworkChecker networkMonitor = null;

	/**
	 * Instantiates a new http buffer manager.
	 *
	 * @param httpClient the http client
	 * @param uri the uri
	 * @param header the header
	 * @param pathBufferFile the path to the temp file for local buffer
	 * @param networkMonitor the {@link NetworkChecker} that is going to trigger pause and starts.
	 * @throws URISyntaxException if the given uri is not syntaxically right.
	 */
	public HttpBufferManager(final HttpClient httpClient, final String uri, final byte[] header, final String pathBufferFile, NetworkChecker networkMonitor) throws URISyntaxException {
		this(httpClient, new URI(uri), header, pathBufferFile, networkMonitor);
	}

	/**
	 * Instantiates a new http buffer manager.
	 *
	 * @param httpClient the http client
	 * @param uri the uri
	 * @param header the header
	 * @param pathBufferFile the path to the temp file for local buffer
	 * @param networkMonitor the {@link NetworkChecker} that is going to trigger pause and starts.
	 */
	private HttpBufferManager(final HttpClient httpClient, final URI uri, final byte[] header, final String pathBufferFile, NetworkChecker networkMonitor) {
		if (httpClient == null) {
			throw new InvalidParameterException("Null httpClient are not supported.");
		} else if (uri == null) {
			throw new InvalidParameterException("Null uri are not supported.");
		} else if (pathBufferFile == null) {
			throw new InvalidParameterException("Null pathBufferFile are not supported.");
		} else if (header == null) {
			throw new InvalidParameterException("Null header are not supported.");
		}
		this.httpClient = httpClient;
		this.uri = uri;
		this.bufferFilePath = pathBufferFile;
		this.networkMonitor = networkMonitor;
		if (this.networkMonitor != null) {
			this.networkMonitor.setNetworkStateListener(new NetworkListener());
		}

		// store the buffer
		headerBytes = new byte[header.length];
		System.arraycopy(header, 0, headerBytes, 0, header.length);
	}

	private long readToStream(final InputStream inputStream, final OutputStream outStream) throws IOException {
		final long previousOffset = bytesReceived;
		final byte[] buffer = new byte[51200];
		while (true) {
			final int bytesRead = inputStream.read(buffer);

			if (bytesRead == -1) {
				return (bytesReceived - previousOffset);
			} else if (bytesReceived == 0) {
				outStream.write(headerBytes);
			}
			bytesReceived += bytesRead;
			if (trackLength != 0) {
				bufferProgress = (100.0 * bytesReceived) / trackLength;
				// notify once the progress advanced by at least the interval
				if (bufferProgress - lastReportedProgress >= bufferProgressInterval) {
					lastReportedProgress = bufferProgress;
					this.notifyProgress(lastReportedProgress);
				}
			}

			// buffer the content
			outStream.write(buffer, 0, bytesRead);
		}

	}

	private long downloadRange(final URI uri, final OutputStream outStream, final long start, final long end) throws IOException {
		InputStream inputStream = null;
		long bytesRead = 0;

		// build the range Get request
		final HttpGet getRequest = new HttpGet(uri);
		final BasicHttpParams httpParameters = new BasicHttpParams();
		getRequest.setParams(httpParameters);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		getRequest.setHeader("Range", "bytes=" + start + "-" + (end - 1));

		try {
			// execute the query; a failed request is thrown to the download loop, which retries it
			inputStream = executeRequest(getRequest);
		} catch (IllegalStateException e) {
			notifyError(e, bufferProgress);
			setState(BufferState.STOPPED);
		}
		try {
			if (inputStream != null) {
				bytesRead = readToStream(inputStream, outStream);
				if (bytesReceived == trackLength) {
					this.setState(BufferState.STOPPED);
				}
			}
		} catch (FileNotFoundException e) {
			notifyError(e, bufferProgress);
			setState(BufferState.STOPPED);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// Nothing to do
				}
			}
		}
		return bytesRead;
	}

	private long parseTrackLength(final HttpResponse response) {
		long ret = 0;
		try {
			final Header header = response.getFirstHeader("Content-Range");
			if (header != null) {
				final String contentRange = header.getValue();

				String trackLengthS = contentRange.substring(contentRange.lastIndexOf('/') + 1);
				ret = Integer.parseInt(trackLengthS);
			}
		} catch (Exception e) {
			// do nothing. It's fine: track length remains unknown
		}
		return ret;
	}

	/**
	 * Opens a stream from a get request.
	 * 
	 * @param get the request to execute
	 * @return the content stream of the response, unzipped if it is gzip encoded
	 * @throws ClientProtocolException the client protocol exception
	 */
	private InputStream executeRequest(final HttpGet get) throws IOException, ClientProtocolException {
		// The connection
		HttpResponse httpResponse = null;
		InputStream dataStream = null;

		// Looks to download the content
		try {
			// execute the request
			httpResponse = httpClient.execute(get);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				trackLength = parseTrackLength(httpResponse);
				dataStream = httpResponse.getEntity().getContent();

				// if data are gzipped handle wrap the stream in a GZIP decoder
				final Header gzipHeader = httpResponse.getFirstHeader("Content-Encoding");
				if (gzipHeader != null && gzipHeader.getValue().equalsIgnoreCase("gzip")) {
					dataStream = new GZIPInputStream(dataStream);
				}
			} else {
				// we haven't found the stream, please close connection and throw
				consumeResponse(httpResponse);
				throw new IOException("Url could not be resolved on Deezer servers. Received http response code: " + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (IllegalStateException e) {
			// release the response before rethrowing
			consumeResponse(httpResponse);
			throw e;
		} catch (IOException e) {
			// release the response before rethrowing
			consumeResponse(httpResponse);
			throw e;
		}

		return dataStream;
	}

	/**
	 * Sets and propagates the state.
	 * 
	 * @param newState the new buffer state
	 */
	private void setState(final BufferState newState) {
		if (newState == null) {
			throw new IllegalStateException("BufferManager can't have a null state.");
		} else if (bufferState != newState) {
			if (bufferState == BufferState.STOPPED) {
				final IllegalStateException ise = new IllegalStateException("BufferManager can't change state after having entered stopped state.");
				this.notifyError(ise, bufferProgress);
				throw ise;
			}
			this.bufferState = newState;
			// the download thread waits while paused: starting or stopping wakes it up
			if (newState == BufferState.STARTED || newState == BufferState.STOPPED) {
				try {
					synchronized (stateLock) {
						stateLock.notifyAll();
					}
				} catch (IllegalStateException e) {
					// nothing to do
				}
			}
			if (newState == BufferState.STOPPED && downloadTask != null) {
				this.downloadTask.requestStop();
			}
			this.notifyState(newState, bufferProgress);
		}
	}

	/**
	 * Consumes the content of the response, if any.
	 * 
	 * @param response the response, may be null
	 * @throws IOException if the content could not be consumed
	 */
	private static void consumeResponse(final HttpResponse response) throws IOException {
		if (response != null && response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
	}

	private final class DownloadTask implements Runnable {
		private HttpBufferManager owner = HttpBufferManager.this;
		private volatile boolean stopRequested = false;
		private OutputStream outputStream = null;
		private URI uri = null;

		public DownloadTask(final URI uri) throws IOException {
			this.uri = uri;
			owner.lastReportedProgress = 0;
			owner.bytesReceived = 0;
			final File file = new File(owner.bufferFilePath);
			if (file.exists() || file.createNewFile()) {
				outputStream = new FileOutputStream(owner.bufferFilePath);
			} else {
				throw new IOException("Impossible to create buffer file.");
			}
		}

		public void requestStop() {
			this.stopRequested = true;
		}

		@Override
		public void run() {
			final URI uri = this.uri;

			long range = 500000;
			long start = 0;
			int nbErrors = 0;
			while (!stopRequested && BufferState.STOPPED != owner.bufferState) {
				// wait while the buffer manager is paused
				synchronized (owner.stateLock) {
					while (BufferState.PAUSED == owner.bufferState) {
						try {
							owner.stateLock.wait();
						} catch (InterruptedException e) {
							owner.notifyError(e, owner.bufferProgress);
						}
					}
				}
				if (stopRequested || BufferState.STOPPED == owner.bufferState) {
					break;
				}

				try {
					// request a chunk of data from the server and parse it in out local buffer.
					long bytesRead = owner.downloadRange(uri, outputStream, start, start + range);
					if (bytesRead != 0) {
						nbErrors = 0;
					}
				} catch (Exception e) {
					if (owner.bufferState == BufferState.PAUSED || ++nbErrors < 3) {
						// retry while paused or until three errors in a row
					} else {
						owner.notifyError(e, owner.bufferProgress);
						owner.setState(BufferState.STOPPED);
					}
				}

				start = owner.bytesReceived;
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					owner.notifyError(e, owner.bufferProgress);
				}
			}
			owner.setState(BufferState.STOPPED);
		}
	}

	private final class NetworkListener implements NetworkStateListener {
		private HttpBufferManager owner = HttpBufferManager.this;

		/* (non-Javadoc)
		 * @see com.garlemex.sdk.player.networkcheck.NetworkStateListener#networkStateChanged(boolean)
		 */
		@Override
		public void networkStateChanged(final boolean networkAvailable) {
			if (owner.bufferState != BufferState.STOPPED) {
				owner.setState(networkAvailable ? BufferState.STARTED : BufferState.PAUSED);
			}
		}

	}

	/* Begin Getters/Setters section */

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.BufferManager#getBufferState()
	 */
	@Override
	public BufferState getBufferState() {
		return bufferState;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.BufferManager#getTrackLength()
	 */
	@Override
	public long getTrackLength() {
		return trackLength + headerBytes.length;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.BufferManager#setBufferProgressInterval(double)
	 */
	@Override
	public void setBufferProgressInterval(double progressStep) {
		this.bufferProgressInterval = progressStep;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.BufferManager#startBuffering()
	 */
	@Override
	public void startBuffering() {
		try {
			downloadTask = new DownloadTask(uri);
			new Thread(downloadTask).start();
			if (this.networkMonitor != null && !this.networkMonitor.isNetworkAvailable()) {
				setState(BufferState.PAUSED);
			} else {
				setState(BufferState.STARTED);
			}
		} catch (Exception e) {
			setState(BufferState.STOPPED);
		}
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.BufferManager#stopBuffering()
	 */
	@Override
	public void stopBuffering() {
		if (downloadTask != null) {
			downloadTask.requestStop();
			downloadTask = null;
			setState(BufferState.STOPPED);
		}
	}

}
