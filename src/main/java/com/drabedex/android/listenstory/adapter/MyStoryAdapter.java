/*
 * Backs a list view with a list of DownloadJob objects. Each row shows the track name and, while
 * progress is below 100, a progress bar with a percentage label; at exactly 100 it shows a delete
 * icon instead. The adapter holds the caller's list directly and removes entries from it on
 * delete. It then redraws and passes the removed job to the application's download manager. Row
 * ids come from each job's start id.
 */
package com.drabedex.android.listenstory.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.android.listenstory.MyApplication;
import com.drabedex.android.listenstory.R;
import com.drabedex.android.listenstory.download.DownloadJob;

import java.util.List;

public class MyStoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<DownloadJob> mList;
	LayoutInflater layoutInflator;
	Activity activity;

	public MyStoryAdapter(Context mContext, List<DownloadJob> mList,Activity activity) {
		this.mContext = mContext;
		this.mList = mList;
		this.activity=activity;
		layoutInflator = LayoutInflater.from(mContext);
	}
	class ViewHolder {
		TextView tv_title;
		ImageView item_del_img;
		ImageView touming_img;
		ProgressBar show_bar;
		TextView percent_progress_tv;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so the holder only
		// groups this row's views locally.
		View v = layoutInflator.inflate(R.layout.item_my_story, null);
		
		ViewHolder holder = new ViewHolder();
		holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
		holder.item_del_img = (ImageView) v.findViewById(R.id.item_del_img);
		holder.touming_img = (ImageView) v.findViewById(R.id.item_touming_img);
		holder.show_bar = (ProgressBar) v.findViewById(R.id.item_progressbar);
		holder.show_bar.setProgress(0);
		holder.percent_progress_tv=(TextView) v.findViewById(R.id.percent_progress_tv);
		
		holder.tv_title.setText(mList.get(position).getPlaylistEntry().getTrack().getName());
		
		// Only a progress of exactly 100 counts as finished; a job at 42 shows a bar at 42 of 100
		// and the text "42%".
		if(mList.get(position).getProgress()==100){
			holder.show_bar.setVisibility(View.GONE);
			holder.percent_progress_tv.setVisibility(View.GONE);
			holder.item_del_img.setVisibility(View.VISIBLE);
 		}else{
			holder.item_del_img.setVisibility(View.GONE);
			holder.show_bar.setVisibility(View.VISIBLE);
			holder.show_bar.setMax(100);
			holder.show_bar.setProgress(mList.get(position).getProgress());
			holder.percent_progress_tv.setText(mList.get(position).getProgress()+"%");
		}
		
		// the delete button carries its row index so the click handler knows which job to drop
		holder.item_del_img.setTag(position);
		holder.item_del_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag was stored as an Integer position, so toString followed by parseInt
				// recovers it, e.g. tag 3 gives index 3.
				int index=Integer.parseInt(v.getTag().toString());
				// The job is read before the removal because, once it is removed, the same index
				// refers to the next job in the list.
				DownloadJob job = (DownloadJob)getItem(index);
				mList.remove(index);
				// The list shrinks before the redraw, so getCount and getItem already reflect the
				// removal when rows are rebuilt.
				notifyDataSetChanged();
				
				MyApplication.getInstance().getDownloadManager().deleteDownloadFinish(job);
				
			}
		});
		
		return v;
	}
	@Override
	public int getCount() {
		return mList.size() ;
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is the job's start id rather than its position, so it stays with the job when
		// earlier rows are removed.
		return mList.get(position).getStartId();
	}

}
