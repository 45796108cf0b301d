/*
 * In-memory download manager. download only starts the service; DownloadService and DownloadJob
 * then add, update and remove jobs, and each change notifies a snapshot of the observers. The
 * completed flag of each job decides which of the queued and completed lists it appears in, and
 * getTrackPath checks both the queue and the disk.
 */
package com.drabedex.android.listenstory.download;

import android.content.Context;
import android.content.Intent;

import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the jobs of this process in memory; jobs come and go on DownloadTask's worker thread as
 * well as the main thread, so every access is synchronized.
 */
public class DownloadManagerImpl implements DownloadManager {

	private Context mContext;
	/**
	 * Kept in insertion order; a job appears at most once, because updateDownload checks before
	 * adding.
	 */
	private final ArrayList<DownloadJob> mJobs = new ArrayList<DownloadJob>();
	private final List<DownloadObserver> mObservers = new ArrayList<DownloadObserver>();

	public DownloadManagerImpl(Context context) {
		mContext = context;
	}

	@Override
	public void download(PlaylistEntry entry) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra(DownloadService.EXTRA_PLAYLIST_ENTRY, entry);
		mContext.startService(intent);
	}

	@Override
	public String getTrackPath(PlaylistEntry entry) {
		// A track still queued has a partial file or none, so it reports "" even when a file
		// exists. Tracks are matched by id, not by entry.
		for (DownloadJob job : getQueuedDownloads()) {
			if (job.getPlaylistEntry().getTrack().getId() == entry.getTrack().getId()) {
				return "";
			}
		}
		File file = new File(DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath()),
				DownloadHelper.getFileName(entry.getTrack()));
		// Only a regular file counts; a missing file or a folder of that name gives "".
		return file.isFile() ? file.getAbsolutePath() : "";
	}

	@Override
	public synchronized ArrayList<DownloadJob> getAllDownloads() {
		return new ArrayList<DownloadJob>(mJobs);
	}

	@Override
	public ArrayList<DownloadJob> getQueuedDownloads() {
		return getDownloads(false);
	}

	@Override
	public ArrayList<DownloadJob> getCompletedDownloads() {
		return getDownloads(true);
	}

	private synchronized ArrayList<DownloadJob> getDownloads(boolean completed) {
		ArrayList<DownloadJob> jobs = new ArrayList<DownloadJob>();
		for (DownloadJob job : mJobs) {
			if (job.isCompleted() == completed) {
				jobs.add(job);
			}
		}
		return jobs;
	}

	@Override
	public void updateDownload(DownloadJob job) {
		synchronized (this) {
			// Repeated updates of the same job, which every progress step sends, add it only once
			// but still notify.
			if (!mJobs.contains(job)) {
				mJobs.add(job);
			}
		}
		// Observers are called outside the lock, so one may call back into this manager without
		// deadlock.
		notifyObservers();
	}

	@Override
	public void deleteDownload(DownloadJob job) {
		synchronized (this) {
			mJobs.remove(job);
		}
		notifyObservers();
	}

	@Override
	public void deleteDownloadFinish(DownloadJob job) {
		// The path is rebuilt from the job's destination and track id, matching the name
		// DownloadHelper gives the file. A delete that finds nothing is ignored.
		new File(job.getDestination(), DownloadHelper.getFileName(job.getPlaylistEntry().getTrack()))
				.delete();
		deleteDownload(job);
	}

	@Override
	public synchronized void registerDownloadObserver(DownloadObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public synchronized void deregisterDownloadObserver(DownloadObserver observer) {
		mObservers.remove(observer);
	}

	private void notifyObservers() {
		List<DownloadObserver> observers;
		synchronized (this) {
			// A copy, so observers may register or deregister while they are being notified.
			observers = new ArrayList<DownloadObserver>(mObservers);
		}
		for (DownloadObserver observer : observers) {
			observer.onDownloadChanged(this);
		}
	}
}
