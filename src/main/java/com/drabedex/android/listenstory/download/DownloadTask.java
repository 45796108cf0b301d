/*
 * Downloads a playlist entry's track stream to a file in the download folder on a background
 * thread and reports start, end or failure to the job. The constructor starts the thread, which
 * calls notifyDownloadStarted, runs newDownloadFile and then posts a message code. The handler
 * turns that code into notifyDownloadEnded or notifyDownloadError on its own looper. Progress
 * reaches the job through setTotalSize and setDownloadedSize during the copy, and downloadCover
 * stores the album image as cover.jpg beside the tracks.
 */
package com.drabedex.android.listenstory.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drabedex.android.listenstory.MyApplication;
import com.drabedex.android.listenstory.model.PlaylistEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask {

	 /**
	  * Built when the task object is created, so it is bound to the looper of the thread that
	  * constructs the task, and messages from the worker thread are handled there.
	  */
	 Handler handler = new Handler() {
		 
		    @Override
		    public void handleMessage(Message msg) {
		 
		    	 switch (msg.what) {
		    
		            // Code 1 is posted whenever newDownloadFile returns, whether it returned true
		            // or false.
		            case 1:
		            	mJob.notifyDownloadEnded();
		            	break;
		            
		            // Code 2 is posted after an IOException, once the job has been handed to
		            // deleteDownloadFinish.
		            case 2: 
		            	mJob.notifyDownloadError();
		            	break;

		            default:
		            	break;
		    		 }
		    }
		};
	
	DownloadJob mJob;
	/**
	 * The worker starts at once and reads mJob, so mJob must be set first; the constructor returns
	 * without waiting for the download.
	 */
	public DownloadTask(DownloadJob mDlJob) {
				
		mJob = mDlJob;
			
		Runnable runnable = new Runnable() {
		
			
			@Override
			public void run() {
					
				Message msg = new Message();
				
				mJob.notifyDownloadStarted();
				try {
					
					newDownloadFile(mJob);
					msg.what = 1;
					
				} catch (IOException e) {
					
					e.printStackTrace();
					Log.e(MyApplication.TAG, "Download file faild reason-> " + e.getMessage());
					// The job and what it wrote are removed before the error message is posted, so
					// they are already gone when notifyDownloadError runs.
					MyApplication.getInstance().getDownloadManager().deleteDownloadFinish(mJob);
					
					msg.what = 2;
				}
	
				 // Hands the outcome to the handler's thread, so the end and error callbacks run
				 // there rather than on the worker.
				 handler.sendMessage(msg);
			}

		};
		new Thread(runnable).start();
	}
	
	/**
	 * Returns true after a full copy and false only if creating the folder throws. An error status,
	 * an unknown or zero length and any exception inside end in an IOException.
	 */
	public static Boolean newDownloadFile(DownloadJob job) throws IOException {

		PlaylistEntry entry = job.getPlaylistEntry();
		job.getDestination();
		String url = entry.getTrack().getStream();
	
		System.out.println("-u-" +entry.getTrack().getStream());
		HttpClient httpClient = new DefaultHttpClient();
		// 创建HttpGet对象。
		HttpGet get = new HttpGet(url); 
		InputStream is = null;
		FileOutputStream fos = null;
		Timer timer = null;
		try {
			// 发送请求，得到response响应对象
			HttpResponse response = httpClient.execute(get);
			// Any status but 200 fails the download before the folder or file is touched.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
			}
			HttpEntity entity = response.getEntity();
			
			// The entity reports -1 when the length is unknown, which fails the download below
			// with no file created.
			int totalSize = (int) entity.getContentLength();//音频文件的总大小
			// The total is set before the check below, so the job can be left holding -1 or 0 when
			// the download then fails.
			job.setTotalSize(totalSize);
			
			is = entity.getContent();
			if (totalSize <= 0 || is == null) {
				throw new IOException("no content length for " + url);
			}

			
			// MediaScannerNotifier rebuilds the same folder and file name when it scans the
			// result, so both must stay in step.
			String destinationPath = DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath());
			System.out.println("-path-" +destinationPath);
			final String fileName = DownloadHelper.getFileName(entry.getTrack());
			 System.out.println("-fileName-" +fileName);
			// create a folder.
			try {
				 File mFolder = new File(destinationPath);
				 // mkdirs returns false when the folder already exists, so false is not treated as
				 // an error; only a thrown exception ends the method.
				 boolean success = mFolder.mkdirs();
				if (success) {
					Log.i(MyApplication.TAG, "Directory: " + destinationPath + " created");
				}
			} catch (Exception e) {
				Log.e(MyApplication.TAG, "Error creating folder", e);
				return false;
			}
			fos = new FileOutputStream(new File(destinationPath, fileName));
			int ch = 0;
			byte[] buffer = new byte[1024];
			
			// Checks the file's size 50 ms after start and then each second, and stops itself once
			// that size reaches totalSize; failures while checking are ignored and it changes no
			// job state.
			timer = new Timer();
			timer.schedule(new TimerTask() {  
	            @Override  
	            public void run() {  
	            	try {
						FileInputStream fis = new FileInputStream(new File(destinationPath,fileName));
						int downloadedSize = fis.available();
						fis.close();
						if(downloadedSize >= totalSize){
							cancel();
						}
					} catch (Exception e) {
					}
	            }  
	        }, 50, 1000);
			// Copies in reads of up to 1024 bytes until end of stream, adding each count to the
			// job's downloaded size; for example, a 2500-byte body can arrive as 1024, 1024 and
			// 452.
			while ((ch = is.read(buffer)) != -1) {
				// 将获取到的流写入文件中
				fos.write(buffer, 0, ch);
				job.setDownloadedSize(job.getDownloadedSize() + ch);
			}
			fos.flush();
		} catch (Exception e) {
			Log.e(MyApplication.TAG, e.getMessage(), e);
			// Every failure, including the status and length checks above, leaves as an
			// IOException, which the worker turns into code 2.
			throw new IOException(e);
		} finally {
			// The streams, the timer and the client are closed on every path, including the early
			// returns, and errors from close are ignored.
			if (timer != null) {
				timer.cancel();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return true;
	}
	
	/**
	 * Copies over HttpURLConnection without checking the status. The total can be -1 when the
	 * length is unknown. Returns false when the folder step throws or the input stream is null.
	 */
	public static Boolean downloadFile(DownloadJob job) throws IOException {

		PlaylistEntry entry = job.getPlaylistEntry();

		job.getDestination();
		String urlString = entry.getTrack().getStream();
		URL u = new URL(urlString);
		System.out.println("-u-" +entry.getTrack().getStream());
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setRequestMethod("GET");
		c.connect();
		job.setTotalSize(c.getContentLength());
		Log.i(MyApplication.TAG, "creating file");
		final String destinationPath = DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath());
		System.out.println("-path-" +destinationPath);
		final String fileName = DownloadHelper.getFileName(entry.getTrack());
		 System.out.println("-fileName-" +fileName);
		// create a folder.
		try {
			 File mFolder = new File(destinationPath);
			 boolean success = mFolder.mkdirs();
			if (success) {
				Log.i(MyApplication.TAG, "Directory: " + destinationPath + " created");
			}
		} catch (Exception e) {
			Log.e(MyApplication.TAG, "Error creating folder", e);
			return false;
		}
		FileOutputStream f = new FileOutputStream(new File(destinationPath,fileName));
		try {
		InputStream in = c.getInputStream();
		if (in != null) {
			byte[] buffer = new byte[1024];
			int lenght = 0;

			// Same copy loop as newDownloadFile, counting bytes into the job; the finally block
			// closes the file and disconnects on both returns.
			while ((lenght = in.read(buffer)) > 0) {
				f.write(buffer, 0, lenght);
				job.setDownloadedSize(job.getDownloadedSize() + lenght);
			}
			f.close();
			return true;
		} else {
			f.close();
			return false;
		}
		} finally {
			f.close();
			c.disconnect();
		}
	}

	/**
	 * Saves the album image as cover.jpg in the download folder unless that file already exists. A
	 * missing image URL, a bad URL, a read error or an undecodable image leaves no file.
	 */
	private static void downloadCover(DownloadJob job) {

		PlaylistEntry entry = job.getPlaylistEntry();

			job.getDestination();
			String destination = DownloadHelper.getAbsolutePath(DownloadHelper.getDownloadPath());
			String filename = destination + "/cover.jpg";

			File f = new File(filename);
			if (f.exists()) {
				Log.v(MyApplication.TAG, "File exists - nothing to do");
			} else {

				URL url;
				Bitmap bmp = null;
				String spec = entry.getAlbum().getImage();
				if (spec == null) {
					Log.w(MyApplication.TAG,
							"album Url = null. This should not happened");

				} else {

					// Every occurrence of "1.100" in the image URL becomes "1.500" before the
					// image is fetched.
					spec = spec.replace("1.100", "1.500");

					try {
						url = new URL(spec);
						try {
							bmp = BitmapFactory.decodeStream(url.openStream());
						} catch (IOException e) {
							Log.v(MyApplication.TAG, "download Cover IOException");
							e.printStackTrace();
						}
					} catch (MalformedURLException e) {
						Log.v(MyApplication.TAG, "download CoverMalformedURLException");
						e.printStackTrace();
					}

					if (bmp != null) {
						try {

							f.createNewFile();
							OutputStream fOut = new FileOutputStream(f);
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							fOut.flush();
							fOut.close();
							Log.v(MyApplication.TAG, "Album cover saved to sd");
						} catch (FileNotFoundException e) {
							Log.w(MyApplication.TAG, "FileNotFoundException");
						} catch (IOException e) {
							Log.w(MyApplication.TAG, "IOException");
						}
					}
				}
			}
		
	}	
}
