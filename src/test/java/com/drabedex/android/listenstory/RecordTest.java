package com.drabedex.android.listenstory;

import static com.drabedex.android.listenstory.HomeTest.startHome;
import static host.AppLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the save dialog and answers it with button, after typing title. */
	private static void save(RecordActivity recorder, String title, int button) {
		recorder.findViewById(R.id.iv_save).performClick();
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_title).setText(title);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** A thread started since before and running the recorder screen's code. */
	private static Thread counter(Set<Thread> before) {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (!before.contains(thread.getKey()) && frame.getClassName().startsWith(RecordActivity.class.getName())) {
					return thread.getKey();
				}
			}
		}
		return null;
	}

	@Test
	public void leavingWhileRecordingReleasesTheRecorderAndEndsTheCounter() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
		waitUntil(() -> counter(before) != null);
		Thread counter = counter(before);
		screen.get().findViewById(R.id.iv_start).performClick();
		Field recorder = RecordActivity.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		MediaRecorder microphone = (MediaRecorder) recorder.get(screen.get());

		screen.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
		counter.join(2000);
		assertTrue(!counter.isAlive());
	}

	@Test
	public void recordingIsTimedPlayedBackAndSavedUnderOwnStories() throws Exception {
		StoryTestSupport.server();
		MainActivity home = startHome();
		home.findViewById(R.id.iv_record).performClick();
		RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		View screen = recorder.getWindow().getDecorView();

		recorder.findViewById(R.id.iv_start).performClick();
		assertEquals("结束录音", text(screen, R.id.tv_start));
		assertEquals(View.GONE, recorder.findViewById(R.id.linear_save).getVisibility());
		waitUntil(() -> text(screen, R.id.tv_text).equals("时间(秒)：1"));
		recorder.findViewById(R.id.iv_start).performClick();
		assertEquals("开始录音", text(screen, R.id.tv_start));
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.linear_play).getVisibility());

		File folder = new File(DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath()));
		File take = new File(folder, "tt.mp3");
		recorder.findViewById(R.id.iv_play).performClick();
		Intent play = shadowOf(recorder).getNextStartedActivity();
		Track trial = ((PlaylistEntry) play.getSerializableExtra("playlistEntry")).getTrack();
		assertEquals("试播录音", trial.getName());
		assertEquals(take.getPath(), trial.getStream());
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
		assertEquals(View.INVISIBLE, player.findViewById(R.id.iv_down).getVisibility());

		save(recorder, "不保存", R.id.tv_no);
		assertTrue(!new File(folder, "不保存.mp3").exists());
		save(recorder, "我的故事", R.id.tv_ok);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, recorder.findViewById(R.id.linear_save).getVisibility());
		assertTrue(new File(folder, "我的故事.mp3").isFile());

		home.findViewById(R.id.iv_sort).performClick();
		((ListView) home.findViewById(R.id.listview)).performItemClick(null, 3, 0);
		SortDetailActivity own = Robolectric.buildActivity(SortDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = own.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Track saved = ((PlaylistEntry) shadowOf(own).getNextStartedActivity()
				.getSerializableExtra("playlistEntry")).getTrack();
		assertEquals("我的故事", saved.getName());
		assertEquals(new File(folder, "我的故事.mp3").getPath(), saved.getStream());
	}
}
