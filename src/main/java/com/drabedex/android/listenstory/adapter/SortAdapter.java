/*
 * Shows albums in item_sort rows by reusing RecommendAdapter's row logic with a different layout
 * and a different name getter.
 */
package com.drabedex.android.listenstory.adapter;

import android.content.Context;

import com.drabedex.android.listenstory.R;
import com.drabedex.android.listenstory.model.Album;

import java.util.List;

/**
 * Lists categories (albums) by name, one item_sort row each.
 */
public class SortAdapter extends RecommendAdapter {

	public SortAdapter(Context mContext, List<Album> mList) {
		super(mContext, mList, R.layout.item_sort);
	}

	@Override
	protected String getName(Object item) {
		// The list must hold only Album objects, or this cast fails.
		return ((Album) item).getName();
	}
}
