/*
 * Adds a downloaded track to the media library and tells the service once no scans remain. The
 * constructor connects, and onMediaScannerConnected scans the file found from the download folder
 * and the track's file name. onScanCompleted disconnects and decrements a count shared by all
 * instances, calling notifyScanCompleted when that count reaches zero.
 */
package com.drabedex.android.listenstory.download;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.drabedex.android.listenstory.MyApplication;
import com.drabedex.android.listenstory.service.DownloadService;

import java.util.concurrent.atomic.AtomicInteger;

public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mConnection;
	/**
	 * Static, so overlapping downloads share it and the service hears only when the last pending
	 * scan ends; two scans raise it to 2, and only the second completion brings it back to 0.
	 */
	private static final AtomicInteger mScannedFilesInProgress = new AtomicInteger();
	private DownloadJob mDownloadJob;
	private DownloadService mService;

	public MediaScannerNotifier(DownloadService service, DownloadJob dlJob) {
		
		mDownloadJob = dlJob;
		mService = service;
		mConnection = new MediaScannerConnection(mService, this);
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		String destination = DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath());
		String fileName = DownloadHelper.getFileName(mDownloadJob.getPlaylistEntry().getTrack());
		Log.i(MyApplication.TAG,"Adding to media library -> "+ fileName);
		if(mConnection.isConnected()){
			// The count goes up only when a scan is issued, and before it, since the scan may
			// complete on another thread before scanFile returns.
			mScannedFilesInProgress.incrementAndGet();
			mConnection.scanFile(destination + "/" + fileName, null);
		}

	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.i(MyApplication.TAG,"Added to media library -> "+ uri);
		mConnection.disconnect();

		if (mScannedFilesInProgress.decrementAndGet() == 0) {
			mService.notifyScanCompleted();
		}

	}
}
