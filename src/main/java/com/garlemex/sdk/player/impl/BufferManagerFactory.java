package com.garlemex.sdk.player.impl;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

/**
 * Creates the buffer manager of a track.
 */
public interface BufferManagerFactory {

	/**
	 * @param url the url of the stream
	 * @param header the header written before the data in the buffer
	 * @return the buffer manager
	 */
	BufferManager createBufferManager(String url, byte[] header) throws ClientProtocolException,
			URISyntaxException, IOException;
}
