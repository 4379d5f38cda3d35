/*
 * Sends one HTTP request and keeps its outcome. execute opens the connection with 20-second
 * timeouts and sets the user agent. It sends a body as a form POST when there is one, and reads a
 * 200 response fully into memory. Afterwards isSuccess and getData report what happened.
 */
package cn.domob.exchange;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request and its answer. execute sends it and never throws: any failure, or a status other
 * than 200, leaves isSuccess false.
 */
final class HttpResult {
	private static final int TIMEOUT_MS = 20000;

	private final String url;
	private final String body;
	private boolean success = false;
	private byte[] data = null;

	HttpResult(String url, String body) {
		this.url = url;
		this.body = body;
	}

	void execute(Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			String ua = UserAgentHelper.getUserAgent(context);
			if (ua != null) {
				conn.setRequestProperty("User-Agent", ua);
			}
			// Without a body the connection stays a GET, its default method.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any other status leaves success false and data null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
				// data is set before success, so isSuccess being true always comes with non-null
				// data.
				data = buf.toByteArray();
				success = true;
			}
		} catch (Exception e) {
			Log.w("DomobExchange", "request failed: " + url + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	boolean isSuccess() {
		return success;
	}

	byte[] getData() {
		return data;
	}
}
