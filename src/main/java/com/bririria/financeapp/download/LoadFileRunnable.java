/*
 * Downloads one URL to a local file on a pool thread and reports to an OnDownLoadFileListener
 * through a Handler, so callbacks run on the thread that built this object rather than on the
 * download thread. run creates missing parent folders, connects, posts the content length, then
 * streams 4 KB chunks while posting each whole-percent rise, and ends by posting success or
 * failure. Thread interruption also stops the loop, which is how ThreadPoolUtils.remove cancels a
 * running download.
 */
package com.bririria.financeapp.download;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadFileRunnable implements Runnable {
	private String url;
	private String localpath;
	private SharedPreferences sp;
	private boolean mIscopy = true;
	private OnDownLoadFileListener onDownLoadFileListener;
	private static final String TAG = "LoadFileRunnable";
	private boolean nowDownLoad = true;//如果等于false是，标签着下载结束
	private int totalLength;
	private Handler handler = null;

	public LoadFileRunnable(String url, String localpath,
			OnDownLoadFileListener onDownLoadFileListener) {
		this.url = url;
		this.localpath = localpath;
		this.onDownLoadFileListener = onDownLoadFileListener;
		// new Handler() binds to the current thread's Looper and throws if that thread has none,
		// so this object, and therefore loadFileRequest, must be created on a Looper thread such
		// as the main thread.
		handler = new Handler();
	}

	public String getUrl() {
		return url;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setOnDownLoadFileListener(OnDownLoadFileListener onDownLoadFileListener) {
		this.onDownLoadFileListener = onDownLoadFileListener;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		try {
			File file = new File(localpath);
			String parentPath = file.getParent();
			if (!new File(parentPath).exists()) {
				if (!new File(parentPath).mkdirs()) {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (onDownLoadFileListener != null)
									onDownLoadFileListener.downLoadFailure(LoadFileRunnable.this);
							}
						});
					}
					return;
				}
			}
			URL urlPath = new URL(url);
			conn = (HttpURLConnection) urlPath.openConnection();
			// Connecting may take up to 50 seconds, while each read waits at most SO_TIMEOUT, 10
			// seconds; a timeout throws and the catch posts failure.
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(AnsynHttpRequest.SO_TIMEOUT);
			is = conn.getInputStream();
			// This is -1 when the server sends no length; the percent below is then negative and
			// never exceeds progress, so no progress is posted and the end check reports failure.
			totalLength = conn.getContentLength();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (onDownLoadFileListener != null)
							onDownLoadFileListener.downLoadStar(totalLength);
					}
				});
			}
			byte[] buffer = new byte[4096];
			int len = 0;
			// When the loop stops on interruption or a false nowDownLoad, the chunk just read is
			// not written, so fewer bytes than totalLength are counted and the check below posts
			// failure.
			while ((len = is.read(buffer)) != -1&&nowDownLoad&&!Thread.currentThread().isInterrupted()) {
				bos.write(buffer, 0, len);
				downedFileLength += len;
				// Multiplying in long before dividing gives a whole percent without int overflow
				// on large files: e.g. 4096 of 200000 bytes gives 409600 / 200000 = 2. A zero
				// totalLength throws ArithmeticException here, which the catch reports as failure.
				int tempProgress= (int) (100L * downedFileLength/totalLength);
				if (tempProgress>progress){
					progress=tempProgress;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (onDownLoadFileListener != null)
								onDownLoadFileListener.downLoadProgerss(progress, downedFileLength, totalLength);
						}
					});
				}
			}
			bos.flush();
			if (nowDownLoad){
				// Success needs a known, non-zero length equal to the bytes written; a stream that
				// ends early, e.g. after a dropped connection, posts failure instead.
				if (totalLength != 0&&totalLength==downedFileLength){
					nowDownLoad =false;
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (onDownLoadFileListener != null)
									onDownLoadFileListener.downLoadSuccess(LoadFileRunnable.this);
							}
						});
					}
				}else{
					nowDownLoad =false;
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (onDownLoadFileListener != null)
									onDownLoadFileListener.downLoadFailure(LoadFileRunnable.this);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "EXCEPTION::"+e.toString());
			e.printStackTrace();
			nowDownLoad =false;
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (onDownLoadFileListener != null)
							onDownLoadFileListener.downLoadFailure(LoadFileRunnable.this);
					}
				});
			}
		}finally {
			try {
				if (conn != null) conn.disconnect();
				if (is != null) is.close();
				if (bos != null) bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	long downedFileLength = 0; //已经下载的文件大小
	int progress = -1;
}
