/*
 * Builds the path of the story folder and of each downloaded file. DownloadService and
 * DownloadManagerImpl both take their locations from it, so a change here moves where files are
 * written and where they are looked up.
 */
package com.drabedex.android.listenstory.download;

import android.os.Environment;

import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.util.Contast;

/**
 * Where stories live: recordings and downloads share the folder Contast.FOLDER_NAME under
 * external storage.
 */
public class DownloadHelper {

	/**
	 * Prefix of every downloaded story's file name; the recordings list leaves such files out.
	 */
	public static final String DOWNLOAD_PREFIX = "亲宝故事";

	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getRelativePath() {
		return Contast.FOLDER_NAME;
	}

	public static String getAbsolutePath(String downloadPath) {
		// Plain concatenation with no separator added, so any separator comes from FOLDER_NAME
		// itself.
		return downloadPath + getRelativePath();
	}

	public static String getFileName(Track track) {
		// Track id 201 gives DOWNLOAD_PREFIX + "201.mp3", so each track has one file whatever its
		// title.
		return DOWNLOAD_PREFIX + track.getId() + ".mp3";
	}
}
