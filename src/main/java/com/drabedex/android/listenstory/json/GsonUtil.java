/*
 * Holds one Gson instance; Gson is thread-safe, so every parser can share it.
 */
package com.drabedex.android.listenstory.json;

import com.google.gson.Gson;

/**
 * One shared Gson for every reader of the catalogue.
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static Gson getInstance() {
		return gson;
	}
}
