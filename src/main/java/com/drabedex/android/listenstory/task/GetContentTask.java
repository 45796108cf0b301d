/*
 * Downloads the story catalogue as JSON, decodes and parses it, and when it carries contents
 * rewrites the local song and song-type tables from it. Each category after the first becomes an
 * Album, and its SongEntity items become Tracks. All of them are saved through DatabaseImpl and
 * kept in listablum and listtrack, which the caller reads with the getters once the task ends. The
 * returned status is one of the AsyncUpdate codes.
 */
package com.drabedex.android.listenstory.task;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.listenstory.dbhelper.DatabaseImpl;
import com.drabedex.android.listenstory.json.GsonUtil;
import com.drabedex.android.listenstory.json.GuLiResult;
import com.drabedex.android.listenstory.model.AgeEntity;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.ClientVersion;
import com.drabedex.android.listenstory.model.SongEntity;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.util.Tools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 获取内容数据
 * 
 * 
 */
public class GetContentTask extends AbsCommonTask {

	ClientVersion app;
	List<AgeEntity> contents;
	List<Track> listtrack = new ArrayList<Track>();
	List<Album> listablum = new ArrayList<Album>();
	/**
	 * The listenstory.contentUrl system property overrides this address; otherwise the built-in
	 * one is used.
	 */
	String contentUrl = System.getProperty("listenstory.contentUrl", "http://www.storyapp.example/app/api/28/api.json");
	GuLiResult guLiResult;
	DatabaseImpl dao;
	
	public GetContentTask(AsyncUpdate au, Context mContext, int taskType) {
		super(au, mContext, taskType);
		// The cast means the context passed in must be an Activity, or construction throws
		// ClassCastException.
		dao = new DatabaseImpl((Activity) mContext);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		int status = AsyncUpdate.FAIL;
		if (Tools.checkConnection(mContext)) {
			try {
				String json = client.httpGet(contentUrl, "");
				// URLDecoder.decode turns percent escapes back into characters and '+' into
				// spaces, using the platform default charset.
				json = URLDecoder.decode(json);
				System.out.println("--GetContentTask--" + json);
				guLiResult = GsonUtil.getInstance().fromJson(json, GuLiResult.class);
				// A null contents list leaves status at FAIL and the tables untouched; a null
				// guLiResult throws here and is reported as ERROR.
				if (guLiResult.getContents()!=null) {
					// Both tables are cleared once a catalogue has arrived, so whatever is saved
					// below replaces their earlier rows, and a failed request leaves them as they were.
					dao.deleteLocalSong();//清空数据库
					dao.deleteLocalSongType();//清空数据库
					app = guLiResult.getApp();
					contents = guLiResult.getContents();
					if (contents != null && contents.size() > 0) {
						// Starts at index 1, so the category at index 0 is never stored; with a
						// single category nothing is saved, yet status still becomes SUCCESS.
						for (int i = 1; i < contents.size(); i++) {
							AgeEntity age = contents.get(i);
							Album album = new Album();
							album.setId(age.getCatid());
							album.setImage(age.getCatpic());
							album.setName(age.getCatname());
							album.setArtistName(age.getIntroduction());
							album.setRating(1.0);
							int size = age.getCat_contents().size();
							Track[] tracks = new Track[size];
							for (int j = 0; j < size; j++) {
								SongEntity song = age.getCat_contents().get(j);
								Track track = new Track();
								track.setId(song.getConid());
								track.setName(song.getTitle());
								// pic_b must parse as an integer and pic_bh as a decimal; text
								// such as "abc" throws NumberFormatException, which stops the loop
								// and yields ERROR.
								track.setDuration(Integer.parseInt(song
										.getPic_b()));
								track.setUrl(song.getPic_sh());
								track.setStream(song.getPic_s());
								track.setRating(Double.parseDouble(song
										.getPic_bh()));
								track.setSource(song.getIntro());
								track.setNumAlbum(song.getCatid());
								track.setAlbum(album);
								tracks[j] = track;
								listtrack.add(track);
							}
							album.setTracks(tracks);
							listablum.add(album);
							// Each album is written before its tracks, so an exception in a later
							// category leaves the earlier categories saved.
							dao.saveLocalSongType(album);
							dao.saveLocalSong(Arrays.asList(tracks));
						}
					}
					status = AsyncUpdate.SUCCESS;
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = AsyncUpdate.ERROR;
			}
		} else {
			status = AsyncUpdate.NO_NETWORK;
		}
		return status;
	}

	public ClientVersion getApp() {
		return app;
	}

	public void setApp(ClientVersion app) {
		this.app = app;
	}

	public List<Track> getListtrack() {
		return listtrack;
	}

	public void setListtrack(List<Track> listtrack) {
		this.listtrack = listtrack;
	}

	public List<Album> getListablum() {
		return listablum;
	}

	public void setListablum(List<Album> listablum) {
		this.listablum = listablum;
	}

}
