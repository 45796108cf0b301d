/*
 * Turns a JSON object into a Track: build reads the track fields, and buildObject also parses the
 * nested album and links it to the track.
 */
package com.drabedex.android.listenstory.json;

import com.drabedex.android.listenstory.model.Track;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackBuilder extends JSONBuilder<Track> {

    @Override
    public Track build(JSONObject jObject) throws JSONException {
        Track track = new Track();

        // id, name and stream are required and throw JSONException when missing; duration falls
        // back to 0 and url to null.
        track.setId(jObject.getInt(root + "id"));
        track.setName(jObject.getString(root + "name"));
        track.setStream(jObject.getString(root + "stream"));
        track.setDuration(jObject.optInt(root + "duration"));
        track.setUrl(jObject.optString(root + "url", null));

        try {
            // A missing or non-numeric rating is stored as -1.0 instead of failing the whole
            // track.
            track.setRating(jObject.getDouble(root + "rating"));
        } catch (JSONException e) {
            track.setRating(-1.0);
        }

        return track;
    }

    /**
     * Builds the track together with the album object it carries under "album".
     */
    public Track buildObject(JSONObject jObject) throws JSONException {
        Track track = build(jObject);
        track.setAlbum(new AlbumBuilder().build(jObject.getJSONObject(root + "album")));
        // numAlbum mirrors the album's id; a missing "album" object throws before it is set.
        track.setNumAlbum(track.getAlbum().getId());
        return track;
    }
}
