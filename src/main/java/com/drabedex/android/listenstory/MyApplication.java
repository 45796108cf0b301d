/*
 * Holds process-wide state: one MediaPlayer, the shared tracklist, a DownloadManager and the
 * activities registered through addActivity. onCreate sets the static instance, so getInstance
 * returns null until that runs. exitOut finishes every registered activity, and exit does the same
 * and then ends the process.
 */
package com.drabedex.android.listenstory;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;

import com.drabedex.android.listenstory.download.DownloadManager;
import com.drabedex.android.listenstory.download.DownloadManagerImpl;
import com.drabedex.android.listenstory.model.Track;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	public static MediaPlayer mp;
	public final static String TAG = "story";
	private static MyApplication instance;
	private DownloadManager mDownloadManager;
	/**
	 * Entries stay until removeActivity is called, and exit and exitOut call finish on each of
	 * them.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	public static List<Track> tracklist =new ArrayList<Track>();
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mp = new MediaPlayer();
		instance = this;
		mDownloadManager = new DownloadManagerImpl(this);
	}

	// add Activity
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public DownloadManager getmDownloadManager() {
		return mDownloadManager;
	}

	public void setmDownloadManager(DownloadManager mDownloadManager) {
		this.mDownloadManager = mDownloadManager;
	}

	/**
	 * Returns the same field as getmDownloadManager.
	 */
	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Ends the process with status 0 right after asking each activity to finish; exitOut
		// differs only in leaving the process running.
		System.exit(0);

	}

	public void exitOut() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

}
