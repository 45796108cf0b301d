/*
 * Shows the tracks of the album passed in the album extra. setViews starts a SortDetailTask for
 * page 1 with a page size of 10000, so the whole album comes back in one request. The task reports
 * through updateViews, which fills tracklist from the task's result; when that result is empty it
 * falls back to the album's locally downloaded tracks from DatabaseImpl, or shows a toast chosen
 * by the result code. Tapping a track opens PlayActivity and copies this list into
 * MyApplication.tracklist, which the play button reads.
 */
package com.drabedex.android.listenstory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.listenstory.adapter.SortDetailAdapter;
import com.drabedex.android.listenstory.dbhelper.DatabaseImpl;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.task.AsyncUpdate;
import com.drabedex.android.listenstory.task.AsyncUpdateType;
import com.drabedex.android.listenstory.task.SortDetailTask;
import com.drabedex.android.listenstory.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class SortDetailActivity extends BaseActivity implements
		AsyncUpdate {
	ImageView back_img, iv_serach, iv_play, iv_record, iv_set;
	TextView tv_title;
	ListView listview;
	SortDetailAdapter imageTrackAdapter;
	SortDetailTask mainTask;
	Album album;
	/**
	 * The adapter holds this same list object, so it is refreshed in place with clear, addAll and
	 * notifyDataSetChanged and must not be reassigned.
	 */
	ArrayList<Track> tracklist = new ArrayList<Track>();
	int page = 1;
	/**
	 * Page size sent with page 1; at 10000 one request covers the whole album.
	 */
	int pageCount = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_sort_detail);
		MyApplication.getInstance().addActivity(this);
		// setViews and albumList both dereference album, so this extra has to be present.
		album = (Album) getIntent().getSerializableExtra("album");
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		back_img = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_serach = (ImageView) findViewById(R.id.iv_serach);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_record = (ImageView) findViewById(R.id.iv_record);
		iv_set = (ImageView) findViewById(R.id.iv_set);
	}

	@Override
	protected void setViews() {
		tv_title.setText(album.getName());
		listview = (ListView) findViewById(R.id.listview);
		// The adapter is built just after the task starts, holding the still empty tracklist.
		albumList(true);
		imageTrackAdapter = new SortDetailAdapter(mContext, tracklist);
		listview.setAdapter(imageTrackAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The item comes from the adapter at that row, and the album is taken from the
				// track rather than the field.
				Track track = (Track) parent.getItemAtPosition(position);
				Album album = track.getAlbum();
				PlaylistEntry playlist = new PlaylistEntry();
				playlist.setAlbum(album);
				playlist.setTrack(track);

				Intent intent = new Intent(mContext, PlayActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("playlistEntry", playlist);
				// Unlike the play button, a tapped track always sends playtype 1 and also sets
				// type 1.
				intent.putExtra("playtype", 1);
				intent.putExtra("type", 1);
				startActivity(intent);
				// After the player starts, the shared list is replaced with this screen's tracks,
				// so a later play button tap starts from this album's first track.
				MyApplication.tracklist.clear();
				MyApplication.tracklist.addAll(tracklist);
			}

		});

	}

	@Override
	protected void setListeners() {

		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_serach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SearchActivity.class);
				startActivity(intent);
			}
		});

		iv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.tracklist.size() > 0) {
					Track track = MyApplication.tracklist.get(0);
					Album album = track.getAlbum();
					PlaylistEntry playlist = new PlaylistEntry();
					playlist.setAlbum(album);
					playlist.setTrack(track);
					Intent intent = new Intent(mContext,
							PlayActivity.class);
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

			}
		});
		iv_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						RecordActivity.class);
				startActivity(intent);

			}
		});
		iv_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SetActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * flag decides whether the task shows its progress dialog.
	 */
	private void albumList(boolean flag) {
		mainTask = new SortDetailTask(this, mContext, AsyncUpdateType.DOWN_4_TASK);
		mainTask.setShowProgressDialog(flag);
		// The task takes the album id, page and page size, in that order.
		mainTask.execute(album.getId(), page, pageCount);
	}

	@Override
	public void updateViews(int asyncUpdateType, int result) {
		// The tracks come from the task's own field; the result code only chooses the fallback
		// message.
		List<Track> uList = mainTask.getTracklist();
		if (uList != null && uList.size() > 0) {
			tracklist.clear();
			tracklist.addAll(uList);
			imageTrackAdapter.notifyDataSetChanged();
		}  else if(result==NO_MESSAGE){
			Toast.makeText(mContext,"没有相关信息",Toast.LENGTH_SHORT).show();
		}else {
			// For any other result the album's downloaded tracks replace the list, and an error
			// toast appears only when none exist; a code other than ERROR, NO_NETWORK or FAIL then
			// shows nothing.
			DatabaseImpl dao = new DatabaseImpl(this);
			List<Track> sList = dao.getLocalSong(album.getId());// 当前专辑下本地下载好的资源
			if (sList != null && sList.size() > 0) {
				tracklist.clear();
				tracklist.addAll(sList);
				imageTrackAdapter.notifyDataSetChanged();
			} else if (result == ERROR) {
				Tools.showToast(mContext,
						"连接错误，请返回重新进入...");
			}else if (result == NO_NETWORK) {
				Tools.showToast(mContext,
						"没有网络...");
			} else if (result == FAIL) {
				Tools.showToast(mContext,
						"服务器错误，请返回重新进入...");
			}
		}
	}
}
