/*
 * Turns a JSON array of album objects into a list of Album in array order. An empty array gives an
 * empty list, and any element that fails to build throws.
 */
package com.drabedex.android.listenstory.json;

import com.drabedex.android.listenstory.model.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumFunctions {

    public List<Album> getAlbums(JSONArray jalbums) throws JSONException {
        int count = jalbums.length();
        List<Album> albumlist = new ArrayList<Album>();
        // One builder serves every element because its only state is root, and root stays empty
        // here.
        AlbumBuilder builder = new AlbumBuilder();
        for (int i = 0; i < count; i++)
            albumlist.add(builder.build(jalbums.getJSONObject(i)));

        return albumlist;
    }
}
