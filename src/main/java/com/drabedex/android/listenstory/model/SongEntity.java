/*
 * Gson fills these fields from the JSON keys of the same names, and they are read-only afterwards.
 * conid and catid are ints, so JSON holding non-numeric values there fails to parse.
 */
package com.drabedex.android.listenstory.model;

/**
 * One story of the catalogue. pic_b carries the duration, pic_sh the page, pic_s the stream and
 * pic_bh the rating.
 */
public class SongEntity {
	int conid;
	String title;
	String pic_b;
	String pic_sh;
	String pic_s;
	String pic_bh;
	String intro;
	int catid;

	public int getConid() {
		return conid;
	}

	public String getTitle() {
		return title;
	}

	public String getPic_b() {
		return pic_b;
	}

	public String getPic_sh() {
		return pic_sh;
	}

	public String getPic_s() {
		return pic_s;
	}

	public String getPic_bh() {
		return pic_bh;
	}

	public String getIntro() {
		return intro;
	}

	public int getCatid() {
		return catid;
	}
}
