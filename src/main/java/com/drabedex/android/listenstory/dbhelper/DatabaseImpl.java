/*
 * Stores favorites and local song data in the app-private SQLite database "myvideodb", opened
 * through the Activity. The constructor creates five tables if they are missing. Every method then
 * opens its own handle through getDb, runs one query or change, and closes it, so no handle is
 * kept between calls. Each favorites row merges track and album columns produced by
 * TrackDatabaseBuilder and AlbumDatabaseBuilder and is keyed by track_id together with the uid
 * stored in FileName. LOCAL_SONG and LOCAL_SONG_TYPE hold tracks and albums that are read back by
 * fixed column position.
 */
package com.drabedex.android.listenstory.dbhelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;

import java.util.ArrayList;
import java.util.List;

public class DatabaseImpl implements Database {
	public static final String LOCAL_SONG="LOCAL_SONG";
	public static final String LOCAL_SONG_TYPE="LOCAL_SONG_TYPE";

	private Activity mActivity;
	private static final String DB_NAME = "myvideodb";
	private static final String TABLE_PLAYLIST = "playlist";
	private static final String TABLE_FAVORITES = "favorites";
	private static final String TABLE_RECENT_RADIOS = "recent_radios";
	/**
	 * The schema is created at construction, so an instance can be used as soon as it exists.
	 */
	public DatabaseImpl(Activity a) {
		mActivity = a;
		create();
	}

	private void create() {
		// Every statement uses IF NOT EXISTS, so constructing the class repeatedly is harmless. It
		// also means existing tables are never altered, so a column added here will not appear in
		// an existing database.
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

		/* create playlist table */
		db.execSQL("CREATE TABLE IF NOT EXISTS playlist (" + "PlaylistName VARCHAR UNIQUE, FileName INTEGER PRIMARY KEY AUTOINCREMENT);");
		/* recent radios */
		db.execSQL("CREATE TABLE IF NOT EXISTS recent_radios (radio_id INTEGER UNIQUE, radio_idstr VARCHAR, radio_name VARCHAR, radio_image VARCHAR, radio_date INTEGER);");

		/* create favorites table */
		db.execSQL("CREATE TABLE IF NOT EXISTS favorites (track_id INTEGER, track_name VARCHAR, track_duration INTEGER, track_url VARCHAR," +
				"track_source VARCHAR, track_stream VARCHAR, track_rating REAL, album_id INTEGER, album_name VARCHAR, album_image VARCHAR, album_rating REAL, artist_name VARCHAR,album_track_num INTEGER,FileName INTEGER);");

		// The column order here is what the getLocalSong readers depend on: indexes 0 to 7 map to
		// id, name, duration, url, stream, rating, source and numalbum.
		db.execSQL("CREATE TABLE IF NOT EXISTS LOCAL_SONG (id integer,name char,duration integer,url char,stream char,rating char,source char,numalbum integer)");
		// The getLocalSongType readers use indexes 0 to 4 in this order: id, image, name, rating,
		// artistName.
		db.execSQL("CREATE TABLE IF NOT EXISTS LOCAL_SONG_TYPE (id integer,image char,name char,rating char, artistName char)");
		
		db.close();
	}



	@Override
	public void addToFavorites(String uid, PlaylistEntry e) {
		SQLiteDatabase db = getDb();
		ContentValues cv = new ContentValues();
		// putAll merges the track and album columns into one row; if both builders used the same
		// key, the album value would win because it is added second.
		cv.putAll(new TrackDatabaseBuilder().deconstruct(e.getTrack()));
		cv.putAll(new AlbumDatabaseBuilder().deconstruct(e.getAlbum()));
		cv.put("FileName", uid);
		String upwhere="track_id=? and FileName = ?";
		String[] upwhereValue={""+e.getTrack().getId(),uid};
		// No unique key covers track_id plus FileName, so this update-then-insert is what keeps a
		// track from being added twice for one uid. The row is inserted only when the update
		// matched nothing.
		int row = db.update(TABLE_FAVORITES, cv, upwhere, upwhereValue);
		if (row == 0)
			db.insert(TABLE_FAVORITES, null, cv);
		db.close();
	}

	@Override
	public List<PlaylistEntry> getFavorites(String uid) {
		List<PlaylistEntry> plist = new ArrayList<PlaylistEntry>();

		SQLiteDatabase db = getDb();

		// Null columns returns every column, so both builders can read their own fields from the
		// same cursor row.
		Cursor c = db.query(TABLE_FAVORITES, null, "FileName=?", new String[]{uid}, null, null, null);
		if (c != null) {
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Track t = new TrackDatabaseBuilder().build(c);
				Album a = new AlbumDatabaseBuilder().build(c);

				PlaylistEntry entry = new PlaylistEntry();
				entry.setAlbum(a);
				entry.setTrack(t);

				plist.add(entry);

				c.moveToNext();
			}
			c.close();
		}

