/*
 * Tests playback through PlayActivity and PlayService together, with the one MediaPlayer held in
 * MyApplication.mp. Under Robolectric nothing runs by itself: openPlayer opens the player from the
 * home screen and passes the recorded start request to a service it builds, deliver passes each
 * later request from the player to that same service, and prepared fires the listener a device
 * would call. Media must be registered with ShadowMediaPlayer before the service opens it. setUp
 * clears the static track list and PlayService.playlistEntry so no story from an earlier test
 * carries over.
 */
package com.drabedex.android.listenstory;

import static com.drabedex.android.listenstory.HomeTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private Application app;
	private MainActivity home;
	/**
	 * Kept so a test can send a new intent to the open player or take it through pause, stop and
	 * destroy.
	 */
	private ActivityController<PlayActivity> playerController;
	private PlayActivity player;
	/**
	 * Every request goes to this one instance, as a started service on a device is reused.
	 */
	private ServiceController<PlayService> service;

	@Before
	public void setUp() throws Exception {
		StoryTestSupport.server();
		MyApplication.tracklist.clear();
		// This static current entry would otherwise survive into the next test.
		PlayService.playlistEntry = null;
		app = RuntimeEnvironment.getApplication();
	}

	/** The host's part: MediaPlayer here knows only media registered with it. */
	static void registerMedia(String path) {
		// A 1000 ms duration with no preparation delay, which is why the seek bar's maximum is
		// 1000 and the total time reads 00:01.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(1000, 0));
	}

	/**
	 * Opens the player from the home screen's play button (the newest story, 401, in a hot list of
	 * five) and delivers the service start that the player asks for.
	 */
	private void playFromHome() throws Exception {
		home = startHome();
		// Every hot-list stream is registered so next, previous and completion can open any story.
		for (Track track : MyApplication.tracklist) {
			registerMedia(track.getStream());
		}
		openPlayer();
		prepared();
	}

	private void openPlayer() {
		home.findViewById(R.id.iv_play).performClick();
		playerController = Robolectric.buildActivity(PlayActivity.class, shadowOf(home).getNextStartedActivity())
				.setup();
		player = playerController.get();
		// Advancing the main looper 100 ms lets the player's delayed work send its service request
		// before that request is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		service = Robolectric.buildService(PlayService.class, shadowOf(app).getNextStartedService()).create();
		// The first command gets start id 1; deliver uses 2 for the later ones.
		service.startCommand(0, 1);
	}

	private static int playlistEntryTrack(Intent intent) {
		return ((PlaylistEntry) intent.getSerializableExtra("playlistEntry")).getTrack().getId();
	}

	/** A device reports a prepared player through the listener, after prepare() returns. */
	private static void prepared() {
		shadowOf(MyApplication.mp).invokePreparedListener();
		// Idling runs the work the prepared callback posts to the main thread, such as updating
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the player's latest service request to the running service. */
	private void deliver() {
		// Gives the new intent to the running service rather than creating another.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		return ((TextView) player.findViewById(R.id.tv_title)).getText().toString();
	}

	private int startIcon() {
		// The resource id the play button's drawable was created from tells whether it shows pause
		// or play.
		return shadowOf(((ImageView) player.findViewById(R.id.iv_start)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tappedTrackPlaysWithNotificationDurationAndPauseResume() throws Exception {
		playFromHome();
		assertTrue(MyApplication.mp.isPlaying());
		assertEquals("守株待兔", title());
		assertEquals(1000, ((SeekBar) player.findViewById(R.id.scroll_btn)).getMax());
		assertEquals("00:01", ((TextView) player.findViewById(R.id.tv_total_time)).getText().toString());
		// play_pause_nor shows while playing and play_story_nor while paused, as the clicks below
		// check.
		assertEquals(R.drawable.play_pause_nor, startIcon());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(PlayService.PLAY_NOTIFY_ID);
		// The notification's views are inflated to read the title they show.
		TextView shown = notification.contentView.apply(app, null).findViewById(R.id.tv_title);
		assertEquals("守株待兔", shown.getText().toString());

		player.findViewById(R.id.iv_start).performClick();
		assertTrue(!MyApplication.mp.isPlaying());
		assertEquals(R.drawable.play_story_nor, startIcon());
		player.findViewById(R.id.iv_start).performClick();
		assertTrue(MyApplication.mp.isPlaying());
		assertEquals(R.drawable.play_pause_nor, startIcon());

		// another story tapped on the home list: the notification opens that one
		((ListView) home.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// The new player sends its request, which deliver passes to the service; the notification
		// then opens 302, the story at position 1 in the hot list.
		Robolectric.buildActivity(PlayActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		deliver();
		prepared();
		notification = shadowOf(nm).getNotification(PlayService.PLAY_NOTIFY_ID);
		assertEquals(302, playlistEntryTrack(shadowOf(notification.contentIntent).getSavedIntent()));
	}

	@Test
	public void pauseHoldsWhenBufferingEndsLater() throws Exception {
		playFromHome();
		// Buffering start pauses and buffering end resumes, but only if the user had not paused:
		// after the click below, the end event leaves playback stopped.
		shadowOf(MyApplication.mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertTrue(!MyApplication.mp.isPlaying());
		shadowOf(MyApplication.mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(MyApplication.mp.isPlaying());

		player.findViewById(R.id.iv_start).performClick();
		shadowOf(MyApplication.mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(!MyApplication.mp.isPlaying());
	}

	@Test
	public void playlistWithNothingToOpenStopsTrying() throws Exception {
		home = startHome();
		for (Track track : MyApplication.tracklist) {
			// Every stream throws when opened, so the service has nothing it can play and must
			// give up rather than keep moving on.
			ShadowMediaPlayer.addException(DataSource.toDataSource(track.getStream()), new IOException("no network"));
		}
		openPlayer();
		assertTrue(!MyApplication.mp.isPlaying());
	}

	/**
	 * A story tapped among search results reaches the open player with the results as its playlist;
	 * player and service step through those alone. Leaving the player ends its updates.
	 */
	@Test
	public void newPlaylistReplacesTheOldAndLeavingEndsUpdates() throws Exception {
		playFromHome();
		// Indexes 4 and 3 of the hot list are 201 and 202, a two-story playlist such as a search
		// would return.
		List<Track> found = List.of(MyApplication.tracklist.get(4), MyApplication.tracklist.get(3));
		PlaylistEntry entry = new PlaylistEntry();
		entry.setTrack(found.get(0));
		entry.setAlbum(found.get(0).getAlbum());
		MyApplication.tracklist.clear();
		MyApplication.tracklist.addAll(found);
		// newIntent reaches the player that is already open, which then asks the service to play
		// the new entry.
		playerController.newIntent(new Intent(app, PlayActivity.class).putExtra("playlistEntry", entry)
				.putExtra("playtype", 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		deliver();
		prepared();
		// Exactly one receiver for the timestack broadcast: taking on a new playlist must not
		// register a second.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.timestack")).size());

		// Completion moves on within the new playlist, to 202, not within the old hot list.
		shadowOf(MyApplication.mp).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource(found.get(1).getStream()), shadowOf(MyApplication.mp).getDataSource());
		player.findViewById(R.id.iv_next).performClick();
		assertEquals("三只小猪", title());

		// Once destroyed, the player must have no pending handler messages and no registered
		// receiver.
		playerController.pause().stop().destroy();
		assertTrue(!player.myHandler.hasMessages(0));
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.timestack")).isEmpty());
	}

	@Test
	public void playerOpenedOnAnotherPlayingStoryDownloadsThatStory() throws Exception {
		playFromHome();
		// The service now plays 302; the player reopened from home must show the playing story
		// instead of home's newest.
		player.findViewById(R.id.iv_next).performClick();
		deliver();
		prepared();
		home.findViewById(R.id.iv_play).performClick();
		player = Robolectric.buildActivity(PlayActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("狼来了", title());
		player.findViewById(R.id.iv_down).performClick();
		// The download request names 302, the story actually playing.
		assertEquals(302, playlistEntryTrack(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void nextAndPreviousWrapAroundThePlaylist() throws Exception {
		playFromHome();
		// Previous from 401, the first entry, wraps to the last, 201.
		player.findViewById(R.id.iv_pre).performClick();
		assertEquals("小红帽", title());
		// Once the request is delivered, the player has opened index 4's stream.
		deliver();
		assertEquals(DataSource.toDataSource(MyApplication.tracklist.get(4).getStream()),
				shadowOf(MyApplication.mp).getDataSource());
		player.findViewById(R.id.iv_next).performClick();
		assertEquals("守株待兔", title());
		player.findViewById(R.id.iv_next).performClick();
		assertEquals("狼来了", title());
		// The request taken here asks the service to start 302.
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(PlayService.ACTION_PLAY_START, request.getAction());
		assertEquals(302, ((PlaylistEntry) request.getSerializableExtra("playlistEntry")).getTrack().getId());
	}

	@Test
	public void randomModePicksFromThePlaylist() throws Exception {
		playFromHome();
		// Random mode is sent as ACTION_PLAY_RADOM with isAllLoop false; the default of true makes
		// the check prove the extra was really sent as false.
		player.findViewById(R.id.iv_radom).performClick();
		Intent mode = shadowOf(app).getNextStartedService();
		assertEquals(PlayService.ACTION_PLAY_RADOM, mode.getAction());
		assertTrue(!mode.getBooleanExtra("isAllLoop", true));
		List<String> names = List.of("守株待兔", "狼来了", "龟兔赛跑", "三只小猪", "小红帽");
		// Random picks can't be predicted, so each title is only checked to be one of the five.
		for (int i = 0; i < 5; i++) {
			player.findViewById(R.id.iv_next).performClick();
			assertTrue(names.contains(title()));
		}
	}

	@Test
	public void completedOrFailingTrackMovesOnAndTitleFollows() throws Exception {
		playFromHome();
		// Idling past the registered 1000 ms lets the shadow complete 401, so play moves on to
		// 302.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("狼来了", title());
		assertEquals(DataSource.toDataSource(MyApplication.tracklist.get(1).getStream()),
				shadowOf(MyApplication.mp).getDataSource());

		ShadowMediaPlayer.addException(DataSource.toDataSource(MyApplication.tracklist.get(2).getStream()),
				new IOException("unreadable"));
		// The error moves on to 301, which fails to open, and so to 202; having handled the error,
		// the service gets no completion that would skip 202 too.
		shadowOf(MyApplication.mp).invokeErrorListener(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The player's title follows the service to 202.
		assertEquals("三只小猪", title());
		assertEquals(DataSource.toDataSource(MyApplication.tracklist.get(3).getStream()),
				shadowOf(MyApplication.mp).getDataSource());
	}

	@Test
	public void downloadedTrackPlaysFromItsFile() throws Exception {
		// A file with the download prefix in the download folder makes the service play from it
		// instead of the stream.
		File folder = new File(DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath()));
		folder.mkdirs();
		File file = new File(folder, DownloadHelper.DOWNLOAD_PREFIX + "401.mp3");
		file.createNewFile();
		// The file is empty, so it is registered for the shadow player to be able to open it.
		registerMedia(file.getAbsolutePath());
		playFromHome();
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(MyApplication.mp).getDataSource());
	}
}
