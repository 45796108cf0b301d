/*
 * Wraps HttpURLConnection for simple GET requests that return text. The connection is always
 * closed, and any status other than 200 becomes an IOException.
 */
package com.drabedex.android.listenstory.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class SyncHttp {

	/**
	 * Milliseconds, used for both the connect and the read timeout. The read timeout applies to
	 * each read, so a slow reply can take longer than this in total.
	 */
	private static final int TIME_OUT = 30000;

	/**
	 * GETs url, with params (already encoded, such as "key=abc") as its query when not empty, and
	 * returns the body as UTF-8 text. Throws IOException when the reply is not 200.
	 */
	public String httpGet(String url, String params) throws IOException {
		if (params != null && params.length() > 0) {
			url = url + "?" + params;
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIME_OUT);
		con.setReadTimeout(TIME_OUT);
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
			}
			return new String(HttpConnectionWraper.readAll(con.getInputStream()), "UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			con.disconnect();
		}
	}
}
