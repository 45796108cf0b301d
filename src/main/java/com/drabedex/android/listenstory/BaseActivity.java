/*
 * Base for the app's screens: it keeps the activity itself in mContext for subclasses and, on
 * destroy, removes the screen from MyApplication's activity list before the framework teardown
 * runs. Subclasses supply the three view hooks and call them themselves.
 */
package com.drabedex.android.listenstory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Every screen sets its content view, then calls findViews, setViews and setListeners in that
 * order. A screen registered with MyApplication.addActivity leaves that list when destroyed.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Set in onCreate, so subclasses may use it only after calling super.onCreate.
	 */
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		// Removal comes before super.onDestroy, so the list never holds a screen whose teardown
		// has already run.
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void findViews();

	protected abstract void setViews();

	protected abstract void setListeners();
}
