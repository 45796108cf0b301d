/*
 * Gson fills the three fields straight from the JSON keys of the same names, and there are no
 * setters afterwards.
 */
package com.drabedex.android.listenstory.model;

/**
 * The "app" part of the catalogue: the newest version and where its package lies.
 */
public class ClientVersion {
	String android_version;
	String app_url;
	String android_downurl;

	public String getAndroid_version() {
		return android_version;
	}

	public String getApp_url() {
		return app_url;
	}

	public String getAndroid_downurl() {
		return android_downurl;
	}
}
