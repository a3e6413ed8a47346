/*
 * Builds a binary authorization header for a track. The encoded track id, the app id and the
 * current time are joined with colons and AES encrypted with a 16 byte key mixed from the user id
 * and app id. The result is prefixed by marker bytes and a length byte. Each checked encoding or
 * cipher failure is rethrown as HeaderCreationException.
 */
package com.garlemex.sdk.player.impl;

import android.content.Context;

import com.garlemex.sdk.ByteEncoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class AuthHeaderBuilder.
 */
public final class AuthHeaderBuilder implements AuthHeaderProvider {
	private Context context = null;

	public AuthHeaderBuilder(final Context context) {
		this.context = context;
	}

	/**
	 * Returns the same array when the length already matches. Longer input keeps its first bytes;
	 * shorter input is right aligned after leading zeros, so 3 bytes resized to 16 give 13 zeros
	 * and then the 3 bytes.
	 */
	private static byte[] resize(final byte[] buffer, final int length) {
		if (buffer.length != length) {
			final byte[] result = new byte[length];
			if (buffer.length > length) {
				System.arraycopy(buffer, 0, result, 0, length);
			} else {
				Arrays.fill(result, (byte) 0x00);
				System.arraycopy(buffer, 0, result, length - buffer.length, buffer.length);
			}
			return result;
		} else {
			return buffer;
		}
	}

	@Override
	public byte[] createHeader(final long trackId, final String userIdentifier) throws HeaderCreationException {
		try {
			String appId = ByteEncoder.getAppId(this.context);
			String timestamp = String.valueOf(System.currentTimeMillis());
			String stringToEncrypt = ByteEncoder.encode(String.valueOf(trackId)) + ":" + appId + ":" + timestamp + "+";

			// Pad or cut the user id and the app id
			byte[] rawUserId = userIdentifier.getBytes("UTF-8");
			byte[] rawAppId = appId.getBytes("UTF-8");
			byte[] eightBitUserId = resize(rawUserId, 24);
			byte[] eightBitAppId = resize(rawAppId, 16);

			// Combine the user id and the app id into a 128 bit key
			final byte[] key = new byte[16];
			for (int i = 0; i < key.length; i++) {
				// Key byte i is user id byte i+8 XOR app id byte 15-i, so only user id bytes 8 to
				// 23 are used and the app id is read back to front; for example, i=0 pairs byte 8
				// with byte 15.
				key[i] = (byte) (eightBitUserId[i + 8] ^ eightBitAppId[15 - i]);
			}

			// get SeceretKey
			final SecretKeySpec aesKey = new SecretKeySpec(key, "AES");

			// encrypt stringToEncrypt
			final Cipher aesEncryptCipher = Cipher.getInstance("AES");
			aesEncryptCipher.init(Cipher.ENCRYPT_MODE, aesKey);
			byte[] encrypted = aesEncryptCipher.doFinal(stringToEncrypt.getBytes());

			// Fill in the header
			byte[] header = new byte[4 + encrypted.length];
			// Marker bytes followed by the length
			header[0] = 10;
			header[1] = 11;
			header[2] = 12;
			// Only the low 8 bits of 10 plus the ciphertext length are kept, so a 250 byte
			// ciphertext gives 260, stored as 4.
			header[3] = (byte) (10 + encrypted.length);
			System.arraycopy(encrypted, 0, header, 4, encrypted.length);
			return header;
		} catch (BadPaddingException e) {
			throw new HeaderCreationException(e);
		} catch (InvalidKeyException e) {
			throw new HeaderCreationException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new HeaderCreationException(e);
		} catch (UnsupportedEncodingException e) {
			throw new HeaderCreationException(e);
		} catch (NoSuchPaddingException e) {
			throw new HeaderCreationException(e);
		} catch (IllegalBlockSizeException e) {
			throw new HeaderCreationException(e);
		}
	}
}
