/*
 * Contract among the screens, DownloadService and DownloadJob for download state: jobs are
 * registered, updated and dropped through it, and every change reaches the registered observers.
 */
package com.drabedex.android.listenstory.download;

import com.drabedex.android.listenstory.model.PlaylistEntry;

import java.util.ArrayList;

/**
 * Downloads of stories into the download folder. The lists it returns are copies.
 */
public interface DownloadManager {

	/**
	 * Starts DownloadService on the entry's track.
	 */
	void download(PlaylistEntry entry);

	/**
	 * The downloaded file of the entry's track, or "" while it is queued or not downloaded.
	 */
	String getTrackPath(PlaylistEntry entry);

	ArrayList<DownloadJob> getAllDownloads();

	/**
	 * Jobs not yet completed, including the one that is running.
	 */
	ArrayList<DownloadJob> getQueuedDownloads();

	/**
	 * Finished jobs kept in memory; they stay listed until deleted.
	 */
	ArrayList<DownloadJob> getCompletedDownloads();

	/**
	 * Files the job as queued, or as completed once it is finished, and tells the observers.
	 */
	void updateDownload(DownloadJob job);

	/**
	 * Drops the job, queued or completed.
	 */
	void deleteDownload(DownloadJob job);

	/**
	 * Drops the job and deletes its file.
	 */
	void deleteDownloadFinish(DownloadJob job);

	/**
	 * Observers are held until they are deregistered.
	 */
	void registerDownloadObserver(DownloadObserver observer);

	void deregisterDownloadObserver(DownloadObserver observer);
}
