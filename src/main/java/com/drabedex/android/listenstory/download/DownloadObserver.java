/*
 * Callback interface through which screens follow download changes and read the lists back from
 * the manager.
 */
package com.drabedex.android.listenstory.download;

/**
 * Told whenever a download is queued, progresses, ends or is removed. It may be called on any
 * thread.
 */
public interface DownloadObserver {
	void onDownloadChanged(DownloadManager manager);
}
