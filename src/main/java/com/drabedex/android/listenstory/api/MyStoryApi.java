/*
 * Runs blocking HTTP GET requests against fixed endpoint names under one base URL and turns the
 * responses into model objects. Each public method fetches a body through doGet and prints it. A
 * null body or the literal "0" is treated as no data and returns null. Otherwise the body is
 * parsed as a JSON array and handed to TrackFunctions or AlbumFunctions, except getIdea, which
 * returns the raw text. A NullPointerException inside any method is rethrown as a JSONException
 * with the same message, and other exceptions propagate unchanged.
 */
package com.drabedex.android.listenstory.api;

import com.drabedex.android.listenstory.http.SyncHttp;
import com.drabedex.android.listenstory.json.AlbumFunctions;
import com.drabedex.android.listenstory.json.TrackFunctions;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.Track;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyStoryApi {
	/**
	 * The base URL is read from the system property "listenstory.apiUrl" once, at class load, with
	 * a fixed default. Endpoint names are appended without a separator, so the base must end with
	 * "/".
	 */
	private static String GET_API = System.getProperty("listenstory.apiUrl", "http://api.example/");
	private static String GET_API_TRACKALL = "trackall.php";
	private static String GET_API_SEARCH = "search.php";
	private static String GET_API_ALBUMLIST = "albumlist.php";
	private static String GET_API_TRACKLIST = "tracklist.php";
	private static String GET_API_IDEA = "idea.php";
	private static String GET_API_VERSION = "version.php";
	/**
	 * Builds the URL by plain concatenation, e.g. base plus "search.php", and passes the query
	 * parameters to httpGet separately.
	 */
	private String doGet(SyncHttp mSyncHttp, String meth, String params) throws Exception {
		return mSyncHttp.httpGet(GET_API + meth, params);
	}

	public List<Track> getAllTrackList(SyncHttp mSyncHttp, String params) throws Exception {
		try {
			String jsonString = doGet(mSyncHttp, GET_API_TRACKALL, params);
			
			System.out.println("-jsonString1-"+jsonString);
			
			// "0" is the server's no-data answer here, and like null it yields a null list rather
			// than an empty one.
			if (jsonString != null && !jsonString.equals("0")) {
				JSONArray jsonArray_Tracks = new JSONArray(jsonString);
				/** 把json数据转化为正常的json数据 **/
				return new TrackFunctions().getTracksObject(jsonArray_Tracks,false);
			} else {
				return null;
			}
		} catch (NullPointerException e) {
			// A null mSyncHttp or a null result inside the parsers lands here, and callers then
			// see it as a JSONException.
			e.printStackTrace();
			throw new JSONException(e.getLocalizedMessage());
		}

	}
	
	public List<Track> getSearchTrackList(SyncHttp mSyncHttp, String params) throws Exception {
		try {
			String jsonString = doGet(mSyncHttp, GET_API_SEARCH, params);

			System.out.println("-jsonString2-"+jsonString);
			
			if (jsonString != null && !jsonString.equals("0")) {
				JSONArray jsonArray_Tracks = new JSONArray(jsonString);
				/** 把json数据转化为正常的json数据 **/
				return new TrackFunctions().getTracksObject(jsonArray_Tracks,false);
			} else {
				return null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new JSONException(e.getLocalizedMessage());
		}

	}

	public List<Album> getAllAlbumList(SyncHttp mSyncHttp, String params) throws Exception {
		try {
			String jsonString = doGet(mSyncHttp, GET_API_ALBUMLIST, params);
			System.out.println("-jsonString3-"+jsonString);
			if (jsonString != null && !jsonString.equals("0")) {
				JSONArray jsonArray_album = new JSONArray(jsonString);
				// The album array goes to AlbumFunctions, unlike the other list methods, which all
				// parse tracks.
				return new AlbumFunctions().getAlbums(jsonArray_album);
			} else {
				return null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new JSONException(e.getLocalizedMessage());
		}

	}

	public List<Track> getTrackByIdList(SyncHttp mSyncHttp, String params) throws Exception {
		try {
			String jsonString = doGet(mSyncHttp, GET_API_TRACKLIST, params);
			System.out.println("-jsonString4-"+jsonString);
			if (jsonString != null && !jsonString.equals("0")) {
				JSONArray jsonArray_Tracks = new JSONArray(jsonString);
				/** 把json数据转化为正常的json数据 **/
				return new TrackFunctions().getTracksObject(jsonArray_Tracks,false);
			} else {
				return null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new JSONException(e.getLocalizedMessage());
		}
	}

	public String getIdea(SyncHttp mSyncHttp, String params) throws Exception {

		try {
			String jsonString = doGet(mSyncHttp, GET_API_IDEA, params);
			
			System.out.println("-jsonString5-"+jsonString);
			if (jsonString != null && !jsonString.equals("0")) {
				// The body is returned as-is, with no JSON parsing, whenever it is neither null
				// nor "0".
				return jsonString;
			} else {
				return null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new JSONException(e.getLocalizedMessage());
		}

	}

}
