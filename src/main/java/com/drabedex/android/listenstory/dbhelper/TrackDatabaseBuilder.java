/*
 * Maps a Track to and from database columns: deconstruct fills ContentValues under the track_
 * names, and build reads the same names back from the cursor's current row. Only the seven scalar
 * fields make the round trip.
 */
package com.drabedex.android.listenstory.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;

import com.drabedex.android.listenstory.model.Track;

/**
 * The track columns of a favorites row.
 */
public class TrackDatabaseBuilder extends DatabaseBuilder<Track> {

	@Override
	public ContentValues deconstruct(Track track) {
		ContentValues values = new ContentValues();
		values.put("track_id", track.getId());
		values.put("track_name", track.getName());
		values.put("track_duration", track.getDuration());
		values.put("track_url", track.getUrl());
		values.put("track_source", track.getSource());
		values.put("track_stream", track.getStream());
		values.put("track_rating", track.getRating());
		return values;
	}

	@Override
	public Track build(Cursor c) {
		// numAlbum and album are not stored, so a track read back has numAlbum 0 and a null album.
		// The cursor must hold every column read here, since getColumnIndex gives -1 for a missing
		// one.
		Track track = new Track();
		track.setId(c.getInt(c.getColumnIndex("track_id")));
		track.setName(c.getString(c.getColumnIndex("track_name")));
		track.setDuration(c.getInt(c.getColumnIndex("track_duration")));
		track.setUrl(c.getString(c.getColumnIndex("track_url")));
		track.setSource(c.getString(c.getColumnIndex("track_source")));
		track.setStream(c.getString(c.getColumnIndex("track_stream")));
		track.setRating(c.getDouble(c.getColumnIndex("track_rating")));
		return track;
	}
}
