/*
 * Searches tracks by the keyword typed into search_edit and lists them; tapping a result opens
 * PlayActivity and makes the results the app-wide play list. A click hides the keyboard, then
 * either finishes the screen or starts a SearchTask with page, pageCount and the keyword. The task
 * reports back through updateViews, which copies the task's tracks into tracklist, the list the
 * RecommendAdapter shows. When no tracks come back, it shows a toast for the result code instead.
 */
package com.drabedex.android.listenstory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.drabedex.android.listenstory.adapter.RecommendAdapter;
import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.task.AsyncUpdate;
import com.drabedex.android.listenstory.task.AsyncUpdateType;
import com.drabedex.android.listenstory.task.SearchTask;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		AsyncUpdate {
	RecommendAdapter imageTrackAdapter;
	ListView listview;
	ImageView iv_back, search_btn;
	EditText search_edit;
	/**
	 * The same list object is handed to the adapter and only cleared and refilled, so
	 * notifyDataSetChanged is enough to refresh the view.
	 */
	ArrayList<Track> tracklist = new ArrayList<Track>();
	SearchTask searchTrackTask;
	/**
	 * Passed as is to every search and never changed in this class, so each search asks for page 1
	 * with a size of 10000.
	 */
	int page = 1, pageCount = 10000;
	String search = "";
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search);
		MyApplication.getInstance().addActivity(this);
		findViews();
		setViews();
		setListeners();

	}

	@Override
	protected void findViews() {
		listview = (ListView) findViewById(R.id.listview);
		search_btn = (ImageView) findViewById(R.id.search_btn);
		search_edit = (EditText) findViewById(R.id.search_edit);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void setViews() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imageTrackAdapter = new RecommendAdapter(mContext, tracklist);
		listview.setAdapter(imageTrackAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Track track = (Track) parent.getItemAtPosition(position);
				Album album = track.getAlbum();
				PlaylistEntry playlist = new PlaylistEntry();
				playlist.setAlbum(album);
				playlist.setTrack(track);

				Intent intent = new Intent(mContext, PlayActivity.class);
				// playtype is 0 when the shared player is already playing and 1 otherwise.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("playlistEntry", playlist);
				if (MyApplication.mp.isPlaying()) {
					intent.putExtra("playtype", 0);
				} else {
					intent.putExtra("playtype", 1);
				}
				startActivity(intent);
				/**
				 * 更新播放列表
				 */
				MyApplication.tracklist.clear();
				// startActivity only queues the launch, so the shared list already holds the
				// search results when the player screen starts.
				MyApplication.tracklist.addAll(tracklist);
			}
		});
	}

	@Override
	protected void setListeners() {
		search_btn.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard on every click, using the clicked view's window token.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		if (v.equals(iv_back)) {
			finish();
		} else if (v.equals(search_btn)) {
			search = search_edit.getText().toString();
			// Only an empty string is rejected; a keyword made only of spaces is sent as it is.
			if (search.length() == 0) {
				Toast.makeText(mContext, "关键字不能为空", Toast.LENGTH_SHORT).show();
				search_edit.setFocusable(true);
				search_edit.requestFocus();
			} else {
				searchTrackTask(true);
			}
		}
	}

	/**
	 * A new task is made on each search and stored in searchTrackTask, which updateViews later
	 * reads; the flag controls its progress dialog and is always true here.
	 */
	private void searchTrackTask(boolean flag) {
		searchTrackTask = new SearchTask(this, mContext, AsyncUpdateType.DOWN_4_TASK);
		searchTrackTask.setShowProgressDialog(flag);
		searchTrackTask.execute(page, pageCount, search);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void updateViews(int asyncUpdateType, int result) {
		// Results are read from the task stored by the most recent search.
		List<Track> uList = searchTrackTask.getTracklist();

		if (uList != null && uList.size() > 0) {
			tracklist.clear();
			tracklist.addAll(uList);
			imageTrackAdapter.notifyDataSetChanged();
		} else {
			// With no results, old rows are cleared first; the toast then depends on the result
			// code, ERROR and FAIL show the same text, and any other code shows none.
			tracklist.clear();
			imageTrackAdapter.notifyDataSetChanged();
			if (result == NO_MESSAGE) {
				Toast.makeText(mContext, "没有相关信息", Toast.LENGTH_SHORT).show();
			} else if (result == ERROR) {
				Toast.makeText(mContext, "连接错误...", Toast.LENGTH_SHORT).show();
			} else if (result == NO_NETWORK) {
				Toast.makeText(mContext, "没有网络...", Toast.LENGTH_SHORT).show();
			} else if (result == FAIL) {
				Toast.makeText(mContext, "连接错误...", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
