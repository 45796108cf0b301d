package com.drabedex.android.listenstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.listenstory.R;
import com.drabedex.android.listenstory.model.Track;

import java.util.List;

/**
 * Lists tracks by name, one item_recommend row each. The list passed in is kept, not copied.
 */
public class RecommendAdapter extends BaseAdapter {
	private LayoutInflater layoutInflator;
	private List<Track> mList;

	public RecommendAdapter(Context mContext, List<Track> mList) {
		this.mList = mList;
		layoutInflator = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflator.inflate(R.layout.item_recommend, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(mList.get(position).getName());
		return convertView;
	}
}
