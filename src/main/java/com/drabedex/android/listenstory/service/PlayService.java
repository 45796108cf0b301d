/*
 * Plays tracks in the background through the shared MyApplication.mp player and walks a filtered
 * copy of MyApplication.tracklist when a track ends, fails to open or reports an error. An
 * ACTION_PLAY_START intent carries the PlaylistEntry. init copies the list and finds the entry's
 * index, then setMp3 resets and prepares the player and installs the listeners. The prepared
 * listener posts a notification, broadcasts the duration and starts playback. Each move to another
 * track checks the download queue first, then a finished download file, and falls back to the
 * stream URL. Calls pause playback, and low buffering pauses and later resumes it.
 */
package com.drabedex.android.listenstory.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.drabedex.android.listenstory.MyApplication;
import com.drabedex.android.listenstory.PlayActivity;
import com.drabedex.android.listenstory.R;
import com.drabedex.android.listenstory.download.DownloadHelper;
import com.drabedex.android.listenstory.download.DownloadJob;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.util.Contast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("deprecation")
public class PlayService extends Service {
	public final static String ACTION_PLAY_START = "play_to_start";
	public final static String ACTION_PLAY_RADOM = "play_to_radom";
	public final static String ACTION_PLAY_CYCLE = "play_to_cycle";	
	/**
	 * Public, static and changed in place: setMp3 and displayNotifcationPlay overwrite its track
	 * and album whenever the track switches.
	 */
	public static PlaylistEntry playlistEntry;
	MediaPlayer mMediaPlayer;
	TelephonyManager mTelephonyManager;
	public static final int PLAY_NOTIFY_ID = 667669;
	private PhoneStateListener mPhoneStateListener;
	/**
	 * Set only when buffering paused playback, so a later resume restarts only what this service
	 * paused.
	 */
	boolean needResume;
	/**
	 * True moves to the next track after one ends, wrapping to the start; false picks a random
	 * index instead.
	 */
	boolean isAllLoop = true;
	Track track;
	/**
	 * Index into this service's tracklist, not into MyApplication.tracklist, whose null entries
	 * are skipped.
	 */
	private int currentSong = 0;
	List<Track> tracklist = new ArrayList<Track>();
	/**
	 * Tracks that failed to open one after another since the last play request or opened track.
	 * Once the whole playlist has failed, setMp3 stops trying the next one and start() does nothing.
	 */
	private int failedTracks = 0;
	 private NotificationManager mNotificationManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is driven only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		mTelephonyManager = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);

		mPhoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				// Any state that is not idle, whether ringing or in a call, pauses the shared
				// player; nothing here resumes it when the call ends.
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					// Calling or answering the phone, needs to stop
					if (MyApplication.mp != null) {
						MyApplication.mp.pause();
					}
				}
			}
		};

		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		// Stops and clears the shared player, so other code sees no player once the service is
		// gone.
		MyApplication.mp.stop();
		MyApplication.mp = null;
		// Unregister listerner for phonecalls
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The system may restart the service with a null intent, which is ignored.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action.equals(ACTION_PLAY_START)) {
			playlistEntry = ((PlaylistEntry) (intent
					.getSerializableExtra("playlistEntry")));
			track = playlistEntry.getTrack();
			init();
			// 本地存在歌曲
			String path = MyApplication.getInstance().getDownloadManager()
					.getTrackPath(playlistEntry);
			// A track with a downloaded file plays from disk; otherwise its stream URL is used.
			if (path == null || path.length() == 0) {
				// 下载线路
				path = playlistEntry.getTrack().getStream();

			}

			setMp3(path);
		} else if (action.equals(ACTION_PLAY_RADOM)
				|| action.equals(ACTION_PLAY_CYCLE)) {
			// Only the flag changes. The current track keeps playing, and the new mode takes
			// effect at the next completion.
			isAllLoop = intent.getBooleanExtra("isAllLoop", true);
		} else {
			// Any other action rebroadcasts the current duration on timeFilter, which needs
			// mMediaPlayer to have been set by an earlier setMp3.
			Intent mIntent = new Intent();
			mIntent.setAction(Contast.timeFilter);
			mIntent.putExtra("SONGID_KEY", mMediaPlayer.getDuration());
			this.getApplication().sendBroadcast(mIntent);
		}
	}

	/**
	 * Rebuilds tracklist without nulls and finds playlistEntry's track by id. It resets
	 * failedTracks so a new play request may try the whole list again. If the id is not found,
	 * currentSong keeps its earlier value.
	 */
	private void init() {
		tracklist.clear();
		failedTracks = 0;
		List<Track> templist = new ArrayList<Track>();
		templist.addAll(MyApplication.tracklist);
		for (int i = 0; i < templist.size(); i++) {
			Track tempEntity = templist.get(i);
			if (tempEntity != null) {
				tracklist.add(tempEntity);
			}
		}
		if (tracklist != null && !tracklist.isEmpty()) {
			for (int i = 0; i < tracklist.size(); i++) {
				Track tempEntity = tracklist.get(i);
				System.out.println("--" + tempEntity.getName());
				if (playlistEntry.getTrack().getId() == tempEntity.getId()) {
					currentSong = i;
					break;
				}
			}
		}
	}

	/**
	 * Prepares url synchronously on the shared player, then installs every listener again,
	 * replacing the old ones. On IOException it moves to the next track and calls itself. A
	 * successful prepare resets failedTracks to 0.
	 */
	private void setMp3(String url) {
		mMediaPlayer = MyApplication.mp;
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
			failedTracks = 0;
		} catch (IOException e) {
			e.printStackTrace();
			// 播放歌曲失败
			if (++failedTracks >= tracklist.size()) {
				return;
			}
			currentSong++;
			// Wraps past the end: with 5 tracks, index 4 moves to 5 and resets to 0.
			if (currentSong < 0) {
				currentSong = tracklist.size() - 1;
			} else if (currentSong == tracklist.size()) {
				currentSong = 0;
			}
			track = tracklist.get(currentSong);
			// 更换playlistEntry
			playlistEntry.setTrack(track);
			playlistEntry.setAlbum(track.getAlbum());
			// 切歌监听
			Intent mIntent = new Intent();
			mIntent.setAction(Contast.nameFilter);
			mIntent.putExtra("title", track.getName());
			this.getApplication().sendBroadcast(mIntent);

			// 判断歌曲是否在下载队列
			ArrayList<DownloadJob> jobList = MyApplication.getInstance()
					.getDownloadManager().getQueuedDownloads();
			// A track still queued for download plays from its stream URL instead of the download
			// directory.
			for (int i = 0; i < jobList.size(); i++) {
				if (jobList.get(i).getPlaylistEntry().getTrack().getId() == track
						.getId()) {
					String mPath = tracklist.get(currentSong).getStream();
					setMp3(mPath);
					// start does nothing if the recursive setMp3 ended in failure, because
					// failedTracks is then still above 0.
					start();
					return;
				}
			}
			// 判断歌曲时候下载
			String path = DownloadHelper.getAbsolutePath(DownloadHelper
					.getDownloadPath());
			String fileName = DownloadHelper.getFileName(tracklist
					.get(currentSong));
			File file = new File(path, fileName);
			String mPath;
			if (file.isFile()) {
				mPath = file.getAbsolutePath();
				System.out.println("---a---" + mPath + "-file-" + file.isFile());
			} else {
				mPath = tracklist.get(currentSong).getStream();
				System.out.println("---a---" + mPath + "-file-" + file.isFile());
			}
			setMp3(mPath);
			start();
		}
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The duration goes out in milliseconds under SONGID_KEY on timeFilter, and start
				// follows the notification and the broadcast.
				displayNotifcationPlay(track.getName());
				//将时间传过去
				Intent mIntent = new Intent();
				mIntent.setAction(Contast.timeFilter);
				mIntent.putExtra("SONGID_KEY",
						mMediaPlayer.getDuration());
				getApplication().sendBroadcast(mIntent);
				start();
			}
		});

		// 缓冲监听
		mMediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						System.out
								.println("MediaPlayer Update buffer: "
										+ percent + "%");
						// At or below 10 percent buffered, playback pauses and is flagged; above
						// that, only a pause made here is resumed. For example, 8% pauses and a
						// later 35% resumes.
						if (percent <= 10) {
							if (isPlaying()) {
								stopPlayer();
								needResume = true;
							}
						} else {
							if (needResume) {
								startPlayer();
								needResume = false;
							}
						}
					}
				});
		// 缓冲状态
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Applies the same pause and resume through buffering info events; returning false
				// reports the event as not handled.
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START: // 缓冲开始
					if (isPlaying()) {
						stopPlayer();
						needResume = true;
					}
					break;

				case MediaPlayer.MEDIA_INFO_BUFFERING_END:// 缓冲结束
					if (needResume) {
						startPlayer();
						needResume = false;
					}
					break;

				}

				return false;
			}
		});
		// 播放完成
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						System.out.println("--onCompletion--");
						// Sequential mode wraps to index 0 after the last track; random mode can
						// pick the same track again.
						if (isAllLoop) {
							currentSong++;
							if (currentSong < 0) {
								currentSong = tracklist.size() - 1;
							} else if (currentSong == tracklist.size()) {
								currentSong = 0;
							}
						} else {
							Random random = new Random();
							currentSong = random.nextInt(tracklist.size());
						}
						// playlistEntry is not changed here; displayNotifcationPlay copies track
						// into it once the next track is prepared.
						track = tracklist.get(currentSong);
						// 切歌监听
						Intent mIntent = new Intent();
						mIntent.setAction(Contast.nameFilter);
						mIntent.putExtra("title", track.getName());
						getApplication().sendBroadcast(mIntent);

						// 判断歌曲是否在下载队列
						ArrayList<DownloadJob> jobList = MyApplication
								.getInstance().getDownloadManager()
								.getQueuedDownloads();
						for (int i = 0; i < jobList.size(); i++) {
							if (jobList.get(i).getPlaylistEntry().getTrack()
									.getId() == track.getId()) {
								String mPath = tracklist.get(currentSong)
										.getStream();
								setMp3(mPath);
								start();
								return;
							}
						}
						// 判断歌曲时候下载
						String path = DownloadHelper
								.getAbsolutePath(DownloadHelper
										.getDownloadPath());
						String fileName = DownloadHelper
								.getFileName(tracklist.get(currentSong));
						File file = new File(path, fileName);
						String mPath;
						if (file.isFile()) {
							mPath = file.getAbsolutePath();
							System.out.println("---a---" + mPath + "-file-"
									+ file.isFile());
						} else {
							mPath = tracklist.get(currentSong).getStream();
							System.out.println("---a---" + mPath + "-file-"
									+ file.isFile());
						}
						setMp3(mPath);
						start();
					}
				});
		// 播放失败
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Always moves on in order, whatever isAllLoop says. Returning true marks the
				// error as handled, so MediaPlayer does not also call onCompletion.
				currentSong++;
				if (currentSong < 0) {
					currentSong = tracklist.size() - 1;
				} else if (currentSong == tracklist.size()) {
					currentSong = 0;
				}
				track = tracklist.get(currentSong);
				// 切歌监听
				Intent mIntent = new Intent();
				mIntent.setAction(Contast.nameFilter);
				mIntent.putExtra("title", track.getName());
				getApplication().sendBroadcast(mIntent);
				// 判断歌曲是否在下载队列
				ArrayList<DownloadJob> jobList = MyApplication.getInstance()
						.getDownloadManager().getQueuedDownloads();
				for (int i = 0; i < jobList.size(); i++) {
					if (jobList.get(i).getPlaylistEntry().getTrack().getId() == track
							.getId()) {
						String mPath = tracklist.get(currentSong).getStream();
						setMp3(mPath);
						start();
						return true;
					}
				}
				// 判断歌曲时候下载
				String path = DownloadHelper.getAbsolutePath(DownloadHelper
						.getDownloadPath());
				String fileName = DownloadHelper.getFileName(tracklist
						.get(currentSong));
				File file = new File(path, fileName);
				String mPath;
				if (file.isFile()) {
					mPath = file.getAbsolutePath();
					System.out.println("---a---" + mPath + "-file-"
							+ file.isFile());
				} else {
					mPath = tracklist.get(currentSong).getStream();
					System.out.println("---a---" + mPath + "-file-"
							+ file.isFile());
				}
				setMp3(mPath);
				start();
				return true;
			}
		});
	}
	
	private void start(){
		// Refuses to start while a failure streak is open, so a run in which every track failed to
		// prepare never starts the player.
		if (failedTracks > 0) {
			return;
		}
		try {
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses the player
	 */
	private void stopPlayer() {

		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * Resumes the player
	 */
	private void startPlayer() {

		if (mMediaPlayer != null) {
			mMediaPlayer.start();

		}
	}

	/**
	 * Whether Media Player is playing or not
	 */
	private boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * Posts a persistent notification that reopens PlayActivity with the current entry, copying
	 * track and album into playlistEntry first.
	 */
	private void displayNotifcationPlay(String message) {
		Notification notification = new Notification(R.drawable.ic_launcher,
				message, System.currentTimeMillis());
		playlistEntry.setTrack(track);
		playlistEntry.setAlbum(track.getAlbum());
		Intent notificationIntent = new Intent(this, PlayActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("playlistEntry", playlistEntry);
		// playtype records whether the player was running when the notification was built, 0 for
		// not playing and 1 for playing; called from onPrepared, it comes before start.
		if(!mMediaPlayer.isPlaying()){
			notificationIntent.putExtra("playtype", 0);
		}else{
			notificationIntent.putExtra("playtype", 1);
		}

		// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any earlier pending
		// intent, so the notification opens the latest entry.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		// FLAG_NO_CLEAR keeps the notification from being cleared with the others, and the fixed
		// PLAY_NOTIFY_ID makes each call replace the one before.
		notification.flags = Notification.FLAG_NO_CLEAR;
		RemoteViews remoteview = new RemoteViews(getPackageName(),
				R.layout.notifcation_view);
		remoteview.setTextViewText(R.id.tv_title, track.getName());
		notification.contentView = remoteview;
		mNotificationManager.notify(PLAY_NOTIFY_ID, notification);
	}

}
