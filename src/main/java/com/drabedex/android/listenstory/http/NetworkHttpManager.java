/*
 * Connectivity check that tells a WiFi connection apart from any other, through the system
 * ConnectivityManager.
 */
package com.drabedex.android.listenstory.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHttpManager {

	/**
	 * True when the active network is a connected WiFi network.
	 */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as not on WiFi.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
