/*
 * Static helpers for the screens: version lookup, toasts, connectivity, files and folder sizes,
 * time formatting and installing a downloaded update. They share no state.
 */
package com.drabedex.android.listenstory.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class Tools {

	/**
	 * The manifest's versionCode, or 0 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True when there is a connected active network.
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Unlike NetworkHttpManager.isWiFiActive, this accepts any network type.
		return info != null && info.isConnected();
	}

	public static boolean isFileExist(String path) {
		// True for folders as well as for files.
		return new File(path).exists();
	}

	/**
	 * Makes the folder at path, with any missing parents.
	 */
	public static boolean createFile(String path) {
		// Also false when the folder already exists, so the result does not tell success apart
		// from a folder that was already there.
		return new File(path).mkdirs();
	}

	/**
	 * The file name of path without its extension: "/a/b/story.mp3" gives "story".
	 */
	public static String fileName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot whole: ".nomedia" stays ".nomedia", and
		// "a.b.mp3" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Formats a MediaPlayer time, in milliseconds, as mm:ss.
	 */
	public static String secondsToString(int time) {
		// Integer division drops the remainder: 125,999 ms gives 125 s, which prints "02:05".
		// Minutes are not wrapped into hours, so 6,000,000 ms gives "100:00".
		int seconds = time / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The total size of the files under folder, such as "512B", "3.0KB" or "1.5MB".
	 */
	public static String getFolderSizeString(File folder) {
		double size = getFolderSize(folder);
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// 1536 bytes divides once, to 1.5 with unit 1, giving "1.5KB"; the loop stops at GB, so
		// larger sizes stay in GB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// Bytes print as a whole number, without decimals.
		return unit == 0 ? (long) size + "B" : String.format(Locale.US, "%.1f%s", size, units[unit]);
	}

	private static long getFolderSize(File file) {
		File[] files = file.listFiles();
		// listFiles is null for a plain file or for a folder that cannot be read, so a file counts
		// its own length and a missing path counts 0.
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Opens the package installer on fileName in getSDPath(), where UpdateSysTask saved it.
	 */
	public static void installUpdateApkFile(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getSDPath(), fileName)),
				"application/vnd.android.package-archive");
		// Needed because context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
