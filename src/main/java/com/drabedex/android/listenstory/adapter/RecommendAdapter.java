/*
 * Adapter that shows a list as one text row per item: getView inflates a row only when no recycled
 * one is given, then writes getName of the item into tv_title. Subclasses pick the layout through
 * the protected constructor and the name through getName, so one class serves both tracks and
 * albums.
 */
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
	/**
	 * Wildcard, so the same field can hold a Track list or an Album list; getName does the cast.
	 */
	private List<?> mList;
	private int layout;

	public RecommendAdapter(Context mContext, List<Track> mList) {
		this(mContext, mList, R.layout.item_recommend);
	}

	/**
	 * Lists other items by getName, in rows of layout, which shows it in tv_title.
	 */
	protected RecommendAdapter(Context mContext, List<?> mList, int layout) {
		this.mList = mList;
		this.layout = layout;
		layoutInflator = LayoutInflater.from(mContext);
	}

	/**
	 * Casts to Track, so a list of other items needs a subclass that overrides this.
	 */
	protected String getName(Object item) {
		return ((Track) item).getName();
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
		// The id is the position itself, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and only a new one is inflated, with parent given for layout params
		// but not attached, since the ListView adds it itself. The title is set on every call, so
		// a recycled row never keeps an old name.
		if (convertView == null) {
			convertView = layoutInflator.inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(getName(getItem(position)));
		return convertView;
	}
}
