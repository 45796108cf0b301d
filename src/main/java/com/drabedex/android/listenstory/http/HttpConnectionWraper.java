/*
 * Fetches a URL with HTTP GET and returns the result as text, bytes or a decoded Bitmap.
 * getContent, getPicture and getByte return null on a failed or non-200 request. Those three share
 * getConnection, which uses the system proxy when a default proxy host is set and WiFi is off, and
 * they read through readAll. getPictureByHttpClient, getHtmlCodes and getDefaultHttpClient set up
 * their own clients. Only the two-argument constructor sets url and context; with the no-argument
 * one, getConnection returns null.
 */
package com.drabedex.android.listenstory.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnectionWraper {

	/**
	 * Used only as the connect timeout in getConnection, in milliseconds.
	 */
	private static final int TIME_OUT = 30000;
	private String url;
	private Context mContext;

	public HttpConnectionWraper() {
	}

	public HttpConnectionWraper(Context context,String url) {
		this.url = url;
		mContext = context;
	}

	/**
	 * True whenever the platform reports a default proxy host, without looking at the network
	 * type.
	 */
	private boolean isWap() {
		String proxyHost = android.net.Proxy.getDefaultHost();
		return proxyHost != null;
	}

	public HttpURLConnection getConnection() {
		HttpURLConnection con = null;
		try {
			// A null or empty url gives null, which getContent, getPicture and getByte meet as a
			// NullPointerException, catch and turn into null.
			if (this.url == null || "".equals(this.url)) {
				return null;
			}
			URL u = new URL(url);
			// on a WAP network without WiFi, connect through the carrier proxy
			if (isWap() && !NetworkHttpManager.isWiFiActive(mContext)) {
				java.net.Proxy proxy = new java.net.Proxy(
						java.net.Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getHost(mContext),
										android.net.Proxy.getPort(mContext)));
				con = (HttpURLConnection) new URL(url).openConnection(proxy);

			} else {
				con = (HttpURLConnection) u.openConnection();
				Log.d("URL:", url);
			}
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("GET");
			con.setConnectTimeout(TIME_OUT);
			return con;
		} catch (Exception e) {
			Log.e(getClass().getName(), "getConnection error:", e);
			return null;
		}
	}

	public String getContent() {
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = getConnection();
			// No request has been sent before this call; getResponseCode sends it.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = con.getInputStream();
			// The whole body is read before decoding, so a multi-byte UTF-8 character split across
			// reads stays intact.
			return new String(readAll(is), "UTF-8");
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage());
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	public Bitmap getPicture() {
		Bitmap bmp = null;
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = getConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = new BufferedInputStream(con.getInputStream(), 1024);
			bmp = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage());
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return bmp;
	}
	
	/**
	 * Uses a new client with no proxy or timeout set here. Returns null when the URL is bad, the
	 * request fails or the body is not an image.
	 */
	public  Bitmap getPictureByHttpClient(){
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			HttpGet httpRequest = null;
			try {
				httpRequest = new HttpGet(aURL.toURI());
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return null;
			}
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// Buffers the whole entity in memory before decoding; the response status is not
			// checked.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			bm = BitmapFactory.decodeStream(instream);
		} catch (MalformedURLException e) {
			 e.printStackTrace();
			} catch (IOException e) {
			 e.printStackTrace();
			}
		return bm;
	}

	public byte[] getByte() {
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = getConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = con.getInputStream();
			return readAll(is);
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}
	
	/**
	 * Reads is to its end; available() only tells what has arrived so far.
	 */
	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Asks the WAP gateway for the page, naming its host in X-Online-Host. Returns an empty string
	 * on any failure. The page is decoded as gb2312 once it has all arrived.
	 */
	public static String getHtmlCodes(String httpUrl) {

		String urlt = httpUrl;
		String htmlCode = "";
		try {
			// The gateway base comes from the listenstory.wapGateway system property, with a fixed
			// default.
			String pUrl = System.getProperty("listenstory.wapGateway", "http://10.0.0.200");
			urlt = urlt.replace("http://", "");
			// With the scheme stripped, input h/a/b gives pUrl the gateway plus /a/b and host h. A
			// URL with no slash after the host throws here, and the method returns the empty
			// string.
			pUrl += urlt.substring(urlt.indexOf("/"));
			String host = urlt.substring(0, urlt.indexOf("/"));
			URL url = new URL(pUrl);
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
			httpcon.setDoInput(true);
			httpcon.setRequestProperty("X-Online-Host", host);
			httpcon.connect();
			InputStream in = httpcon.getInputStream();
			Log.d(HttpConnectionWraper.class.getName(),
					"responseCode:" + httpcon.getResponseCode());
			byte[] buffer = new byte[512];
			int length = -1;
			int sep = 0;
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			while ((length = in.read(buffer, 0, 512)) != -1) {
				sep += length;
				if (sep > 1024 * 200) {
					sep = 1024 * 200;
				}
				page.write(buffer, 0, length);
			}
			htmlCode = new String(page.toByteArray(), "gb2312");
			in.close();
			httpcon.disconnect();
			System.gc();
		} catch (Exception e) {
			Log.e("getHtmlCode", e.getMessage());
		}
		return htmlCode;
	}
	
	/**
	 * Unlike getConnection, sets the proxy whenever a default proxy host exists, even on WiFi.
	 */
	public DefaultHttpClient getDefaultHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (isWap()) {
			HttpHost proxy = new HttpHost(android.net.Proxy.getHost(mContext), android.net.Proxy.getPort(mContext));
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);

		}
		return httpClient;
	}

}
