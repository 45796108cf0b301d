/*
 * Pairs an album with one of its tracks. Serializing it also serializes the album, its tracks
 * array and the track's own album link.
 */
package com.drabedex.android.listenstory.model;

import java.io.Serializable;

/**
 * A track together with the album it is played from.
 */
public class PlaylistEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private Album album;
	private Track track;

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}
}
