/*
 * Declares the listener for download outcomes: a finished response, an I/O failure with a message,
 * and progress counts.
 */
package com.bririria.financeapp.network;

import java.io.IOException;

public interface DownloadCallBack {
	
	//下载成功的回调接口
	void onSuccess(ResponseInfo<String> responseInfo);
	//下载失败的回调接口
	void onFailure(IOException e, String msg);
	//下载的读取数据的回调接口
	void onLoading(long total, long current, boolean isUploading);

}
