/*
 * Runs the settings screen. It shows the size of the download folder on the cache entry, and after
 * confirmation it deletes that folder's entries and every completed download record. It also opens
 * the about page, a share chooser and a web page, jumps to the search, player and record screens,
 * and exits the app after stopping the playback service. onCreate runs findViews, setViews and
 * setListeners in that order. setViews fills path, which the clear-cache dialog later reads, and a
 * single onClick routes every tap by comparing the clicked view with the fields.
 */
package com.drabedex.android.listenstory;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.download.DownloadJob;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.service.PlayService;
import com.drabedex.android.listenstory.util.Tools;

import java.io.File;
import java.util.ArrayList;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_about, tv_share,tv_more, tv_cache,tv_exit;
	/**
	 * Folder built in setViews and reused by the clear-cache confirmation; it stays null until
	 * setViews has run.
	 */
	String path;
	ImageView iv_back, iv_serach, iv_play, iv_record;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_set);
		MyApplication.getInstance().addActivity(this);
		// The order matters: setViews and setListeners use the view fields found here and would
		// hit null fields if called first.
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_more = (TextView) findViewById(R.id.tv_more);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_serach = (ImageView) findViewById(R.id.iv_serach);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_record = (ImageView) findViewById(R.id.iv_record);
	}

	@Override
	protected void setViews() {
		// The two helper paths are joined as plain strings, and the folder is created when absent
		// so the size is measured on an existing folder.
		path = DownloadHelper.getDownloadPath() + DownloadHelper.getRelativePath();
		if (!Tools.isFileExist(path)) {
			Tools.createFile(path);
		}
		File f = new File(path);
		try {
			// If measuring the size throws, the label keeps its layout text and the exception is
			// only printed.
			String size=Tools.getFolderSizeString(f);
			tv_cache.setText("清除缓存(" + size + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	protected void setListeners() {
		tv_cache.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_serach.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_record.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch matches one view field with equals, and a view not listed here does nothing.
		if (v.equals(iv_back)) {
			finish();
		} else if (v.equals(iv_serach)) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			startActivity(intent);
		} else if (v.equals(iv_play)) {
			// Resumes from the first track of the shared list, sending 0 as playtype while
			// MyApplication.mp reports playing and 1 otherwise; an empty list only shows a toast.
			if (MyApplication.tracklist.size() > 0) {
				Track track = MyApplication.tracklist.get(0);
				Album album = track.getAlbum();
				PlaylistEntry playlist = new PlaylistEntry();
				playlist.setAlbum(album);
				playlist.setTrack(track);
				Intent intent = new Intent(mContext, PlayActivity.class);
				// When a PlayActivity already exists in the task, the activities above it are
				// closed instead of stacking another copy on top.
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

		} else if (v.equals(iv_record)) {
			Intent intent = new Intent(mContext, RecordActivity.class);
			startActivity(intent);
		} else if (v.equals(tv_cache)) {
			// 清除缓存
			new AlertDialog.Builder(mContext)
					.setTitle("温馨提示！")
					.setMessage("您确定清除乐乐睡前故事!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("--" + path);
									File file = new File(path);
									File[] files = file.listFiles();
									// Only direct entries of the cache folder are removed.
									// File.delete returns false for a non-empty subfolder, so such
									// a folder stays. A folder that is gone lists nothing.
									for (int j = 0; files != null && j < files.length; j++) {
										files[j].delete();
									}
									// Each completed download job is passed to
									// deleteDownloadFinish; a null or empty list skips this step.
									ArrayList<DownloadJob> songList = MyApplication
											.getInstance().getDownloadManager()
											.getCompletedDownloads();
									if (songList != null && songList.size() > 0) {
										for (int i = 0; i < songList.size(); i++) {
											MyApplication
													.getInstance()
													.getDownloadManager()
													.deleteDownloadFinish(
															songList.get(i));
										}
									}
									// The label loses its size part here and is not measured again
									// until setViews runs once more.
									tv_cache.setText("清除缓存");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else if (v.equals(tv_about)) {
			// 关于我们
			Intent intent = new Intent(mContext, AboutActivity.class);
			startActivity(intent);
		} else if (v.equals(tv_share)) {
			// 分享
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT,
					"乐乐睡前故事，更多精彩就在 http://app.stories.example/mobile/");
			// The activity title is used as the chooser title, so the user picks the target app
			// each time.
			startActivity(Intent.createChooser(intent, getTitle()));
		} else if (v.equals(tv_more)) {
			Uri uri = Uri.parse("http://app.stories.example/mobile");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if(v.equals(tv_exit)){
			// 退出
			new AlertDialog.Builder(mContext)
					.setTitle("温馨提示！")
					.setMessage("您确定退出乐乐睡前故事!")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The service is stopped and its notification cancelled by
									// PlayService.PLAY_NOTIFY_ID before the app-wide exit and
									// System.exit end the process.
									stopService(new Intent(mContext, PlayService.class));
									((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					                .cancel(PlayService.PLAY_NOTIFY_ID);
									MyApplication.getInstance().exit();
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

}
