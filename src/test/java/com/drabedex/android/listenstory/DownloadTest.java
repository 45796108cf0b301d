/*
 * Drives downloads end to end: the home screen starts, its play button opens the player, the
 * player's download button starts DownloadService, and the test runs that service by hand, since
 * Robolectric only records service starts. Progress and completion are read from the application's
 * shared DownloadManager and from the my-stories screen, whose list switches between completed and
 * in-progress tabs. EmptyMediaLibrary stands in for the device media store so a post-download scan
 * can come back with nothing. setUp clears the static track list, so each test loads a fresh hot
 * list from the server.
 */
package com.drabedex.android.listenstory;

import static com.drabedex.android.listenstory.HomeTest.startHome;
import static host.AppLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.download.DownloadManager;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * The application-wide manager outlives each screen, so its queued and completed lists are
	 * where progress is observed.
	 */
	private DownloadManager manager;

	@Before
	public void setUp() throws Exception {
		StoryTestSupport.server();
		// MyApplication.tracklist is static, so stories from an earlier test would otherwise
		// remain.
		MyApplication.tracklist.clear();
		manager = MyApplication.getInstance().getDownloadManager();
	}

	/** Presses the player's download button on the newest story and runs the service it starts. */
	static ServiceController<DownloadService> downloadNewest() throws Exception {
		// startHome returns only once the hot list has loaded, so the play button has a story to
		// open.
		MainActivity home = startHome();
		home.findViewById(R.id.iv_play).performClick();
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		player.findViewById(R.id.iv_down).performClick();
		// The player's start request is only recorded, so it is taken here and checked to name the
		// download service.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent);
		// Create and startCommand, with start id 1, start the download; nothing would run it
		// otherwise.
		service.create().startCommand(0, 1);
		return service;
	}

	private static View row(ListView list) {
		// Builds the first row straight from the adapter, because no layout pass attaches rows
		// here.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void downloadShowsProgressThenCompletesIntoFolderAndCanBeDeleted() throws Exception {
		byte[] story = Files.readAllBytes(new File("stubs/media/401.mp3").toPath());
		// Holds the slow server partway through the body until the test has checked the halfway
		// state.
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, story.length);
			OutputStream out = exchange.getResponseBody();
			// Sends exactly half, rounded down, and flushes so the client sees it; for 1001 bytes
			// that is 500 now and 501 after release, so an odd length is still sent whole.
			out.write(story, 0, story.length / 2);
			out.flush();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			out.write(story, story.length / 2, story.length - story.length / 2);
			exchange.close();
		});
		slow.start();
		String slowStream = "http://127.0.0.1:" + slow.getAddress().getPort() + "/401.mp3";
		// The served catalogue is rewritten so story 401's stream points at the slow server
		// instead of the file under stubs/media.
		StoryTestSupport.serverWith(StoryTestSupport.server().getAddress() + "/media/401.mp3", slowStream);

		MyStoryActivity myStories = Robolectric.buildActivity(MyStoryActivity.class).setup().get();
		ListView list = myStories.findViewById(R.id.listview);
		// iv_down selects the completed tab, which stays empty while the only job is under way.
		myStories.findViewById(R.id.iv_down).performClick();
		downloadNewest();
		// Polls until the job reports 50, the halfway point where the server waits.
		waitUntil(() -> manager.getQueuedDownloads().get(0).getProgress() == 50);
		// the completed tab keeps listing completed downloads while one is under way
		assertEquals(0, list.getAdapter().getCount());
		// iv_my switches to the in-progress tab, where the row shows the job's percentage.
		myStories.findViewById(R.id.iv_my).performClick();
		assertEquals("50%", ((TextView) row(list).findViewById(R.id.percent_progress_tv)).getText().toString());

		// Lets the rest of the body through so the job can complete.
		release.countDown();
		waitUntil(() -> manager.getCompletedDownloads().size() == 1);
		slow.stop(0);
		// The in-progress tab empties once the job moves to completed.
		assertEquals(0, list.getAdapter().getCount());
		myStories.findViewById(R.id.iv_down).performClick();
		View done = row(list);
		assertEquals("守株待兔", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, done.findViewById(R.id.item_del_img).getVisibility());
		File file = new File(DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath()),
				DownloadHelper.DOWNLOAD_PREFIX + "401.mp3");
		// Files.mismatch returns -1 when the contents are identical, so a negative result means
		// the whole body was saved.
		assertTrue(Files.mismatch(file.toPath(), new File("stubs/media/401.mp3").toPath()) < 0);
		PlaylistEntry entry = manager.getCompletedDownloads().get(0).getPlaylistEntry();
		// The manager resolves a completed entry to its saved file.
		assertEquals(file.getAbsolutePath(), manager.getTrackPath(entry));

		// One click on the row's delete icon removes the list item, the file and the manager's
		// record.
		done.findViewById(R.id.item_del_img).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(!file.exists());
		assertTrue(manager.getAllDownloads().isEmpty());
	}

	/** The device's media library, scanning nothing: each scan reports no uri. */
	public static class EmptyMediaLibrary extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void downloadWhoseScanFindsNoMediaStillStopsTheService() throws Exception {
		// Registered under the MediaStore authority, so the scan that follows a finished download
		// reaches this provider.
		Robolectric.setupContentProvider(EmptyMediaLibrary.class, MediaStore.AUTHORITY);
		ServiceController<DownloadService> service = downloadNewest();
		// Even when the scan gives no uri, the service must stop itself, and the job still counts
		// as completed.
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals(1, manager.getCompletedDownloads().size());
	}

	@Test
	public void streamTheServerLacksDropsTheJobAndStopsTheService() throws Exception {
		// 401's stream now names a path the server lacks, so the download request fails.
		StoryTestSupport.serverWith("/media/401.mp3", "/media/none.mp3");
		ServiceController<DownloadService> service = downloadNewest();
		// Right after the start the job is queued; it must then be dropped rather than moved to
		// completed.
		assertEquals(1, manager.getQueuedDownloads().size());
		waitUntil(() -> manager.getAllDownloads().isEmpty());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// No file with the download prefix is left behind after the failure.
		assertTrue(!new File(DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath()),
				DownloadHelper.DOWNLOAD_PREFIX + "401.mp3").exists());
	}
}
