/*
 * Behaves exactly as the default RecommendAdapter: track names in item_recommend rows, with the
 * given list kept as is.
 */
package com.drabedex.android.listenstory.adapter;

import android.content.Context;

import com.drabedex.android.listenstory.model.Track;

import java.util.List;

/**
 * The tracks of one album, in the same rows as the hot list.
 */
public class SortDetailAdapter extends RecommendAdapter {

	public SortDetailAdapter(Context mContext, List<Track> mList) {
		super(mContext, mList);
	}
}
