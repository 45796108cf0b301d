/*
 * Exercises client calls against the local content server that StoryTestSupport.server() supplies
 * before each test: the catalogue API parser, the per-user favorites database, the HTTP wrapper
 * helpers and the page fetch through a WAP gateway. Each test builds its own client objects.
 * Besides the server from setUp, the only shared state is a system property that the last test
 * sets to send getHtmlCodes through a throwaway gateway. Expected ids, names and bytes come from
 * the catalogue and the files under stubs/media that the server serves, so changing those files
 * changes the expectations here.
 */
package com.drabedex.android.listenstory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.drabedex.android.listenstory.api.MyStoryApi;
import com.drabedex.android.listenstory.dbhelper.DatabaseImpl;
import com.drabedex.android.listenstory.http.HttpConnectionWraper;
import com.drabedex.android.listenstory.http.SyncHttp;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The public calls that no screen uses yet: the API client, the favorites store and HTTP helpers. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	/**
	 * Kept so tests can build absolute URLs from its address and read back the ideas it has
	 * received.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every request below has a server to reach.
		server = StoryTestSupport.server();
	}

	/**
	 * Keeps list order, so assertions check both which tracks were parsed and in what order.
	 */
	private static List<Integer> ids(List<Track> tracks) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Track track : tracks) {
			ids.add(track.getId());
		}
		return ids;
	}

	@Test
	public void apiCallsParseTheServersTracksAndAlbumsAndNullOnZero() throws Exception {
		MyStoryApi api = new MyStoryApi();
		SyncHttp http = new SyncHttp();
		// An empty query string asks for the whole catalogue; the tracks come back in the order
		// the server lists them.
		List<Track> all = api.getAllTrackList(http, "");
		assertEquals(List.of(101, 201, 202, 301, 302, 401), ids(all));
		Track first = all.get(0);
		assertEquals("小兔子乖乖", first.getName());
		// The parsed stream is absolute: the server address followed by the media path.
		assertEquals(server.getAddress() + "/media/101.mp3", first.getStream());
		assertEquals(1000, first.getDuration());
		assertEquals(4.5, first.getRating(), 0);
		assertEquals("推荐", first.getAlbum().getName());
		assertEquals(1, first.getNumAlbum());

		// The key is URL-encoded here because the query string is appended as given.
		String key = "key=" + URLEncoder.encode("小", "UTF-8");
		assertEquals(List.of(101, 201, 202), ids(api.getSearchTrackList(http, key)));
		assertEquals(List.of(301, 302), ids(api.getTrackByIdList(http, "id=3")));
		// An id or key with no matches yields null rather than an empty list, so callers must
		// null-check both calls.
		assertNull(api.getTrackByIdList(http, "id=99"));
		assertNull(api.getSearchTrackList(http, "key=zzz"));

		List<Album> albums = api.getAllAlbumList(http, "");
		assertEquals(4, albums.size());
		assertEquals("寓言100%好听", albums.get(2).getArtistName());
		assertEquals(-1.0, albums.get(2).getRating(), 0);

		// The reply "1" marks the idea as accepted, and the server's last recorded idea shows the
		// content arrived decoded; an empty query gives null.
		assertEquals("1", api.getIdea(http, "content=" + URLEncoder.encode("多讲点故事", "UTF-8")));
		assertEquals("多讲点故事", server.getIdeas().get(server.getIdeas().size() - 1));
		assertNull(api.getIdea(http, ""));
	}

	@Test
	public void favoritesAreAddedOnceFoundByNameAndRemovedPerUser() throws Exception {
		// A bare Robolectric activity supplies the Context the database needs.
		DatabaseImpl db = new DatabaseImpl(Robolectric.buildActivity(Activity.class).get());
		Track track = new MyStoryApi().getTrackByIdList(new SyncHttp(), "id=2").get(0);
		track.getAlbum().setTracks(new Track[] { track });
		PlaylistEntry entry = new PlaylistEntry();
		entry.setTrack(track);
		entry.setAlbum(track.getAlbum());
		// Adding the same entry twice for one user must still leave a single row, as the count
		// below checks.
		db.addToFavorites("mum", entry);
		db.addToFavorites("mum", entry);

		List<PlaylistEntry> favorites = db.getFavorites("mum");
		assertEquals(1, favorites.size());
		Track saved = favorites.get(0).getTrack();
		assertEquals(201, saved.getId());
		assertEquals("小红帽", saved.getName());
		assertEquals(track.getStream(), saved.getStream());
		assertEquals(4.8, saved.getRating(), 0);
		assertEquals("童话故事", favorites.get(0).getAlbum().getName());
		assertEquals("经典童话", favorites.get(0).getAlbum().getArtistName());
		// The name filter matches part of the track name ("红帽" in "小红帽") and also album text ("童话"
		// appears in the album and artist names but not in the track name); "小猪" matches neither.
		assertEquals(1, db.getFavorites("mum", "红帽").size());
		assertEquals(1, db.getFavorites("mum", "童话").size());
		assertEquals(0, db.getFavorites("mum", "小猪").size());
		// Favorites are keyed by user, so another user sees none of mum's.
		assertEquals(0, db.getFavorites("dad").size());

		db.removeFromFavorites("mum", entry);
		// After removal the list is empty, not null.
		assertTrue(db.getFavorites("mum").isEmpty());
	}

	@Test
	public void httpHelpersReturnWhatTheServerServes() throws Exception {
		String catalogue = server.getAddress() + "/app/api/28/api.json";
		Activity context = Robolectric.buildActivity(Activity.class).get();
		// getContent must return the same text that SyncHttp.httpGet fetches for the catalogue
		// URL.
		assertEquals(new SyncHttp().httpGet(catalogue, ""), new HttpConnectionWraper(context, catalogue).getContent());

		String story = server.getAddress() + "/media/401.mp3";
		// getByte returns the body byte for byte; a path the server lacks gives null instead of
		// throwing.
		assertArrayEquals(Files.readAllBytes(new File("stubs/media/401.mp3").toPath()),
				new HttpConnectionWraper(context, story).getByte());
		assertNull(new HttpConnectionWraper(context, server.getAddress() + "/media/none.mp3").getByte());

		String cover = server.getAddress() + "/media/cover.png";
		// Both picture paths decode the 48-by-48 cover, while a URL with an unencoded space makes
		// getPictureByHttpClient return null.
		Bitmap picture = new HttpConnectionWraper(context, cover).getPicture();
		assertEquals(48, picture.getWidth());
		assertEquals(48, new HttpConnectionWraper(context, cover).getPictureByHttpClient().getHeight());
		assertNull(new HttpConnectionWraper(context, server.getAddress() + "/media/cover 2.png").getPictureByHttpClient());

		// The raw reply to this query is the text 0, the same query for which getTrackByIdList
		// returned null above.
		String body = EntityUtils.toString(new HttpConnectionWraper(context, story).getDefaultHttpClient()
				.execute(new HttpGet(server.getAddress() + "/tracklist.php?id=99")).getEntity());
		assertEquals("0", body);
	}

	@Test
	public void wapGatewayIsToldTheHostAndThePageDecodesWhole() throws Exception {
		// 1601 gb2312 bytes: characters straddle the 512-byte reads
		String text = "x" + "睡前故事".repeat(200);
		// Each entry is the X-Online-Host header joined with the request URI, recording what the
		// gateway was asked for.
		List<String> asked = new ArrayList<String>();
		// Port 0 lets the system choose a free loopback port.
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", exchange -> {
			asked.add(exchange.getRequestHeaders().getFirst("X-Online-Host") + exchange.getRequestURI());
			byte[] page = text.getBytes("GB2312");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gateway.start();
		// The property tells getHtmlCodes which gateway to send its request through.
		System.setProperty("listenstory.wapGateway", "http://127.0.0.1:" + gateway.getAddress().getPort());
		// The result equals the text only if characters split across 512-byte reads are joined
		// before decoding, rather than each chunk being decoded on its own.
		assertEquals(text, HttpConnectionWraper.getHtmlCodes("http://www.storyapp.example/story/1.html"));
		// Exactly one request: the target host travels in X-Online-Host and only the path in the
		// request URI.
		assertEquals(List.of("www.storyapp.example/story/1.html"), asked);
		gateway.stop(0);
	}
}
