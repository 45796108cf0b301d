/*
 * Converts a JSON array of track objects into a list of Track through one TrackBuilder, optionally
 * sorted by ascending id. Both entry points return null rather than an empty list when the array
 * is empty, so callers must check for null. The sort works in place. Any exception it throws is
 * printed and swallowed, which leaves the list in its built order.
 */
package com.drabedex.android.listenstory.json;

import com.drabedex.android.listenstory.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackFunctions {

    public List<Track> getTracks(JSONArray jTracks, boolean sortId) throws JSONException {
        int count = jTracks.length();
        // 判断是否有内容
        if (count != 0) {
            List<Track> tracks = new ArrayList<Track>();
            TrackBuilder builder = new TrackBuilder();
            for (int i = 0; i < count; i++)
                tracks.add(builder.build(jTracks.getJSONObject(i)));
            // 排序
            if (sortId) {
                songSort(tracks);
            }
            return tracks;
        } else {
            return null;
        }
    }


    /**
     * Same as getTracks, except that each element goes through TrackBuilder.buildObject instead of
     * build.
     */
    public List<Track> getTracksObject(JSONArray jTracks, boolean sortId) throws JSONException {
        int count = jTracks.length();
        // 判断是否有内容
        if (count != 0) {
            List<Track> tracks = new ArrayList<Track>();
            TrackBuilder builder = new TrackBuilder();
            for (int i = 0; i < count; i++)
                tracks.add(builder.buildObject(jTracks.getJSONObject(i)));
            // 排序
            if (sortId) {
                songSort(tracks);
            }
            return tracks;
        } else {
            return null;
        }
    }

    // 对数据排序
    private void songSort(List<Track> tracks) {
        Comparator comp = new Comparator<Track>() {
            @Override
            public int compare(Track lhs, Track rhs) { //按 id 升序排列
                int result;
                // For example, ids 7 then 3 compare as 1, so the sorted list reads 3, 7; equal ids
                // give 0 and keep their relative order, since Collections.sort is stable.
                if (lhs.getId() < rhs.getId()) {
                    result = -1;
                } else if (lhs.getId() == rhs.getId()) {
                    result = 0;
                } else if (lhs.getId() > rhs.getId()) {
                    result = 1;
                } else {
                    result = 0;
                }
                return result;
            }
        };
        try {
            Collections.sort(tracks, comp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
