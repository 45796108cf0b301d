/*
 * Covers the launcher screen: loading the hot list, switching to categories, falling back to a
 * stored catalogue when the server is down, the toast when there is no network, the version check
 * with its update download and install intent, and the two-press back key. startHome and rows are
 * shared with the other test classes: startHome waits until the list has an adapter, and rows
 * reduces the items to track ids or album names so either tab can be compared as one list. setUp
 * starts the server and clears the static track list before each test.
 */
package com.drabedex.android.listenstory;

import static host.AppLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		StoryTestSupport.server();
		MyApplication.tracklist.clear();
	}

	/** Starts the launcher screen and waits for its hot list. */
	static MainActivity startHome() throws Exception {
		// The hot list arrives after setup returns, so the adapter is polled for instead of read
		// at once.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		return activity;
	}

	static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items are tracks on the hot tab and albums on the category tab; tracks become ids
			// and albums become names.
			rows.add(item instanceof Track ? ((Track) item).getId() : ((Album) item).getName());
		}
		return rows;
	}

	@Test
	public void startShowsHotListNewestFirstAndCategoriesWithOwnStoriesOnce() throws Exception {
		MainActivity activity = startHome();
		ListView list = activity.findViewById(R.id.listview);
		// Newest first by id, five stories; 101 from the full catalogue is not among them, and
		// MyApplication.tracklist holds the same five.
		assertEquals(List.of(401, 302, 301, 202, 201), rows(list));
		assertEquals(5, MyApplication.tracklist.size());
		assertTrue("an equal version offers no update, only the loading dialog was shown",
				ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// Clicking sort twice checks that the second click does not add the own-stories category
		// again.
		activity.findViewById(R.id.iv_sort).performClick();
		activity.findViewById(R.id.iv_sort).performClick();
		assertEquals(List.of("童话故事", "寓言故事", "成语故事", "自己讲故事"), rows(list));
		// iv_hot switches back, and the newest story, 401, heads the list again.
		activity.findViewById(R.id.iv_hot).performClick();
		assertEquals(401, rows(list).get(0));
	}

	@Test
	public void serverDownFallsBackToStoredCatalogue() throws Exception {
		// The first start stores the catalogue; the URL then points at port 1 on loopback, where
		// nothing answers, so the second start must use the stored copy.
		startHome();
		System.setProperty("listenstory.contentUrl", "http://127.0.0.1:1/app/api/28/api.json");
		MainActivity activity = startHome();
		ListView list = activity.findViewById(R.id.listview);
		assertEquals(List.of(401, 302, 301, 202, 201), rows(list));
		activity.findViewById(R.id.iv_sort).performClick();
		assertEquals(List.of("童话故事", "寓言故事", "成语故事", "自己讲故事"), rows(list));
	}

	@Test
	public void noNetworkAndNothingStoredShowsToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("没有网络...", ShadowToast.getTextOfLatestToast());
		// Without a network or a stored catalogue, the list gets no adapter at all.
		assertNull(((ListView) activity.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void newerVersionDownloadsUpdateWithProgressAndOffersInstall() throws Exception {
		// Raising the served android_version from 11 to 12 makes the check offer an update.
		StoryTestSupport.serverWith("\"android_version\": \"11\"", "\"android_version\": \"12\"");
		MainActivity activity = startHome();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本,点击确定进行下载!", shadowOf(offer).getMessage().toString());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a plain alert newer than the offer appears, skipping the progress dialog:
		// this is the install prompt.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The second-newest dialog shown is the download progress, left at 100 and dismissed.
		ProgressDialog progress = (ProgressDialog) shown.get(shown.size() - 2);
		assertEquals("升级文件下载", shadowOf(progress).getTitle().toString());
		assertEquals(100, progress.getProgress());
		assertTrue(!progress.isShowing());
		assertEquals("升级文件下载完成，点击确定安装?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		File apk = new File(Tools.getSDPath(), "listenstory.apk");
		// The downloaded APK must match the file under stubs/media byte for byte.
		assertTrue(Files.mismatch(apk.toPath(), new File("stubs/media/listenstory.apk").toPath()) < 0);

		// Robolectric records the VIEW intent instead of launching an installer, so the intent can
		// be inspected.
		Tools.installUpdateApkFile(activity, "listenstory.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateNameLeavingTheFolderIsRefused() throws Exception {
		// The download name is changed to climb out of the folder; the download must end in the
		// error alert and write nothing into the parent folder.
		StoryTestSupport.serverWith("\"android_version\": \"11\"", "\"android_version\": \"12\"",
				"\"android_downurl\": \"listenstory.apk\"", "\"android_downurl\": \"../listenstory.apk\"");
		startHome();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		assertEquals("文件下载出错，请稍后重试！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!new File(new File(Tools.getSDPath()).getParentFile(), "listenstory.apk").exists());
	}

	@Test
	public void bottomButtonsOpenTheirScreensAndBackTwiceLeaves() throws Exception {
		MainActivity activity = startHome();
		// Parallel arrays: the button at index i must start the screen at the same index.
		int[] buttons = { R.id.iv_my, R.id.iv_serach, R.id.iv_record, R.id.iv_set, R.id.iv_play };
		Class<?>[] screens = { MyStoryActivity.class, SearchActivity.class, RecordActivity.class,
				SetActivity.class, PlayActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}

		// The first back press is consumed and shows a toast instead of finishing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("再按一次切换到桌面", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		// after each two-second wait, one press only asks again
		for (int i = 0; i < 2; i++) {
			// 2500 ms is past the two-second window, so each of these presses counts as a first
			// press again.
			Thread.sleep(2500);
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			assertTrue(!activity.isFinishing());
		}
		// This press falls within two seconds of the previous one, so the activity finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}
}
