/*
 * Builds the track list for one category id: for id 10000 it first adds files found in the local
 * download folder, then appends that category's tracks from the local database. The status tells
 * whether any track was gathered, or is NO_NETWORK when there is no connection.
 */
package com.drabedex.android.listenstory.task;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.listenstory.dbhelper.DatabaseImpl;
import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取详情数据
 * 
 * 
 */
public class SortDetailTask extends AbsCommonTask {

	List<Track> tracklist = new ArrayList<Track>();
	DatabaseImpl dao;
	
	public SortDetailTask(AsyncUpdate au, Context mContext, int taskType) {
		super(au, mContext, taskType);
		dao = new DatabaseImpl((Activity) mContext);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int status = AsyncUpdate.FAIL;
		int catid = (Integer) params[0];
		// The folder is created if missing, so listFiles normally returns an array; a null result
		// is still skipped.
		if (catid==10000) {
			String PATH = DownloadHelper.getDownloadPath()
					+ DownloadHelper.getRelativePath();
			if (!Tools.isFileExist(PATH)) {
				Tools.createFile(PATH);
			}
			File file = new File(PATH);
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					String filename = f.getPath();
					// Skipped files still advance i, so ids follow the file position: if the first
					// file is skipped, the second gets id 2.
					if(filename.contains(DownloadHelper.DOWNLOAD_PREFIX)||filename.contains("tt"))continue;
					System.out.println(""+filename);
					Album album = new Album();
					album.setId(10000);
					album.setName("自己讲故事");
					Track track = new Track(); 
					track.setId(i+1);
					track.setName(Tools.fileName(filename));
					track.setAlbum(album);
					track.setStream(filename);
					tracklist.add(track);
				}
			}
		}
		// Without a connection the result is NO_NETWORK even though the local files listed above
		// stay in tracklist; the database is only read when connected.
		if (Tools.checkConnection(mContext)) {
			try {
				tracklist.addAll(dao.getLocalSong(catid));
				if (tracklist != null && tracklist.size() > 0) {
					status = AsyncUpdate.SUCCESS;
				}else{//无数据
					status = AsyncUpdate.NO_MESSAGE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = AsyncUpdate.FAIL;
			}
		} else {
			status = AsyncUpdate.NO_NETWORK;
		}
		return status;
	}

	public List<Track> getTracklist() {
		return tracklist;
	}

	public void setTracklist(List<Track> tracklist) {
		this.tracklist = tracklist;
	}

}
