package com.drabedex.android.listenstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.listenstory.R;
import com.drabedex.android.listenstory.model.Album;

import java.util.List;

/**
 * Lists categories (albums) by name, one item_sort row each.
 */
public class SortAdapter extends BaseAdapter {
	private LayoutInflater layoutInflator;
	private List<Album> mList;

	public SortAdapter(Context mContext, List<Album> mList) {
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
			convertView = layoutInflator.inflate(R.layout.item_sort, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(mList.get(position).getName());
		return convertView;
	}
}
