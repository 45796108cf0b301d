/*
 * Maps an Album to and from the album columns of a database row: deconstruct writes the values for
 * an insert, and build reads them back from a cursor positioned on a row. The round trip is lossy
 * for tracks, which are stored only as a count.
 */
package com.drabedex.android.listenstory.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;

import com.drabedex.android.listenstory.model.Album;

/**
 * The album columns of a favorites row; album_track_num holds how many tracks it has.
 */
public class AlbumDatabaseBuilder extends DatabaseBuilder<Album> {

	@Override
	public ContentValues deconstruct(Album album) {
		ContentValues values = new ContentValues();
		values.put("album_id", album.getId());
		values.put("album_name", album.getName());
		values.put("album_image", album.getImage());
		values.put("album_rating", album.getRating());
		values.put("artist_name", album.getArtistName());
		// A null tracks array counts as 0; an album with three tracks stores 3.
		values.put("album_track_num", album.getTracks() == null ? 0 : album.getTracks().length);
		return values;
	}

	@Override
	public Album build(Cursor c) {
		// The tracks array is not restored and album_track_num is not read, so a rebuilt album has
		// null tracks.
		Album album = new Album();
		album.setId(c.getInt(c.getColumnIndex("album_id")));
		album.setName(c.getString(c.getColumnIndex("album_name")));
		album.setImage(c.getString(c.getColumnIndex("album_image")));
		album.setRating(c.getDouble(c.getColumnIndex("album_rating")));
		album.setArtistName(c.getString(c.getColumnIndex("artist_name")));
		return album;
	}
}
