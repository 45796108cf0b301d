/*
 * Shows the player screen for one PlaylistEntry and drives playback through PlayService and the
 * shared MyApplication.mp player. onCreate and onNewIntent both read the entry and the type and
 * playtype extras, then call setinit. setinit may swap in PlayService's current entry, rebuilds
 * the local track list from MyApplication.tracklist, binds the views, starts the service after a
 * 100 ms delay and registers a receiver for the time and name broadcasts. Previous, next, random
 * and cycle clicks send the service a new intent, while the play button pauses or resumes the
 * shared player directly. A duration broadcast sets the seek bar range and starts myHandler's
 * loop, which copies the player position into the seek bar and clock every 100 ms until onDestroy.
 */
package com.drabedex.android.listenstory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.download.DownloadJob;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.service.PlayService;
import com.drabedex.android.listenstory.util.Contast;
import com.drabedex.android.listenstory.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayActivity extends BaseActivity implements View.OnClickListener {

	ImageView iv_back, iv_down, iv_serach, iv_pre, iv_next;
	ImageView iv_start, iv_radom, iv_cycle, iv_record, iv_set;
	TextView tv_title, tv_now_time, tv_total_time, tv_Loading;
	PlaylistEntry playlistEntry;
	MediaPlayer mMediaPlayer;
	/**
	 * The track in view; prev and next replace it from tracklist, and each service or download
	 * request first copies it into playlistEntry.
	 */
	Track track;
	private boolean needResume;
	List<Track> tracklist = new ArrayList<Track>();
	private int currentSong = 0;// 保存当前播放语音的标记
	private boolean isAllLoop = true; // 是否为循环播放，还是随机播放
	MyBroadcastReciver myBroadcastReciver;
	/**
	 * A nonzero value makes setinit and the mode buttons send an explicit service action; 0 sends
	 * an empty action.
	 */
	int playtype;
	/**
	 * Only 0 lets the download button show, together with the track name check.
	 */
	int type;

	SeekBar scorll_seekbar;

	/** 消息处理相关常量 **/
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;

	/** 消息处理 **/
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				int position = MyApplication.mp.getCurrentPosition();
				scorll_seekbar.setProgress(position);
				scorll_seekbar.setSecondaryProgress(0);// 第二条进度条初始化为0
				tv_now_time.setText(Tools.secondsToString(position));
				// Re-posts itself, so one PROGRESS_CHANGED keeps the clock ticking every 100 ms
				// until onDestroy removes the queued message.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_play);
		System.out.println("--onCreate--");
		MyApplication.getInstance().addActivity(this);
		playlistEntry = (PlaylistEntry) getIntent().getSerializableExtra(
				"playlistEntry");
		// Both extras default to 0 when absent. The intent must carry playlistEntry, since its
		// track is read at once.
		type = getIntent().getIntExtra("type", 0);
		playtype = getIntent().getIntExtra("playtype", 0);
		track = playlistEntry.getTrack();
		setinit();

	}

	void setinit() {

		
		// With playtype 0, the entry the service already holds overrides the one from the intent,
		// track included.
		if (PlayService.playlistEntry != null&&playtype==0) {
			playlistEntry = PlayService.playlistEntry;
			track = playlistEntry.getTrack();
		}
		// init and then setViews read playlistEntry, so the swap above must come first.
		init();
		findViews();
		setViews();
		setListeners();
		// Assigned before the receiver is registered, since onReceive and the seek bar listener
		// read it.
		mMediaPlayer = MyApplication.mp;			
		// The service gets the entry after a 100 ms delay. A nonzero playtype adds
		// ACTION_PLAY_START, while 0 sends an empty action, so the entry arrives without that
		// action.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(mContext,
		                PlayService.class);
				intent.putExtra("playlistEntry", playlistEntry);
				if(playtype!=0){
				intent.setAction(PlayService.ACTION_PLAY_START);			
				}else{
					intent.setAction("");	
				}
			    startService(intent);
			}
		}, 100);
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(Contast.timeFilter);
		 intentFilter.addAction(Contast.nameFilter);	
	     // A new intent runs this again, so the receiver of the earlier run is dropped first.
	     if (myBroadcastReciver != null) {
	    	 unregisterReceiver(myBroadcastReciver);
	     }
	     myBroadcastReciver = new MyBroadcastReciver();
	     registerReceiver(myBroadcastReciver, intentFilter);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("--onNewIntent--");
		// getIntent() keeps returning the launching intent unless setIntent is called, so the new
		// extras are read from the parameter.
		playlistEntry = (PlaylistEntry) intent.getSerializableExtra(
				"playlistEntry");
		type = intent.getIntExtra("type", 0);
		playtype = intent.getIntExtra("playtype", 0);
		track = playlistEntry.getTrack();
		setinit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here and removing PROGRESS_CHANGED stops further updates to this screen's
		// views after destroy.
		unregisterReceiver(myBroadcastReciver);
		myHandler.removeMessages(PROGRESS_CHANGED);
	}

	/**
	 * Replaces tracklist with the non-null shared tracks. currentSong becomes the first index whose
	 * id matches the entry's track. If none matches, it keeps its previous value, which starts at 0.
	 */
	private void init() {

		tracklist.clear();
		List<Track> templist = new ArrayList<Track>();
		templist.addAll(MyApplication.tracklist);
		for (int i = 0; i < templist.size(); i++) {
			Track tempEntity = templist.get(i);
			if (tempEntity != null) {
				tracklist.add(tempEntity);
			}
		}
		// 计算当前播放歌曲的序号
		if (tracklist != null && !tracklist.isEmpty()) {
			// Stops at the first match, so with duplicate ids the lowest index wins.
			for (int i = 0; i < tracklist.size(); i++) {
				Track tempEntity = tracklist.get(i);
				if (playlistEntry.getTrack().getId() == tempEntity.getId()) {
					currentSong = i;
					return;
				}
			}
		}

	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_serach = (ImageView) findViewById(R.id.iv_serach);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		scorll_seekbar = (SeekBar) findViewById(R.id.scroll_btn);
		tv_now_time = (TextView) findViewById(R.id.tv_now_time);
		tv_total_time = (TextView) findViewById(R.id.tv_total_time);
		iv_pre = (ImageView) findViewById(R.id.iv_pre);
		iv_start = (ImageView) findViewById(R.id.iv_start);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		tv_Loading = (TextView) findViewById(R.id.tv_Loading);
		iv_radom = (ImageView) findViewById(R.id.iv_radom);
		iv_cycle = (ImageView) findViewById(R.id.iv_cycle);
		iv_record=(ImageView) findViewById(R.id.iv_record);
		iv_set=(ImageView) findViewById(R.id.iv_set);
	}

	@Override
	protected void setViews() {
		tv_title.setText(playlistEntry.getTrack().getName());
		// The download button shows only when type is 0 and the track name differs from a fixed
		// name; onReceive applies the same rule when the title changes.
		if(!track.getName().equals("试播录音")&&type==0){
			iv_down.setVisibility(View.VISIBLE);
		}else{
			iv_down.setVisibility(View.INVISIBLE);
		}
		String path = MyApplication.getInstance().getDownloadManager()
				.getTrackPath(playlistEntry);
		if (path == null || path.length() == 0) {
			playlistEntry.getTrack().getStream();
		}

		scorll_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Only drags by the user seek. The handler's setProgress calls arrive with
						// fromUser false, so they never feed back into seekTo.
						if (fromUser) {
							mMediaPlayer.seekTo(progress);
						}

					}
				});
	}

	/**
	 * Pauses rather than stops, so startPlayer resumes from the same position.
	 */
	private void stopPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	private void startPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	private boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	private void start() {
		try {
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListeners() {
		iv_back.setOnClickListener(this);
		iv_serach.setOnClickListener(this);
		iv_down.setOnClickListener(this);
		iv_pre.setOnClickListener(this);
		iv_start.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		iv_radom.setOnClickListener(this);
		iv_cycle.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		iv_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(iv_back)) {
			finish();

		}else if(v.equals(iv_record)){
			Intent intent=new Intent(mContext,RecordActivity.class);
			startActivity(intent);
		}else if(v.equals(iv_set)){
			Intent intent=new Intent(mContext,SetActivity.class);
			startActivity(intent);
		}else if (v.equals(iv_serach)) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			startActivity(intent);
		} else if (v.equals(iv_down)) {
			// The entry is downloaded with the track now shown.
			playlistEntry.setTrack(track);
			MyApplication.getInstance().getDownloadManager()
					.download(playlistEntry);
		} else if (v.equals(iv_pre)) {
			String url = "";
			// Loop mode steps back and wraps: with 4 tracks, index 0 becomes -1 and then 3. Random
			// mode picks any index from 0 to size-1. An empty tracklist makes get(-1) or
			// nextInt(0) throw.
			if (isAllLoop) {
				currentSong--;
				if (currentSong < 0) {
					currentSong = tracklist.size() - 1;
				} else if (currentSong == tracklist.size()) {
					currentSong = 0;
				}
			} else {
				// 实现随机数
				Random rd = new Random();
				currentSong = rd.nextInt(tracklist.size());
			}
			track = tracklist.get(currentSong);
			tv_title.setText(tracklist.get(currentSong).getName());
			boolean flag = false;
			// A track still queued for download gets its stream address as url. Otherwise an
			// existing file in the download folder is preferred, else the stream.
			ArrayList<DownloadJob> jobList = MyApplication.getInstance()
					.getDownloadManager().getQueuedDownloads();
			for (int i = 0; i < jobList.size(); i++) {
				if (jobList.get(i).getPlaylistEntry().getTrack().getId() == track
						.getId()) {
					url = tracklist.get(currentSong).getStream();
					flag = true;
					break;
				}
			}

			if (!flag) {
				String destFile = DownloadHelper
						.getAbsolutePath(DownloadHelper.getDownloadPath());
				String fileName = DownloadHelper
						.getFileName(tracklist.get(currentSong));
				File file = new File(destFile, fileName);
				if (file.isFile()) {
					url = file.getAbsolutePath();
					System.out.println("---a---" + url + "-file-"
							+ file.isFile());
				} else {
					url = tracklist.get(currentSong).getStream();
					System.out.println("---a---" + url + "-file-"
							+ file.isFile());
				}
			}

			// The service receives only the entry, whose track has just been replaced, with
			// ACTION_PLAY_START.
			Intent intent = new Intent(mContext, PlayService.class);
			playlistEntry.setTrack(track);
			intent.putExtra("playlistEntry", playlistEntry);
			intent.setAction(PlayService.ACTION_PLAY_START);			
		    startService(intent);

		} else if (v.equals(iv_start)) {
			// Toggles the shared player directly and sets the icon to match.
			if (isPlaying()) {
				stopPlayer();
				iv_start.setImageResource(R.drawable.play_story_nor);
			} else {
				startPlayer();
				iv_start.setImageResource(R.drawable.play_pause_nor);
			}
		} else if (v.equals(iv_next)) {
			String url = "";
			// The forward step wraps past the end: with 4 tracks, index 3 becomes 4 and then 0.
			if (isAllLoop) {
				currentSong++;
				if (currentSong < 0) {
					currentSong = tracklist.size() - 1;
				} else if (currentSong >= tracklist.size()) {
					currentSong = 0;
				}
			} else {
				// 实现随机数
				Random rd = new Random();
				currentSong = rd.nextInt(tracklist.size());
			}
			track = tracklist.get(currentSong);
			tv_title.setText(tracklist.get(currentSong).getName());
			boolean flag = false;
			ArrayList<DownloadJob> jobList = MyApplication.getInstance()
					.getDownloadManager().getQueuedDownloads();
			for (int i = 0; i < jobList.size(); i++) {
				if (jobList.get(i).getPlaylistEntry().getTrack().getId() == track
						.getId()) {
					url = tracklist.get(currentSong).getStream();
					flag = true;
					break;
				}
			}

			if (!flag) {
				String destFile = DownloadHelper
						.getAbsolutePath(DownloadHelper.getDownloadPath());
				String fileName = DownloadHelper
						.getFileName(tracklist.get(currentSong));
				File file = new File(destFile, fileName);

				if (file.isFile()) {
					url = file.getAbsolutePath();
					System.out.println("---a---" + url + "-file-"
							+ file.isFile());
				} else {
					url = tracklist.get(currentSong).getStream();
					System.out.println("---a---" + url + "-file-"
							+ file.isFile());
				}
			}
			// Same start request as the previous button sends.
			Intent intent = new Intent(mContext, PlayService.class);
			playlistEntry.setTrack(track);
			intent.putExtra("playlistEntry", playlistEntry);
			intent.setAction(PlayService.ACTION_PLAY_START);			
		    startService(intent);
		} else if (v.equals(iv_radom)) {
			// isAllLoop also steers the local prev and next steps. The service gets it as an
			// extra, and the action is ACTION_PLAY_RADOM only for a nonzero playtype.
			isAllLoop = false;
			Intent intent = new Intent(mContext, PlayService.class);
			playlistEntry.setTrack(track);
			intent.putExtra("isAllLoop", isAllLoop);
			intent.putExtra("playlistEntry", playlistEntry);
			if(playtype!=0){
			intent.setAction(PlayService.ACTION_PLAY_RADOM);		
			}else{
				intent.setAction("");	
			}
		    startService(intent);
		} else if (v.equals(iv_cycle)) {
			// Mirrors random mode, sending ACTION_PLAY_CYCLE under the same playtype rule.
			isAllLoop = true;
			Intent intent = new Intent(mContext, PlayService.class);
			playlistEntry.setTrack(track);
			intent.putExtra("isAllLoop", isAllLoop);
			intent.putExtra("playlistEntry", playlistEntry);
			if(playtype!=0){
			intent.setAction(PlayService.ACTION_PLAY_CYCLE);		
			}else{
				intent.setAction("");	
			}
		    startService(intent);
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Every broadcast first resyncs the play icon with the shared player's state.
        	if (!mMediaPlayer.isPlaying()) {
				iv_start.setImageResource(R.drawable.play_story_nor);
				
        	} else {
				iv_start.setImageResource(R.drawable.play_pause_nor);
			}
        	String action = intent.getAction(); 
        	if (action.equals(Contast.timeFilter)) {  	
                // The duration comes in the SONGID_KEY extra, 0 when absent. It becomes the seek
                // bar maximum, so the positions the handler writes map onto the same range.
                int duration = intent.getIntExtra("SONGID_KEY", 0); // duration  
                System.out.println("--"+duration);
                scorll_seekbar.setMax(duration);
    	        tv_total_time.setText(Tools.secondsToString(duration));
    	        myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }else if (action.equals(Contast.nameFilter)) {
            	String name = intent.getStringExtra("title");
            	tv_title.setText(name);
        		// The new title is checked with the same rule as setViews. The broadcast must
        		// include a title, since equals is called on it.
        		if(!name.equals("试播录音")&&type==0){
        			iv_down.setVisibility(View.VISIBLE);
        		}else{
        			iv_down.setVisibility(View.INVISIBLE);
        		}
			}
        }
        
    }
}
