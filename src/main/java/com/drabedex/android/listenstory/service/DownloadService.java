/*
 * Started service that drives downloads. Each start builds a DownloadJob for the entry, registers
 * it as queued and starts a DownloadTask. Jobs report back through notifyDownloadEnded, which
 * sends finished files to the media scanner and stops the service once the queue is empty.
 */
package com.drabedex.android.listenstory.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drabedex.android.listenstory.MyApplication;
import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.download.DownloadJob;
import com.drabedex.android.listenstory.download.DownloadTask;
import com.drabedex.android.listenstory.download.MediaScannerNotifier;
import com.drabedex.android.listenstory.model.PlaylistEntry;

/**
 * Runs one DownloadTask for each entry it is started with, has each finished file scanned into
 * the media library, and stops once no download is left.
 */
public class DownloadService extends Service {

	public static final String EXTRA_PLAYLIST_ENTRY = "playlistEntry";

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Guarded because a start may arrive with no intent.
		if (intent != null) {
			PlaylistEntry entry = (PlaylistEntry) intent.getSerializableExtra(EXTRA_PLAYLIST_ENTRY);
			DownloadJob job = new DownloadJob(this, entry,
					DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath()), startId);
			// The job is registered as queued before its task starts, so when another job ends the
			// queue is not empty and the service keeps running.
			MyApplication.getInstance().getDownloadManager().updateDownload(job);
			new DownloadTask(job);
		}
		// If the process dies, the service is not restarted and unfinished downloads are not
		// resumed.
		return START_NOT_STICKY;
	}

	public void notifyDownloadEnded(DownloadJob job) {
		if (job.isCompleted()) {
			new MediaScannerNotifier(this, job);
		} else {
			// A failed or short job has nothing to scan, so the stop check runs at once.
			notifyScanCompleted();
		}
	}

	/**
	 * Stops the service only when no queued job remains; completed jobs do not keep it alive.
	 */
	public void notifyScanCompleted() {
		if (MyApplication.getInstance().getDownloadManager().getQueuedDownloads().isEmpty()) {
			stopSelf();
		}
	}
}
