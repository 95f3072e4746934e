/*
 * Starts a file download by wrapping it in a LoadFileRunnable, handing that to the shared thread
 * pool, and returning it so the caller can later cancel it through ThreadPoolUtils.remove.
 */
package com.bririria.financeapp.download;

public class AnsynHttpRequest {
	static final int GET = 2;
	public static final int REQUEST_TIMEOUT = 10000;// 设置请求超时10秒钟
	public static final int SO_TIMEOUT = 10000; // 设置等待数据超时时间10秒钟
	private static final String TAG = "AnsynHttpRequest";
	static final int POST = 1;

	//可以自己管理
	public static LoadFileRunnable loadFileRequest(String url,
			String localpath,
			OnDownLoadFileListener onDownLoadFileListener) {
		LoadFileRunnable res= new LoadFileRunnable(url, localpath, onDownLoadFileListener);
		ThreadPoolUtils.execute(res);
		return res;
	}


}
