/*
 * Holds values shared across the app: intent action strings for broadcast filters, a folder path
 * fragment, and one mutable static download flag.
 */
package com.drabedex.android.listenstory.util;

public class Contast {
	public static boolean isDownLoadStatu = false;
	public static final String downstackFilter = "android.intent.action.downstack";
	public static final String timeFilter = "android.intent.action.timestack";
	public static final String nameFilter = "android.intent.action.namestack";
	public static final String FOLDER_NAME="/qinbao/tinggushi/";
}
