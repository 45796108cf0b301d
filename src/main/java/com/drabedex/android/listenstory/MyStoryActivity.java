/*
 * Lists download jobs from the shared DownloadManager in two tabs, completed and queued, and opens
 * the search, record, settings and player screens. While resumed, the activity is registered as a
 * DownloadObserver. Each change callback posts mUpdateTimeTask, which calls updateListView for the
 * tab in view. updateListView tracks the shown tab in lastSpinnerPosition and reuses the current
 * adapter while the tab and job count stay the same. The play button hands the first shared track
 * to PlayActivity, with a playtype saying whether the shared player is already playing.
 */
package com.drabedex.android.listenstory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.listenstory.adapter.MyStoryAdapter;
import com.drabedex.android.listenstory.download.DownloadJob;
import com.drabedex.android.listenstory.download.DownloadManager;
import com.drabedex.android.listenstory.download.DownloadObserver;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.util.Tools;

import java.util.ArrayList;

public class MyStoryActivity extends BaseActivity implements
		View.OnClickListener, DownloadObserver {
	
	ImageView iv_back, iv_down, iv_my, iv_serach,iv_play,iv_record,iv_set;
	private DownloadManager mDownloadManager;
	private Handler mHandler;
	private TextView mItemCountTextView;
	/**
	 * Download callbacks post this task to mHandler, so the list is rebuilt on the thread that
	 * created the handler. It reloads the tab that is shown: completed (1), else queued (2).
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			updateListView(lastSpinnerPosition == 1 ? 1 : 2);
		}
	};
	/**
	 * Starts at -1 so the first updateListView call never matches it and always installs a fresh
	 * adapter. No list is built until a tab is clicked or a download change arrives.
	 */
	private int lastSpinnerPosition = -1;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_story);
		MyApplication.getInstance().addActivity(this);
		findViews();
		setViews();
		setListeners();
		// Fetched here, before onResume registers this activity as an observer on it.
		mDownloadManager = MyApplication.getInstance().getDownloadManager();
		// Created in onCreate, so it is bound to the main thread's looper, and tasks posted to it
		// may touch views.
		mHandler = new Handler();
	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		iv_my = (ImageView) findViewById(R.id.iv_my);
		iv_serach = (ImageView) findViewById(R.id.iv_serach);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_record = (ImageView) findViewById(R.id.iv_record);
		iv_set = (ImageView) findViewById(R.id.iv_set);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setViews() {

	}
	
	@Override
	protected void onPause() {

		// Removing any pending rebuild before deregistering keeps the list from being rebuilt
		// while paused.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mDownloadManager.deregisterDownloadObserver(this);

		super.onPause();
	}
	
	@Override
	protected void onResume() {

		mDownloadManager.registerDownloadObserver(this);

		super.onResume();
	}

	private void updateListView(int position) {

		ArrayList<DownloadJob> jobs = null;
		// 0 lists all downloads, 1 completed, 2 queued; any other value leaves jobs null.
		switch (position) {
		case 0:
			jobs = mDownloadManager.getAllDownloads();
			break;
		case 1:
			jobs = mDownloadManager.getCompletedDownloads();
			break;
		case 2:
			jobs = mDownloadManager.getQueuedDownloads();
			break;
		default:
			break;
		}

		MyStoryAdapter adapter = (MyStoryAdapter) listview.getAdapter();

		// With the same tab and the same job count, rows refresh in place. Because
		// lastSpinnerPosition starts at -1, the first call fails the first test and never reaches
		// adapter.getCount() while no adapter is set. Example: the queued tab holds 3 jobs, one
		// finishes and 2 remain, so the counts differ and a new adapter is built.
		if (lastSpinnerPosition == position && jobs != null
				&& jobs.size() == adapter.getCount()) {
			System.out.println("-------------po------------");
			adapter.notifyDataSetChanged();

		} else {
			MyStoryAdapter newAdapter = new MyStoryAdapter(
					mContext, jobs,this);
			
			listview.setAdapter(newAdapter);
			lastSpinnerPosition = position;
		}

	}
	
	@Override
	protected void setListeners() {
		iv_back.setOnClickListener(this);
		iv_down.setOnClickListener(this);
		iv_my.setOnClickListener(this);
		iv_serach.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		iv_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(iv_back)) {
			finish();
		}else if(v.equals(iv_down)){
			iv_down.setImageResource(R.drawable.down_nor);
			iv_my.setImageResource(R.drawable.my_hover);
			updateListView(1);
		}else if(v.equals(iv_my)){
			iv_down.setImageResource(R.drawable.down_hover);
			iv_my.setImageResource(R.drawable.my_nor);
			updateListView(2);
		}else if(v.equals(iv_serach)){
			Intent intent=new Intent(mContext,SearchActivity.class);
			startActivity(intent);
		}else if(v.equals(iv_play)){
			// Only the first shared track is opened; an empty list shows a toast instead.
			if(MyApplication.tracklist.size()>0){
			Track track=MyApplication.tracklist.get(0);
			Album album=track.getAlbum();
			PlaylistEntry playlist=new PlaylistEntry();
			playlist.setAlbum(album);
			playlist.setTrack(track);
			Intent mainIntent = new Intent();
			mainIntent.setClass(mContext,PlayActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.putExtra("playlistEntry", playlist);
			// With 0, PlayActivity prefers the entry PlayService already holds and starts the
			// service without the play-start action. With 1, it sends ACTION_PLAY_START for this
			// entry.
			if(MyApplication.mp.isPlaying()){
				mainIntent.putExtra("playtype", 0);
			}else{
				mainIntent.putExtra("playtype", 1);
			}
			startActivity(mainIntent);
			}else{
				Tools.showToast(mContext, "没有相关信息");
			}
			
		}else if(v.equals(iv_record)){
			Intent intent=new Intent(mContext,RecordActivity.class);
			startActivity(intent);
		}else if(v.equals(iv_set)){
			Intent intent=new Intent(mContext,SetActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDownloadChanged(DownloadManager manager) {
		
		mHandler.post(mUpdateTimeTask);
	}

}
