/*
 * Read-only holder filled by Gson, whose JSON keys are the field names exactly as written, catid
 * through cat_contents.
 */
package com.drabedex.android.listenstory.model;

import java.util.List;

/**
 * One category of the catalogue with its stories.
 */
public class AgeEntity {
	int catid;
	String catpic;
	String catname;
	String introduction;
	/**
	 * Null when the JSON has no cat_contents key.
	 */
	List<SongEntity> cat_contents;

	public int getCatid() {
		return catid;
	}

	public String getCatpic() {
		return catpic;
	}

	public String getCatname() {
		return catname;
	}

	public String getIntroduction() {
		return introduction;
	}

	public List<SongEntity> getCat_contents() {
		return cat_contents;
	}
}
