/*
 * Home screen that loads tracks and albums with GetContentTask and receives the outcome through
 * updateViews. On success it may offer an app update, replaces both lists, sorts tracks by
 * descending id, copies them into MyApplication.tracklist and shows them as the hot list. On any
 * failure except NO_MESSAGE it falls back to tracks and albums stored locally through
 * DatabaseImpl. The hot and sort icons swap the ListView between a track adapter and an album
 * adapter, whose items open PlayActivity or SortDetailActivity. A first back press arms isExit for
 * two seconds, and a second press inside that window finishes every registered activity.
 */
package com.drabedex.android.listenstory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.drabedex.android.listenstory.adapter.RecommendAdapter;
import com.drabedex.android.listenstory.adapter.SortAdapter;
import com.drabedex.android.listenstory.dbhelper.DatabaseImpl;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.ClientVersion;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.model.UpdateSysTask;
import com.drabedex.android.listenstory.task.AsyncUpdate;
import com.drabedex.android.listenstory.task.AsyncUpdateType;
import com.drabedex.android.listenstory.task.GetContentTask;
import com.drabedex.android.listenstory.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AsyncUpdate {
	ListView listview;
	ImageView iv_hot, iv_sort, iv_my, iv_serach, iv_play, iv_record, iv_set;
	RecommendAdapter adapter;
	SortAdapter sortAdapter;
	/**
	 * Tracks for the hot list, kept in descending id order after each load, so index 0 is the
	 * track the play icon starts.
	 */
	List<Track> list = new ArrayList<Track>();
	/**
	 * Albums for the category list; setSortAdapter may append the local entry with id 10000 to it.
	 */
	List<Album> listablum = new ArrayList<Album>();
	GetContentTask getContentTask;
	ClientVersion mapp;
	/**
	 * isExit is true between a first back press and the timer reset; both flags are static, so
	 * every MainActivity instance shares them.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private int versionCode = 0;
	int ownStoryAdded = 0;
	Timer tExit = new Timer();
	/**
	 * Clears the exit flag two seconds after the first back press. A TimerTask can be scheduled
	 * only once, so each wait runs it from a new one; hasTask is true while a wait is pending.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		MyApplication.getInstance().addActivity(this);
		findViews();
		setViews();
		setListeners();

	}

	@Override
	protected void findViews() {
		listview = (ListView) findViewById(R.id.listview);
		iv_hot = (ImageView) findViewById(R.id.iv_hot);
		iv_sort = (ImageView) findViewById(R.id.iv_sort);
		iv_my = (ImageView) findViewById(R.id.iv_my);
		iv_serach = (ImageView) findViewById(R.id.iv_serach);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_record = (ImageView) findViewById(R.id.iv_record);
		iv_set = (ImageView) findViewById(R.id.iv_set);

	}

	@Override
	protected void setViews() {
		// 初始化从服务器获取内容
		getContentTask(true);
		// versionCode is the installed version that updateViews compares with the server's version
		// string.
		versionCode = Tools.getVersionCode(mContext);

	}

	@Override
	protected void setListeners() {
		iv_hot.setOnClickListener(this);
		iv_sort.setOnClickListener(this);
		iv_my.setOnClickListener(this);
		iv_serach.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		iv_set.setOnClickListener(this);

	}

	/**
	 * DOWN_3_TASK routes the result to its branch of updateViews. flag decides whether a
	 * progress dialog is shown while loading.
	 */
	private void getContentTask(boolean flag) {
		getContentTask = new GetContentTask(this, mContext, AsyncUpdateType.DOWN_3_TASK);
		getContentTask.setShowProgressDialog(flag);
		getContentTask.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(iv_hot)) {
			// The selected tab shows its _nor drawable and the other tab its _hover drawable; the
			// sort branch below does the reverse.
			setRecommendAdapter();
			iv_hot.setImageResource(R.drawable.hot_nor);
			iv_sort.setImageResource(R.drawable.sort_hover);
		} else if (v.equals(iv_sort)) {
			setSortAdapter();
			iv_hot.setImageResource(R.drawable.hot_hover);
			iv_sort.setImageResource(R.drawable.sort_nor);
		} else if (v.equals(iv_my)) {
			Intent intent = new Intent(mContext, MyStoryActivity.class);
			startActivity(intent);
		} else if (v.equals(iv_serach)) {
			Intent intent = new Intent(mContext, SearchActivity.class);
			startActivity(intent);
		} else if (v.equals(iv_play)) {
			// After songSort, list.get(0) is the track with the highest id.
			if (list.size()>0) {
				Track track = list.get(0);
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
				
				//当进进入播放页面的时候，不需要访问网络，直接承数据中获取最近热播数据
				MyApplication.tracklist.clear();
				MyApplication.tracklist.addAll(list);
				
			} else {
				Tools.showToast(mContext, "没有相关信息");
			}
		} else if (v.equals(iv_record)) {
			Intent intent = new Intent(mContext, RecordActivity.class);
			startActivity(intent);
		} else if (v.equals(iv_set)) {
			Intent intent = new Intent(mContext, SetActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 首页热门
	 */
	private void setRecommendAdapter() {
		adapter = new RecommendAdapter(mContext, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is taken from the adapter; unlike the play icon, playtype is
				// always 1 here, whatever the player state.
				Track track = (Track) parent.getItemAtPosition(position);
				Album album = track.getAlbum();
				PlaylistEntry playlist = new PlaylistEntry();
				playlist.setAlbum(album);
				playlist.setTrack(track);
				Intent intent = new Intent(mContext, PlayActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("playlistEntry", playlist);
				intent.putExtra("playtype", 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * 分类
	 */
	private void setSortAdapter() {
		// Id 10000 marks the local "自己讲故事" entry. It is appended only when no album in the list
		// has that id, so repeated taps do not add duplicates. Once ownStoryAdded is 1 it stays 1.
		for (int i = 0; i < listablum.size(); i++) {
			if (listablum.get(i).getId() == 10000) {
				ownStoryAdded = 1;
			}
		}
		if (ownStoryAdded == 0) {
			Album album = new Album();
			album.setId(10000);
			album.setName("自己讲故事");
			listablum.add(album);
		}
		sortAdapter = new SortAdapter(mContext, listablum);
		listview.setAdapter(sortAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Album album = (Album) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, SortDetailActivity.class);
				intent.putExtra("album", album);
				startActivity(intent);
			}
		});
	}

	/**
	 * The timer's thread ends with the page; a wait it drops is cleared at once.
	 */
	@Override
	protected void onDestroy() {
		tExit.cancel();
		task.run();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Trace: the first press sets isExit, shows the toast and schedules the reset. A
			// second press within 2000 ms finds isExit true and calls exitOut, which finishes
			// activities but leaves the process running. After 2000 ms the reset clears both
			// flags, so the next press starts over.
			if (!isExit) {
				isExit = true; // 准备退出
				Toast.makeText(this, "再按一次切换到桌面", Toast.LENGTH_SHORT).show();
				// hasTask stops a second reset from being scheduled while one is already pending.
				if (!hasTask) {
					hasTask = true;
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							task.run();
						}
					}, 2000);
				}
			} else {
				MyApplication.getInstance().exitOut();
			}
		} else {
			// Only the back key is consumed here; every other key gets the default handling.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void updateViews(int asyncUpdateType, int result) {
		switch (asyncUpdateType) {
		case AsyncUpdateType.DOWN_3_TASK:
			if (result == SUCCESS) {
				mapp = getContentTask.getApp();
				if (mapp != null && mapp.getAndroid_version() != null && mapp.getAndroid_version().length() > 0) {
					// Integer.parseInt throws NumberFormatException if the version string is not a
					// plain integer. An update is offered only when the server version is strictly
					// greater, e.g. 12 against an installed 11.
					if (versionCode < Integer.parseInt(mapp.getAndroid_version())) {
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("检测到新版本,点击确定进行下载!")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The download runs only on confirm; cancel just closes
										// the dialog.
										UpdateSysTask updateSysTask = new UpdateSysTask(MainActivity.this, mContext, AsyncUpdateType.DOWN_UPDATE_FILE_TASK);
										updateSysTask.execute(mapp);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}
				}
				List<Track> uList = getContentTask.getListtrack();
				// A null or empty track list keeps the previous tracks and adapter and only shows
				// a toast.
				if (uList != null && uList.size() > 0) {
					list.clear();
					list.addAll(uList);
					songSort(list);
					// 当进进入播放页面的时候，不需要访问网络，直接承数据中获取最近热播数据
					MyApplication.tracklist.clear();
					MyApplication.tracklist.addAll(list);
					setRecommendAdapter();
				} else {
					Toast.makeText(mContext, "没有相关信息", Toast.LENGTH_SHORT).show();
				}

				// Albums are replaced separately from tracks, so one list can refresh while the
				// other keeps its old contents.
				List<Album> uAlbumList = getContentTask.getListablum();
				if (uAlbumList != null && uAlbumList.size() > 0) {
					listablum.clear();
					listablum.addAll(uAlbumList);
				} else {
					Toast.makeText(mContext, "没有相关信息", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (result == NO_MESSAGE) {
					Tools.showToast(mContext, "没有相关信息");
				} else {
					// Any result other than SUCCESS or NO_MESSAGE reaches this branch and reads
					// the tracks and albums stored on the device.
					DatabaseImpl dao = new DatabaseImpl(this);
					List<Track> sList = dao.getLocalSong();
					List<Album> sAlbumList = dao.getLocalSongType();
					// 需要判断，是没有本地数据情况，还是服务器出错的情况
					if (sList != null && sList.size() > 0) {
						list.clear();
						list.addAll(sList);
						songSort(list);
						// 当进进入播放页面的时候，不需要访问网络，直接承数据中获取最近热播数据
						MyApplication.tracklist.clear();
						MyApplication.tracklist.addAll(list);
						setRecommendAdapter();
						listablum.clear();
						listablum.addAll(sAlbumList);
					} else {
						// The error toast appears only when there are no local tracks either; its
						// text depends on which failure code arrived.
						if (result == ERROR) {
							Tools.showToast(mContext, "连接错误，请返回重新进入...");
						} else if (result == NO_NETWORK) {
							Tools.showToast(mContext, "没有网络...");
						} else if (result == FAIL) {
							Tools.showToast(mContext, "服务器错误，请返回重新进入...");
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	// 排序（降序）
	private void songSort(List<Track> songList) {
		try {
			// Returns 1 when lhs has the smaller id, which puts larger ids first; ids 3, 7, 5 sort
			// to 7, 5, 3, and equal ids keep their order because Collections.sort is stable.
			Comparator sortCom = new Comparator<Track>() {
				@Override
				public int compare(Track lhs, Track rhs) {
					int result = 0;
					if (lhs.getId() < rhs.getId()) {
						result = 1;
					} else if (lhs.getId() == rhs.getId()) {
						result = 0;
					} else if (lhs.getId() > rhs.getId()) {
						result = -1;
					}
					return result;
				}
			};
			Collections.sort(songList, sortCom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
