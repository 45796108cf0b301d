/*
 * Downloads an update package in the background while a horizontal progress dialog, shown as soon
 * as the task is built, tracks the percent done. doInBackground takes a ClientVersion as its first
 * argument and builds the URL from app_url and android_downurl. It writes the bytes to a file of
 * that name under Tools.getSDPath() and reports SUCCESS or FAIL. onPostExecute closes the dialog,
 * then either offers to install the saved file and ends the process, or shows a download error.
 * Cancelling the dialog cancels the task, and onCancelled reports DOWN_UPDATE_FILE_TASK with
 * SUCCESS to asyncUpdate.
 */
package com.drabedex.android.listenstory.model;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabedex.android.listenstory.http.HttpConnectionWraper;
import com.drabedex.android.listenstory.task.AbsCommonTask;
import com.drabedex.android.listenstory.task.AsyncUpdate;
import com.drabedex.android.listenstory.task.AsyncUpdateType;
import com.drabedex.android.listenstory.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class UpdateSysTask extends AbsCommonTask {

	private ProgressDialog progressDialog;
	/**
	 * Set only after the target path is checked and the connection is open; onPostExecute hands
	 * this name to the installer.
	 */
	private String downLoadFileName = "";
	private String path = "";

	/**
	 * The dialog is created and shown here, so the task must be built on the thread that owns
	 * mContext's UI.
	 */
	public UpdateSysTask(AsyncUpdate asyncUpdate, Context mContext, int asyncUpdateType) {
		super(asyncUpdate, mContext, asyncUpdateType);

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("升级文件下载");
		progressDialog.setMessage("文件下载中，请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(Object... files) {
		int result = AsyncUpdate.FAIL;
		// With no ClientVersion nothing is downloaded and FAIL is returned.
		if (files[0] != null) {
			ClientVersion versionResponse = (ClientVersion) files[0];
			path = versionResponse.getApp_url() + "/"
					+ versionResponse.getAndroid_downurl();
			try {
				File baseDir = new File(Tools.getSDPath());
				File targetFile = new File(Tools.getSDPath() + "/"
						+ versionResponse.getAndroid_downurl());
				// The file name comes from the server response, so its canonical path must stay
				// under the base directory; a name such as ../x would leave it, and the task then
				// fails before any connection is made.
				if (!isInsideDir(baseDir, targetFile)) {
					throw new IOException("invalid file name: "
							+ versionResponse.getAndroid_downurl());
				}
				URLConnection conexion = new HttpConnectionWraper(mContext,
						path).getConnection();
				conexion.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conexion.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(
						conexion.getInputStream());

				downLoadFileName = versionResponse.getAndroid_downurl();
				System.out.println("--downLoadFileName--" + downLoadFileName);
				OutputStream output = new FileOutputStream(targetFile);
				byte data[] = new byte[1024 * 20];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress, when the length is known....
					if (lenghtOfFile > 0) {
						// getContentLength returns -1 when the length is unknown, so progress is
						// published only for a positive length; for example, 51200 of 204800 bytes
						// gives 25.
						publishProgress((int) (total * 100 / lenghtOfFile));
					}
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				result = AsyncUpdate.SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
				result = AsyncUpdate.FAIL;
			}
		}
		return result;
	}

	/**
	 * Compares canonical paths so that .. segments are resolved first. The trailing separator
	 * stops a sibling such as /sdcard2 from passing as inside /sdcard.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	@Override
	protected void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		asyncUpdate.updateViews(AsyncUpdateType.DOWN_UPDATE_FILE_TASK, AsyncUpdate.SUCCESS);
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result == AsyncUpdate.SUCCESS) {
			new AlertDialog.Builder(mContext)
					.setTitle("更新")
					.setMessage("升级文件下载完成，点击确定安装?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Tools.installUpdateApkFile(mContext,
											downLoadFileName);
									// The process ends right after the file is handed to the
									// installer, so nothing else runs once the user confirms.
									System.exit(0);

								}
							}).show();
		} else {
			new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage("文件下载出错，请稍后重试！")
					.setPositiveButton("确定", null).show();
		}
		super.onPostExecute(result);
	}
}
