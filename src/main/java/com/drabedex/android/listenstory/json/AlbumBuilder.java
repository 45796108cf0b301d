/*
 * Builds an Album from one JSON object, reading every key with the inherited root prefix in front.
 * Image, name and id are required. artist_name is required only when root is empty, and a missing
 * or unreadable rating becomes -1.0.
 */
package com.drabedex.android.listenstory.json;

import com.drabedex.android.listenstory.model.Album;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumBuilder extends JSONBuilder<Album> {

    @Override
    public Album build(JSONObject jObject) throws JSONException {
        Album album = new Album();

        // getString and getInt throw JSONException on a missing key, so any one of these three
        // fields fails the whole build.
        album.setImage(jObject.getString(root + "image"));
        album.setName(jObject.getString(root + "name"));
        album.setId(jObject.getInt(root + "id"));

        try {
            album.setArtistName(jObject.getString(root + "artist_name"));
        } catch (JSONException e) {
            if (root.length() == 0) {
                throw e;
            }
        }

        try {
            album.setRating(jObject.getDouble(root + "rating"));
        } catch (JSONException e) {
            album.setRating(-1.0);
        }

        return album;
    }
}
