package com.drabedex.android.listenstory;

import static com.drabedex.android.listenstory.HomeTest.startHome;
import static host.AppLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.download.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SetActivity settings;

	@Before
	public void setUp() throws Exception {
		StoryTestSupport.server();
	}

	private void openSettings(MainActivity home) {
		home.findViewById(R.id.iv_set).performClick();
		settings = Robolectric.buildActivity(SetActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
	}

	private String cacheLabel() {
		return ((TextView) settings.findViewById(R.id.tv_cache)).getText().toString();
	}

	private Intent click(int id) {
		settings.findViewById(id).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void cacheShowsFolderSizeAndClearingRemovesFilesAndCompletedDownloads() throws Exception {
		DownloadTest.downloadNewest();
		DownloadManager manager = MyApplication.getInstance().getDownloadManager();
		waitUntil(() -> manager.getCompletedDownloads().size() == 1);
		File folder = new File(DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath()));
		new File(folder, "我的故事.mp3").createNewFile();

		openSettings(startHome());
		assertEquals("清除缓存(7.9KB)", cacheLabel());
		settings.findViewById(R.id.tv_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除缓存", cacheLabel());
		assertEquals(0, folder.list().length);
		assertTrue(manager.getCompletedDownloads().isEmpty());
	}

	@Test
	public void clearingWhenTheCacheFolderIsGoneStillClears() throws Exception {
		openSettings(startHome());
		assertTrue(new File(DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath())).delete());
		settings.findViewById(R.id.tv_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除缓存", cacheLabel());
	}

	@Test
	public void aboutShareMoreAndExitConfirmation() throws Exception {
		openSettings(startHome());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(R.id.tv_about)).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.tv_content)).getText().toString().startsWith("乐童网"));

		Intent chooser = click(R.id.tv_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.stories.example/mobile/"));

		Intent more = click(R.id.tv_more);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse("http://app.stories.example/mobile"), more.getData());

		// Confirming would end the process through System.exit, so the test stops at the question.
		settings.findViewById(R.id.tv_exit).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出乐乐睡前故事!", shadowOf(exit).getMessage().toString());
	}
}
