package com.raldebex.inter;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the push server (CommonUtilities.SERVER_URL) which devices to send messages to.
 */
public final class ServerUtilities {

	/**
	 * Tries made by register before it gives up.
	 */
	private static final int MAX_ATTEMPTS = 3;

	/**
	 * Wait after the first failed try; it doubles after each further failure.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 500;

	/**
	 * Applies separately to the connect and the read, so one try can last about 10 s.
	 */
	private static final int TIMEOUT_MILLI_SECONDS = 5000;

	private ServerUtilities() {
	}

	/**
	 * Registers the device with its push registration id and language. Returns true once the
	 * server has answered 200, and marks the device as registered on the server; returns false
	 * after MAX_ATTEMPTS failed tries. Blocks, so it must not run on the UI thread.
	 */
	public static boolean register(Context context, String regId, String language) {
		String serverUrl = CommonUtilities.SERVER_URL + "/register";
		// Insertion order fixes the body order: regId first, then language.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		params.put("language", language);
		// Waits 500 ms, then 1000 ms. With 3 tries there are at most two waits, 1500 ms in all.
		long backoff = BACKOFF_MILLI_SECONDS;
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(CommonUtilities.TAG, "Attempt #" + i + " to register");
			try {
				post(serverUrl, params);
				// Marked only after a 200 answer; a throwing post skips this line.
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			} catch (IOException e) {
				Log.e(CommonUtilities.TAG, "Failed to register on attempt " + i, e);
				// The last failure returns at once, with no wait.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Stop trying when the calling thread is interrupted.
					Thread.currentThread().interrupt();
					return false;
				}
				backoff *= 2;
			}
		}
		return false;
	}

	/**
	 * Removes the device from the server in a single try; once the server has answered 200 the
	 * device is marked as no longer registered on the server. The language is not sent.
	 */
	public static void unregister(Context context, String regId, String language) {
		String serverUrl = CommonUtilities.SERVER_URL + "/unregister";
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		try {
			post(serverUrl, params);
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (IOException e) {
			// The device stays marked as registered on the server.
			Log.e(CommonUtilities.TAG, "Failed to unregister", e);
		}
	}

	/**
	 * Sends the parameters form-encoded (e.g. "regId=abc&language=fra") in a POST to the
	 * endpoint; any answer other than 200 throws an IOException.
	 */
	private static void post(String endpoint, Map<String, String> params) throws IOException {
		URL url = new URL(endpoint);
		byte[] bytes = encode(params).getBytes("UTF-8");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// The fixed length sends Content-Length without buffering the body. It must be set
			// before getOutputStream.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(TIMEOUT_MILLI_SECONDS);
			conn.setReadTimeout(TIMEOUT_MILLI_SECONDS);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			// The stream is closed before reading the status; getResponseCode sends the request
			// and waits for the answer.
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				// Runs on a non-200 answer and on any exception as well.
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Puts '&' between pairs, never before the first.
			if (body.length() > 0) {
				body.append('&');
			}
			// Only values are URL-encoded; keys are written as they are, so they must already be
			// URL-safe.
			body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return body.toString();
	}
}
