/*
 * Shows a fixed text in tv_content and a row of four icons: back finishes the page, search and
 * record open their screens, and play opens PlayActivity on the first track of the shared
 * MyApplication.tracklist. The page registers itself with MyApplication so a later exitOut call
 * also finishes it.
 */
package com.drabedex.android.listenstory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.PlaylistEntry;
import com.drabedex.android.listenstory.model.Track;
import com.drabedex.android.listenstory.util.Tools;

/**
 * 关于页面
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_content;
	ImageView iv_back,iv_serach,iv_play,iv_record;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		MyApplication.getInstance().addActivity(this);
		// findViews must run first, because setViews and setListeners dereference the fields it
		// fills.
		findViews();
		setViews();
		setListeners();
		
	}

	@Override
	protected void findViews() {
		tv_content=(TextView) findViewById(R.id.tv_content);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_serach=(ImageView) findViewById(R.id.iv_serach);
		iv_play=(ImageView) findViewById(R.id.iv_play);
		iv_record=(ImageView) findViewById(R.id.iv_record);
	

	}

	@Override
	protected void setViews() {
		tv_content.setText("乐童网(http://www.letong.example)\r\n"
				+ "全中国最大的互联网母婴垂直门户网站之一。2005年由互联网、儿童早教行业资深人士创建。"
				+ "6年多来，我们凭着对服务于妈妈和宝宝的专注，努力的打造着以服务为品牌的知名度，力争做最好的母婴网站。"
				+ "乐童是一个理想务实敢于创新的团队，一直以团结协作、积极向上的理念为您服务。"
				+ "如今的乐童网在团队的努力下已经占在行业领先位置，100万妈妈在亲子论坛分享他们的育儿心得、倾诉女人心情，"
				+ "800万妈妈在乐童育儿论坛通过博客、相册、动画、视频、微博、分享等方式记录宝宝成长点滴，"
				+ "另有上百款育儿小工具、娱乐互动游戏尽在应用频道。今后的日子里，乐童将更加积极向上与您携手，"
				+ "努力成为中国最有价值的母婴类服务网站 "
				+ "乐童除了汇集多方面母婴信息外，自主研发的乐童儿歌播放器，是国内最早的免费儿童启蒙教育软件之一，"
				+ "推出3年来，已经超过了1000万的安装使用量。");

	}

	@Override
	protected void setListeners() {
		iv_back.setOnClickListener(this);
		iv_serach.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		// Each click is matched by identity against the four icon fields; a click from any other
		// view does nothing.
		if(v.equals(iv_back)){
			finish();
		}else if(v.equals(iv_serach)){
			Intent intent=new Intent(mContext,SearchActivity.class);
			startActivity(intent);
			
		}else if(v.equals(iv_play)){
			// tracklist is filled by MainActivity once content has loaded, so while it is still
			// empty only a toast is shown.
			if(MyApplication.tracklist.size()>0){
				Track track=MyApplication.tracklist.get(0);
				Album album=track.getAlbum();
				PlaylistEntry playlist=new PlaylistEntry();
				playlist.setAlbum(album);
				playlist.setTrack(track);
				Intent intent=new Intent(mContext,PlayActivity.class);
				// CLEAR_TOP closes the activities above an existing PlayActivity in the task
				// instead of stacking another copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("playlistEntry", playlist);
				// playtype is 0 while the shared MediaPlayer is playing and 1 otherwise, so
				// PlayActivity learns the player state at launch.
				if(MyApplication.mp.isPlaying()){
					intent.putExtra("playtype", 0);
					
				}else{
					intent.putExtra("playtype", 1);
				}
				startActivity(intent);
			}else{
				Tools.showToast(mContext,"没有相关信息");
			}
			
		}else if(v.equals(iv_record)){
			Intent intent=new Intent(mContext,RecordActivity.class);
			startActivity(intent);
			
		}
	}
	

}
