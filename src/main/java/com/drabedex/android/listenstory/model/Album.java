/*
 * Mutable bean for an album, filled by AlbumDatabaseBuilder or an AlbumBuilder and carried inside
 * PlaylistEntry and Track.
 */
package com.drabedex.android.listenstory.model;

import java.io.Serializable;

/**
 * One story category (album) with its tracks. Sent between screens as an intent extra.
 */
public class Album implements Serializable {
	/**
	 * Fixed, so both ends of an intent agree on the class version.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String image;
	private double rating;
	private String artistName;
	/**
	 * Null unless set; an album rebuilt from the database has none.
	 */
	private Track[] tracks;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public Track[] getTracks() {
		return tracks;
	}

	public void setTracks(Track[] tracks) {
		this.tracks = tracks;
	}
}
