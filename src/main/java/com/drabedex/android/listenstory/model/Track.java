/*
 * Mutable bean for one track, filled by TrackBuilder from JSON or by TrackDatabaseBuilder from a
 * cursor, and carried in PlaylistEntry and in intents.
 */
package com.drabedex.android.listenstory.model;

import java.io.Serializable;

/**
 * One story track. Sent between screens and services as an intent extra.
 */
public class Track implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	/**
	 * Read with optInt, so it is 0 when the JSON omits it.
	 */
	private int duration;
	/**
	 * May be null, since TrackBuilder reads it with a null fallback.
	 */
	private String url;
	private String stream;
	/**
	 * -1.0 when the JSON rating is missing or not a number.
	 */
	private double rating;
	private String source;
	/**
	 * TrackBuilder.buildObject sets it to the album's id; otherwise it stays 0.
	 */
	private int numAlbum;
	/**
	 * Serialized along with the track, so a track sent in an intent carries its whole album.
	 */
	private Album album;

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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getNumAlbum() {
		return numAlbum;
	}

	public void setNumAlbum(int numAlbum) {
		this.numAlbum = numAlbum;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}
}
