/*
 * Holds the state of one download: the entry, the destination folder, the service start id, the
 * total and written bytes, and whether it finished. DownloadTask feeds it sizes and calls the
 * notify methods. Each step updates the download manager, which forwards the change to its
 * observers, and the end hands the job back to DownloadService to be scanned or to stop the
 * service.
 */
package com.drabedex.android.listenstory.download;

import com.drabedex.android.listenstory.MyApplication;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.service.DownloadService;

/**
 * One story being saved into destination by a DownloadTask. Its notify methods file it with the
 * download manager, which tells the observers, and tell the service when it is over.
 */
public class DownloadJob {

	private DownloadService mService;
	private PlaylistEntry mPlaylistEntry;
	private String mDestination;
	private int mStartId;
	private int mTotalSize;
	private int mDownloadedSize;
	/**
	 * Set only by notifyDownloadEnded; setting it moves the job from the queued list to the
	 * completed list.
	 */
	private boolean mCompleted;

	public DownloadJob(DownloadService service, PlaylistEntry entry, String destination, int startId) {
		mService = service;
		mPlaylistEntry = entry;
		mDestination = destination;
		mStartId = startId;
	}

	public PlaylistEntry getPlaylistEntry() {
		return mPlaylistEntry;
	}

	public String getDestination() {
		return mDestination;
	}

	public int getStartId() {
		return mStartId;
	}

	public void setTotalSize(int totalSize) {
		mTotalSize = totalSize;
	}

	public int getDownloadedSize() {
		return mDownloadedSize;
	}

	/**
	 * Tells the observers each time the percentage changes.
	 */
	public void setDownloadedSize(int downloadedSize) {
		// Progress is read before and after the write so that small writes do not flood observers.
		// With a total of 1000, going from 5 to 9 bytes stays at 0% and notifies nothing, while
		// going from 9 to 10 reaches 1% and notifies.
		int progress = getProgress();
		mDownloadedSize = downloadedSize;
		if (getProgress() != progress) {
			getDownloadManager().updateDownload(this);
		}
	}

	/**
	 * 0 to 100; 0 while the total size is unknown.
	 */
	public int getProgress() {
		// The 100L makes the product a long, so 30,000,000 bytes times 100 does not overflow int
		// before the division.
		return mTotalSize > 0 ? (int) (mDownloadedSize * 100L / mTotalSize) : 0;
	}

	public boolean isCompleted() {
		return mCompleted;
	}

	public void notifyDownloadStarted() {
		getDownloadManager().updateDownload(this);
	}

	/**
	 * A download that ends short of its total size is dropped together with what it wrote. An
	 * unknown or empty stream, an error status and a broken connection end in notifyDownloadError
	 * instead, DownloadTask having dropped the job.
	 */
	public void notifyDownloadEnded() {
		// A job counts as complete only when the total is known and has been reached; a total of 0
		// always counts as short. The service is told in both branches.
		if (mTotalSize > 0 && mDownloadedSize >= mTotalSize) {
			mCompleted = true;
			getDownloadManager().updateDownload(this);
		} else {
			getDownloadManager().deleteDownloadFinish(this);
		}
		mService.notifyDownloadEnded(this);
	}

	public void notifyDownloadError() {
		mService.notifyDownloadEnded(this);
	}

	private DownloadManager getDownloadManager() {
		return MyApplication.getInstance().getDownloadManager();
	}
}
