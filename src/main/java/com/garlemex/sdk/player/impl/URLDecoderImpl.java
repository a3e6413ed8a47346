package com.garlemex.sdk.player.impl;

import android.app.Application;

import com.garlemex.sdk.core.SdkConfig;
import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamTokenAlreadyDecodedException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Resolves stream tokens through the streaming service and keeps the result for each player.
 */
public final class URLDecoderImpl implements TrackStreamResolver {

	private Map<Integer, String> tokens = new HashMap<Integer, String>();
	private Map<Integer, String> urls = new HashMap<Integer, String>();
	private Map<Integer, StreamMode> modes = new HashMap<Integer, StreamMode>();
	private Map<Integer, Boolean> previews = new HashMap<Integer, Boolean>();

	public URLDecoderImpl(final Application application) {
	}

	/**
	 * Called as (stream token, access or radio token, player id).
	 */
	@Override
	public synchronized void decodeStreamToken(final String streamToken, final String token, final int playerId)
			throws StreamTokenAlreadyDecodedException, InvalidStreamTokenException, NotAllowedToPlayThatSongException {
		if (streamToken.equals(this.tokens.get(playerId))) {
			throw new StreamTokenAlreadyDecodedException("Stream token already decoded: " + streamToken);
		}
		JSONObject json;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getInstance().getEnvironment()
					.getApiUrl() + "streaming/resolve?stream_token=" + URLEncoder.encode(streamToken, "UTF-8")
					+ "&token=" + URLEncoder.encode(String.valueOf(token), "UTF-8")).openConnection();
			try {
				InputStream in = connection.getInputStream();
				json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Stream token could not be resolved: " + streamToken, e);
		}
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			if ("NotAllowedToPlayThatSongException".equals(error.optString("type"))) {
				throw new NotAllowedToPlayThatSongException(error.optString("message"));
			}
			throw new InvalidStreamTokenException(error.optString("message"));
		}
		this.tokens.put(playerId, streamToken);
		this.urls.put(playerId, json.optString("url"));
		this.modes.put(playerId, StreamMode.valueOf(json.optString("mode")));
		this.previews.put(playerId, json.optBoolean("preview"));
	}

	@Override
	public synchronized StreamMode getStreamMode(final int playerId) {
		return this.modes.get(playerId);
	}

	@Override
	public synchronized String getUrl(final int playerId) {
		return this.urls.get(playerId);
	}

	@Override
	public synchronized boolean isPreviewUrl(final int playerId) {
		return Boolean.TRUE.equals(this.previews.get(playerId));
	}
}
