/*
 * Searches the local song table for a keyword and keeps the matching tracks for the caller,
 * returning SUCCESS when anything matches and NO_MESSAGE otherwise; no network check is made.
 */
package com.drabedex.android.listenstory.task;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.listenstory.dbhelper.DatabaseImpl;
import com.drabedex.android.listenstory.model.Track;

import java.util.List;

public class SearchTask extends AbsCommonTask {

	DatabaseImpl dao;
	List<Track> tracklist;
	
	public SearchTask(AsyncUpdate au, Context mContext, int taskType) {
		super(au, mContext, taskType);
		dao = new DatabaseImpl((Activity) mContext);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int status = AsyncUpdate.FAIL;
		// The keyword is the third parameter, so at least three must be passed; a null there
		// becomes the string "null".
		String key = String.valueOf(params[2]);
		tracklist = dao.getLocalSong(key);
		if (tracklist != null && tracklist.size() > 0) {
			status = AsyncUpdate.SUCCESS;
		}else{//无数据
			status = AsyncUpdate.NO_MESSAGE;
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
