/*
 * Declares per-uid storage of favorite PlaylistEntry objects: add, remove, list all, and list
 * filtered by a search word.
 */
package com.drabedex.android.listenstory.dbhelper;

import com.drabedex.android.listenstory.model.PlaylistEntry;

import java.util.List;

public interface Database {
	public abstract void addToFavorites(String uid, PlaylistEntry object);
	public abstract List<PlaylistEntry> getFavorites(String uid);
	public abstract List<PlaylistEntry> getFavorites(String uid, String searchWord);
	public abstract void removeFromFavorites(String uid, PlaylistEntry object);
}
