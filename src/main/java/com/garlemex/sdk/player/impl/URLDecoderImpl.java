/*
 * Resolves a stream token through "streaming/resolve" into a URL, a stream mode and a preview
 * flag, and keeps them per player id. The four maps are only touched inside synchronized methods.
 * For a player that was never decoded, the getters give null, null and false. Decoding the same
 * token again for the same player throws, while a different token replaces the player's entries.
 */
package com.garlemex.sdk.player.impl;

import android.app.Application;
import android.os.Bundle;

import com.garlemex.sdk.ByteEncoder;
import com.garlemex.sdk.DeezerConnectImpl;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamTokenAlreadyDecodedException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Resolves stream tokens through the streaming service of the API and keeps the result for each player.
 */
public final class URLDecoderImpl implements TrackStreamResolver {

	private Map<Integer, String> tokens = new HashMap<Integer, String>();
	private Map<Integer, String> urls = new HashMap<Integer, String>();
	private Map<Integer, StreamMode> modes = new HashMap<Integer, StreamMode>();
	private Map<Integer, Boolean> previews = new HashMap<Integer, Boolean>();

	private final Application application;

	public URLDecoderImpl(final Application application) {
		this.application = application;
	}

	/**
	 * Called as (stream token, access or radio token, player id).
	 */
	@Override
	public synchronized void decodeStreamToken(final String streamToken, final String token, final int playerId)
			throws StreamTokenAlreadyDecodedException, InvalidStreamTokenException, NotAllowedToPlayThatSongException {
		// Only the last token stored for this player is compared, so the tokens A, B, A are each
		// resolved again.
		if (streamToken.equals(this.tokens.get(playerId))) {
			throw new StreamTokenAlreadyDecodedException("Stream token already decoded: " + streamToken);
		}
		Bundle params = new Bundle();
		params.putString("stream_token", streamToken);
		params.putString("token", token);
		JSONObject json;
		try {
			// Each call builds a new connection with the app id an earlier DeezerConnectImpl
			// stored in preferences, and it blocks other players' lookups while the request runs.
			json = new JSONObject(new DeezerConnectImpl(this.application, ByteEncoder.getAppId(this.application))
					.requestSync(new DeezerRequest("streaming/resolve", params)));
		} catch (DeezerError e) {
			// Every other API error, including OAuthException, becomes
			// InvalidStreamTokenException.
			if ("NotAllowedToPlayThatSongException".equals(e.getErrorType())) {
				throw new NotAllowedToPlayThatSongException(e.getMessage());
			}
			throw new InvalidStreamTokenException(e.getMessage());
		} catch (Exception e) {
			// Network, URL and JSON parsing failures reach callers unchecked, as
			// IllegalStateException.
			throw new IllegalStateException("Stream token could not be resolved: " + streamToken, e);
		}
		this.tokens.put(playerId, streamToken);
		// When a key is missing, optString gives an empty URL and optBoolean gives false.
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
		// Comparing with Boolean.TRUE turns the null for an unknown player into false.
		return Boolean.TRUE.equals(this.previews.get(playerId));
	}
}