		db.close();
		return plist;
	}

	@Override
	public void removeFromFavorites(String uid, PlaylistEntry e) {
		SQLiteDatabase db = getDb();

		String deletewhere="track_id = ? and FileName = ?";
		String[] deletewhereValue={""+e.getTrack().getId(),uid};
		db.delete(TABLE_FAVORITES, deletewhere, deletewhereValue);

		db.close();
	}

	/**
	 * This overload drops every favorite stored under the uid, not just one track.
	 */
	public void removeFromFavorites(String uid) {
		SQLiteDatabase db = getDb();

		String deletewhere="FileName = ?";
		String[] deletewhereValue={uid};
		db.delete(TABLE_FAVORITES, deletewhere, deletewhereValue);

		db.close();
	}

	/**
	 * Looks up a playlist by name and returns its autoincrement FileName as a decimal string, e.g.
	 * 5 becomes "5". It returns null when no playlist matches.
	 */
	private String queryForFileName(String uid, SQLiteDatabase d) {
		String fileName = null;
		String[] columns = new String[] {"FileName"};
		String where="PlaylistName = ?";
		String[] whereValue= new String[] {uid};

		Cursor c = d.query(TABLE_PLAYLIST, columns, where, whereValue, null, null, null);
		if (c != null && c.getCount() > 0) {
			int index = c.getColumnIndex("FileName");
			c.moveToFirst();
			int i = c.getInt(index);
			fileName = ""+i;
		}

		c.close();
		return fileName;
	}

	/**
	 * Each call opens a new handle, so every caller must close what it gets.
	 */
	private SQLiteDatabase getDb() {
		return mActivity.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	@Override
	public List<PlaylistEntry> getFavorites(String uid, String keyword) {
		List<PlaylistEntry> plist = new ArrayList<PlaylistEntry>();

		SQLiteDatabase db = getDb();

		String selection = "FileName=? and (track_name like ? or album_name like ?) ";

		// The keyword is wrapped in % for a substring match on the track or album name; any % or _
		// it contains act as LIKE wildcards.
		Cursor c = db.query(TABLE_FAVORITES, null, selection, new String[]{uid, "%"+keyword+"%", "%"+keyword+"%"}, null, null, null);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Track t = new TrackDatabaseBuilder().build(c);
				Album a = new AlbumDatabaseBuilder().build(c);

				PlaylistEntry entry = new PlaylistEntry();
				entry.setAlbum(a);
				entry.setTrack(t);

				plist.add(entry);

				c.moveToNext();
			}
			c.close();
		}

		db.close();
		return plist;
	}
	
	public void closeDb () {
		SQLiteDatabase db = getDb();
		db.close ();
	}
	
	/*
	 * 
	 * 本地歌曲存储表
	 */
	public void deleteLocalSong(){
		SQLiteDatabase db =getDb();
		try {
			// A null where-clause deletes every row. Failures are printed and not rethrown, and
			// the handle is closed in every case.
			db.delete(LOCAL_SONG, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null) db.close();
		}
	}
	
	public void deleteLocalSongType(){
		SQLiteDatabase db =getDb();
		try {
			db.delete(LOCAL_SONG_TYPE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null) db.close();
		}
	}
	
	public void saveLocalSongType(Album entity){
		SQLiteDatabase db =getDb();
		// Deleting by id first makes each save replace any earlier row for that album instead of
		// adding a second one.
		db.delete(LOCAL_SONG_TYPE, "id=?", new String[]{entity.getId()+""});
		if(entity!=null){
			String sql ="insert into "+LOCAL_SONG_TYPE+"(id,image, name,rating,artistName) values (?,?,?,?,?)";
			Object[] bindArgs =new Object[]{entity.getId(),entity.getImage(),entity.getName(),entity.getRating(),entity.getArtistName()};
			db.execSQL(sql, bindArgs);
		}
		if(db!=null) db.close();
	}
	
	public void saveLocalSong(List<Track> list){
		SQLiteDatabase db =getDb();
		if(list!=null&&!list.isEmpty()){
			// All delete and insert pairs commit together. If anything throws before
			// setTransactionSuccessful, endTransaction rolls back the whole batch.
			db.beginTransaction();
			try {
			for(int i=0;i<list.size();i++){
				Track entity = list.get(i);
				// Delete-then-insert per id means that if the list holds two tracks with one id,
				// only the later one remains.
				db.delete(LOCAL_SONG, "id=?", new String[]{entity.getId()+""});
				ContentValues cValue = new ContentValues();
				cValue.put("id", entity.getId());
				cValue.put("name", entity.getName());
				cValue.put("duration", entity.getDuration());
				cValue.put("url", entity.getUrl());
				cValue.put("stream", entity.getStream());
				// The rating is stored as text and parsed back with Double.parseDouble by the
				// readers.
				cValue.put("rating",entity.getRating()+"");
				cValue.put("source", entity.getSource());
				cValue.put("numalbum", entity.getNumAlbum());
				db.insert(LOCAL_SONG, null, cValue);
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		}
		if(db!=null) db.close();
	}
	public List<Album> getLocalSongType(){
		List<Album> list =new ArrayList<Album>();
		SQLiteDatabase db = getDb();
		Cursor cursor =db.query(LOCAL_SONG_TYPE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Album entity =new Album();
			// Fields are read by column position, so they depend on the column order in the CREATE
			// statement.
			entity.setId(cursor.getInt(0));
			entity.setImage(cursor.getString(1));
			entity.setName(cursor.getString(2));
			entity.setRating(Double.parseDouble(cursor.getString(3)));
			entity.setArtistName(cursor.getString(4));
			list.add(entity);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(db!=null) db.close();
		return list;
	}
	
	public Album getLocalSongType(int id){
		List<Album> list =new ArrayList<Album>();
		SQLiteDatabase db = getDb();
		// The id is bound as a string, e.g. 12 becomes "12".
		Cursor cursor =db.query(LOCAL_SONG_TYPE, null, "id=?", new String[]{id+""}, null, null, null);
		while (cursor.moveToNext()) {
			Album entity =new Album();
			entity.setId(cursor.getInt(0));
			entity.setImage(cursor.getString(1));
			entity.setName(cursor.getString(2));
			entity.setRating(Double.parseDouble(cursor.getString(3)));
			entity.setArtistName(cursor.getString(4));
			list.add(entity);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(db!=null) db.close();
		// Only the first match is returned; when no row has this id, get(0) throws
		// IndexOutOfBoundsException.
		return list.get(0);
	}
	
	public List<Track> getLocalSong(){
		List<Track> list =new ArrayList<Track>();
		SQLiteDatabase db = getDb();
		// Rows come back with the highest id first, e.g. ids 3, 7 and 5 are returned as 7, 5, 3.
		Cursor cursor =db.query(LOCAL_SONG, null, null, null, null, null," id desc ");
		while (cursor.moveToNext()) {
			Track entity =new Track();
			entity.setId(cursor.getInt(0));
			entity.setName(cursor.getString(1));
			entity.setDuration(cursor.getInt(2));
			entity.setUrl(cursor.getString(3));
			entity.setStream(cursor.getString(4));
			entity.setRating(Double.parseDouble(cursor.getString(5)));
			entity.setSource(cursor.getString(6));
			entity.setNumAlbum(cursor.getInt(7));
			list.add(entity);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(db!=null) db.close();
		return list;
	}
	public List<Track> getLocalSong(int numalbum){
		List<Track> list =new ArrayList<Track>();
		SQLiteDatabase db = getDb();
		// Only tracks whose numalbum equals the argument are returned, in the same descending id
		// order as the unfiltered overload.
		Cursor cursor =db.query(LOCAL_SONG, null, "numalbum=?", new String[]{numalbum+""}, null, null," id desc ");
		while (cursor.moveToNext()) {
			Track entity =new Track();
			entity.setId(cursor.getInt(0));
			entity.setName(cursor.getString(1));
			entity.setDuration(cursor.getInt(2));
			entity.setUrl(cursor.getString(3));
			entity.setStream(cursor.getString(4));
			entity.setRating(Double.parseDouble(cursor.getString(5)));
			entity.setSource(cursor.getString(6));
			entity.setNumAlbum(cursor.getInt(7));
			list.add(entity);
			
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(db!=null) db.close();
		return list;
	}
	
	public List<Track> getLocalSong(String searchWord){
		List<Track> list =new ArrayList<Track>();
		SQLiteDatabase db = getDb();
		// This is a substring match on name only, and unlike the other track readers it applies no
		// ordering.
		Cursor cursor =db.query(LOCAL_SONG, null, " name like ? ", new String[]{"%"+searchWord+"%"}, null, null, null);
		while (cursor.moveToNext()) {
			Track entity =new Track();
			entity.setId(cursor.getInt(0));
			entity.setName(cursor.getString(1));
			entity.setDuration(cursor.getInt(2));
			entity.setUrl(cursor.getString(3));
			entity.setStream(cursor.getString(4));
			entity.setRating(Double.parseDouble(cursor.getString(5)));
			entity.setSource(cursor.getString(6));
			entity.setNumAlbum(cursor.getInt(7));
			list.add(entity);
			
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(db!=null) db.close();
		return list;
	}
	

}
