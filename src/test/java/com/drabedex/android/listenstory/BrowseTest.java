/*
 * Robolectric tests of browsing. From the home screen they open a category or the search screen,
 * wait for the list to load, and check the rows, the saved recordings, the toasts and the intent
 * that starts playback. Each test drives clicks and then reads the next started activity.
 */
package com.drabedex.android.listenstory;

import static com.drabedex.android.listenstory.HomeTest.rows;
import static com.drabedex.android.listenstory.HomeTest.startHome;
import static host.AppLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Category detail and search, both over the catalogue stored at start. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		StoryTestSupport.server();
		// MyApplication.tracklist is static, so it is cleared to keep one test's playlist out of
		// the next.
		MyApplication.tracklist.clear();
		home = startHome();
	}

	/** Opens the screen that from's last click started. */
	private <T extends Activity> T open(Activity from, Class<T> screen) {
		// Takes the intent that from recorded instead of launching it, checks that it names
		// screen, then builds screen with that intent and runs it through its lifecycle.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private SortDetailActivity openCategory(int position) throws Exception {
		// Opens the category list, clicks the item at position, then opens the detail screen that
		// click started.
		home.findViewById(R.id.iv_sort).performClick();
		ListView categories = home.findViewById(R.id.listview);
		categories.performItemClick(null, position, 0);
		SortDetailActivity detail = open(home, SortDetailActivity.class);
		ListView list = detail.findViewById(R.id.listview);
		// The tracks load in the background, so the helper waits for the first row.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return detail;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Both screens checked here list Track objects.
			names.add(((Track) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void categoryListsItsTracksAndTapPlaysWithThemAsPlaylist() throws Exception {
		SortDetailActivity detail = openCategory(0);
		ListView list = detail.findViewById(R.id.listview);
		assertEquals("童话故事", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		// The category's tracks come in the order 202, then 201.
		assertEquals(List.of(202, 201), rows(list));

		// Tapping row 1 plays track 201 with the whole category as the playlist: playtype is 1,
		// and tracklist holds two tracks with 201 second.
		list.performItemClick(null, 1, 0);
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(201, ((PlaylistEntry) play.getSerializableExtra("playlistEntry")).getTrack().getId());
		assertEquals(1, play.getIntExtra("playtype", 0));
		assertEquals(2, MyApplication.tracklist.size());
		assertEquals(201, MyApplication.tracklist.get(1).getId());
	}

	@Test
	public void ownStoriesListsSavedRecordingsOnly() throws Exception {
		File folder = new File(DownloadHelper.getDownloadPath() + DownloadHelper.getRelativePath());
		folder.mkdirs();
		// One recording, tt.mp3 and a download named with DOWNLOAD_PREFIX; only the first is
		// expected in the list.
		for (String name : new String[] { "晚安故事.mp3", "tt.mp3", DownloadHelper.DOWNLOAD_PREFIX + "201.mp3" }) {
			new File(folder, name).createNewFile();
		}
		// Category 3 lists the story folder.
		SortDetailActivity detail = openCategory(3);
		ListView list = detail.findViewById(R.id.listview);
		// Names are shown without ".mp3", and each item's stream is the file's own path.
		assertEquals(List.of("晚安故事"), names(list));
		assertEquals(new File(folder, "晚安故事.mp3").getPath(),
				((Track) list.getAdapter().getItem(0)).getStream());
	}

	private SearchActivity search(String keyword) {
		home.findViewById(R.id.iv_serach).performClick();
		SearchActivity search = open(home, SearchActivity.class);
		((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
		// The list fills in the background, so callers wait on it or on a toast.
		search.findViewById(R.id.search_btn).performClick();
		return search;
	}

	@Test
	public void keywordListsStoredTracksHoldingItAndTapPlays() throws Exception {
		SearchActivity search = search("小");
		ListView list = search.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Both names contain the keyword, and they are listed in this order.
		assertEquals(List.of("小红帽", "三只小猪"), names(list));

		list.performItemClick(null, 1, 0);
		Intent play = shadowOf(search).getNextStartedActivity();
		// Row 1, 三只小猪, is track 202; playing it also sets the two results as the playlist.
		assertEquals(202, ((PlaylistEntry) play.getSerializableExtra("playlistEntry")).getTrack().getId());
		assertEquals(2, MyApplication.tracklist.size());
	}

	@Test
	public void keywordWithoutMatchOrEmptyShowsToast() throws Exception {
		search("白雪公主");
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("没有相关信息", ShadowToast.getTextOfLatestToast());

		// An empty keyword is checked at once, so its toast is read without waiting.
		search("");
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
	}
}
