package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.networkcheck.NetworkChecker;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * The Class HttpBufferManagerFactory.
 */
public final class HttpBufferManagerFactory implements BufferManagerFactory {

	/** The http client. */
	private HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());

	// pathfile to bufferFile
	private String bufferFilePath = null;

	// network monitoring tool to pause and resume download
	private NetworkChecker networkMonitor = null;

	/**
	 * Instantiates a new http buffer manager factory.
	 */
	public HttpBufferManagerFactory(String pathBufferFile, NetworkChecker networkMonitor) {
		this.bufferFilePath = pathBufferFile;
		this.networkMonitor = networkMonitor;
	}

	/**
	 * Creates the buffer manager.
	 * 
	 * @param url the url
	 * @param header the header data.
	 * @return the buffer manager
	 * @throws ClientProtocolException the client protocol exception
	 * @throws URISyntaxException the uRI syntax exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	@Override
	public final BufferManager createBufferManager(final String url, final byte[] header) throws ClientProtocolException, URISyntaxException, IOException {
		return new HttpBufferManager(this.httpClient, url, header, bufferFilePath, networkMonitor);
	}
}
