/*
 * Base of the background tasks: subclasses do the work in doInBackground and return a result code.
 * This class shows an optional loading dialog before the work and hands the code to asyncUpdate
 * after it.
 */
package com.drabedex.android.listenstory.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.drabedex.android.listenstory.R;
import com.drabedex.android.listenstory.http.SyncHttp;

/**
 * Background task whose Integer result (an AsyncUpdate code) goes to
 * asyncUpdate.updateViews(taskType, result) on the main thread.
 */
public abstract class AbsCommonTask extends AsyncTask<Object, Integer, Integer> {

	protected AsyncUpdate asyncUpdate;
	protected Context mContext;
	protected int taskType;
	/**
	 * Each task has its own SyncHttp, whose blocking calls belong in doInBackground.
	 */
	protected SyncHttp client = new SyncHttp();
	private boolean showProgressDialog;
	private ProgressDialog progressDialog;

	public AbsCommonTask(AsyncUpdate asyncUpdate, Context mContext, int taskType) {
		this.asyncUpdate = asyncUpdate;
		this.mContext = mContext;
		this.taskType = taskType;
	}

	/**
	 * Shows a progress dialog while the task runs.
	 */
	public void setShowProgressDialog(boolean showProgressDialog) {
		// Must be set before execute, because onPreExecute reads it on the main thread.
		this.showProgressDialog = showProgressDialog;
	}

	@Override
	protected void onPreExecute() {
		if (showProgressDialog) {
			// Indeterminate dialog; it needs a context that can show a window, such as a running
			// activity.
			progressDialog = ProgressDialog.show(mContext, null,
					mContext.getString(R.string.loading), true);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The dialog may never have been made or may already be gone, hence the check.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		asyncUpdate.updateViews(taskType, result);
	}
}
