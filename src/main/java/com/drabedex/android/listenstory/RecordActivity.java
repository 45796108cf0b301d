/*
 * Records microphone audio into one fixed file in the download folder, then lets the user try it
 * out in PlayActivity or pass it to a save dialog. onClick resolves that file path on every click
 * and then branches on the clicked view. The start button flips the recording flag, which starts
 * or stops the MediaRecorder and also gates a background counter thread; that thread posts elapsed
 * seconds to myHandler, which writes them to tv_text on the main thread. The screen also touches
 * app-wide state: MyApplication.mp is paused when recording begins, and trying out a recording
 * replaces MyApplication.tracklist with a single track.
 */
package com.drabedex.android.listenstory;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.android.listenstory.dialog.ShowDialog;
import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set by onClick before it branches, then read by startRecording and by the play and save
	 * branches; being static, it is shared by every instance of this screen.
	 */
	private static String mFileName = null;
	ImageView iv_back, iv_play, iv_start, iv_save, iv_serach, iv_myplay,
			iv_set;
	LinearLayout linear_play, linear_save;
	TextView tv_text, tv_save, tv_play, tv_start;
	private MediaRecorder mRecorder = null;
	/**
	 * Incremented only by the counter thread and reset to 0 on the main thread; volatile so each
	 * thread sees the other's writes.
	 */
	volatile int Count;
	/**
	 * Changed only in onClick and polled by the counter thread, which counts only while it is
	 * true.
	 */
	volatile boolean recording;
	/**
	 * Counts the seconds while recording is set; interrupted when the screen is destroyed.
	 */
	private Thread counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_record);
		MyApplication.getInstance().addActivity(this);
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_text = (TextView) findViewById(R.id.tv_text);
		iv_start = (ImageView) findViewById(R.id.iv_start);
		tv_start = (TextView) findViewById(R.id.tv_start);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		tv_play = (TextView) findViewById(R.id.tv_play);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		tv_save = (TextView) findViewById(R.id.tv_save);
		linear_play = (LinearLayout) findViewById(R.id.linear_play);
		linear_save = (LinearLayout) findViewById(R.id.linear_save);
		iv_serach = (ImageView) findViewById(R.id.iv_serach);
		iv_myplay = (ImageView) findViewById(R.id.iv_myplay);
		iv_set = (ImageView) findViewById(R.id.iv_set);
	}

	@Override
	protected void setViews() {
		// Counts recording seconds while recording is set
		counter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The loop ends on interrupt in one of two ways: the flag check here, or sleep
					// throwing InterruptedException into the catch below.
					while (!Thread.currentThread().isInterrupted()) {
						if (recording) {
							// The thread sleeps before it counts, so the first tick arrives one
							// second after recording starts with arg1 = 1, and after three seconds
							// the messages have carried 1, 2 and 3.
							Thread.sleep(1000);
							Count++;
							// The count goes through myHandler because only the main thread may
							// change views.
							Message msg = myHandler.obtainMessage();
							msg.arg1 = Count;
							msg.what = 0;
							myHandler.sendMessage(msg);
						} else {
							continue;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		counter.start();
	}

	/**
	 * Leaving the screen ends the counter and a recording that still runs.
	 */
	@Override
	protected void onDestroy() {
		// The counter thread is interrupted first, so it stops posting to a screen that is
		// closing.
		counter.interrupt();
		// mRecorder is non-null only between startRecording and stopRecording, so this ends a
		// recording that was still running when the screen closed.
		if (mRecorder != null) {
			stopRecording();
		}
		super.onDestroy();
	}

	/**
	 * Built during construction on the main thread, so it takes that thread's looper and
	 * handleMessage runs there.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_text.setText("时间(秒)：" + msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void setListeners() {
		iv_start.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		iv_set.setOnClickListener(this);
		iv_myplay.setOnClickListener(this);
		iv_serach.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Runs on every click, including back, so the folder and the empty file exist and
		// mFileName is set before the play and save branches read it, even if nothing was
		// recorded.
		String path = DownloadHelper.getAbsolutePath(DownloadHelper
				.getDownloadPath());
		if (!Tools.isFileExist(path)) {
			Tools.createFile(path);
		}
		// The name is fixed, so each new recording overwrites the previous one.
		File file = new File(path, "tt.mp3");
		if (!file.isFile()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mFileName = file.getPath();

		if (v.equals(iv_back)) {
			finish();
		} else if (v.equals(iv_myplay)) {
			// Opens the player on the first entry of the shared list; playtype is 0 when the
			// shared player is already playing and 1 otherwise.
			if (MyApplication.tracklist.size() > 0) {
				Track track = MyApplication.tracklist.get(0);
				Album album = track.getAlbum();
				PlaylistEntry playlist = new PlaylistEntry();
				playlist.setAlbum(album);
				playlist.setTrack(track);

				Intent intent = new Intent(mContext, PlayActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("playlistEntry", playlist);
				if (MyApplication.mp.isPlaying()) {
					intent.putExtra("playtype", 0);
				} else {
					intent.putExtra("playtype", 1);
				}
				startActivity(intent);
			} else {
				Tools.showToast(mContext, "没有相关信息");
			}
		} else if (v.equals(iv_set)) {
			Intent intent = new Intent(mContext, SetActivity.class);
			startActivity(intent);
		} else if (v.equals(iv_serach)) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			startActivity(intent);
		} else if (v.equals(iv_start)) {
			// The flag is set before the recorder starts, and Count is reset to 0 so the label
			// counts from 1 again.
			if (!recording) {
				recording = true;
				iv_start.setImageResource(R.drawable.record_stop_nor);
				startRecording();
				tv_start.setText("结束录音");
				Count = 0;
				linear_play.setVisibility(View.GONE);
				linear_save.setVisibility(View.GONE);
				// The shared app player is paused while recording, if it was playing.
				MediaPlayer mMediaPlayer = MyApplication.mp;
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			} else {
				// The play and save rows hidden at the start of the recording are shown again only
				// after it stops.
				recording = false;
				iv_start.setImageResource(R.drawable.record_start_nor);
				stopRecording();
				tv_start.setText("开始录音");
				linear_play.setVisibility(View.VISIBLE);
				linear_save.setVisibility(View.VISIBLE);

			}
		} else if (v.equals(iv_play)) {
			// The global list is replaced by one track whose stream is the local recording path,
			// under an album with id 0.
			MyApplication.tracklist.clear();
			Track track = new Track();

			Album album = new Album();
			album.setId(0);
			album.setName("试播录音");

			track.setAlbum(album);
			track.setStream(mFileName);
			track.setName("试播录音");
			PlaylistEntry playlist = new PlaylistEntry();
			playlist.setAlbum(album);
			playlist.setTrack(track);
			List<Track> list = new ArrayList<Track>();
			list.add(track);

			MyApplication.tracklist.addAll(list);
			Intent intent = new Intent(mContext, PlayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("playtype", 1);
			intent.putExtra("playlistEntry", playlist);
			startActivity(intent);

		} else if (v.equals(iv_save)) {
			// The Runnable shows a toast and hides the play and save rows again when the dialog
			// runs it.
			ShowDialog dialog = new ShowDialog(mContext, R.style.showdialog, 0,
					mFileName, new Runnable() {
						@Override
						public void run() {
							Tools.showToast(mContext, "保存成功");
							linear_play.setVisibility(View.GONE);
							linear_save.setVisibility(View.GONE);
						}
					});
			dialog.show();

		}
	}

	/**
	 * The recorder calls keep the order MediaRecorder needs: source, then format, then output file
	 * and encoder, then prepare. If prepare fails, start is skipped but mRecorder stays set, so a
	 * later stopRecording still releases it.
	 */
	private void startRecording() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("RecordActivity", "prepare() failed");
			return;
		}
		mRecorder.start();
	}

	/**
	 * Sets mRecorder to null after release, so every recording builds a new recorder. stop throws
	 * when nothing was recorded, e.g. right after start or when prepare failed.
	 */
	private void stopRecording() {
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			Log.e("RecordActivity", "stop() failed");
		}
		mRecorder.release();
		mRecorder = null;
	}

}
