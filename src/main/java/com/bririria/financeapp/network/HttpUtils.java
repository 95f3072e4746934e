/*
 * Static entry point that lazily creates one shared OkHttpClient and gives it to a fresh HttpTask
 * on every call. send fills the task with the callback, URL, method and optional form parameters,
 * then starts it. download gives the task a DownloadCallBack in place of a RequestCallBack.
 * loadFileRequest hands its arguments straight to AnsynHttpRequest.
 */
package com.bririria.financeapp.network;

import com.bririria.financeapp.download.AnsynHttpRequest;
import com.bririria.financeapp.download.OnDownLoadFileListener;

import okhttp3.OkHttpClient;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Created only by init and then reused by every HttpTask built here.
	 */
	static OkHttpClient mClient;//只初始化一份  client.newcall(request)
	
	private HttpUtils(){
		
	}
	
	//单例实现OkHttpClient初始化的代码,
	public static void init() {
		// The outer check skips the lock once the client exists; the inner one lets only the first
		// thread inside the lock create it.
		if (mClient == null) {
			synchronized (HttpUtils.class) {
				if (mClient == null) {
					mClient = new OkHttpClient();
				}
			}
		}
	}
	// 不带请求参数
	public static void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		// Passes null params, so a POST from this overload carries an empty form body.
		send(method, url, null, callBack);
	}
	//此方法在主线程调用，用于发送http请求的方法 四个参数
	public static void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		// init runs on every send, so callers need not call it first.
		init();
		// A new task per request keeps each request's callback and headers apart.
		HttpTask httpTask = new HttpTask();
		httpTask.setClient(mClient);//保存okhttpclient
		httpTask.setCallBack(callBack);//保存了callback接口
		httpTask.setUrl(url);//保存了请求的链接
		httpTask.setMethod(method);//保存是post还是get
		httpTask.setParams(params);//保存post的参数
		httpTask.start();
	}
	//用于下载文件的方法
	public static void download(String url, String filePath, DownloadCallBack callBack) {
		init();
		HttpTask httpTask = new HttpTask();
		httpTask.setClient(mClient);//保存okhttpclient
		httpTask.setDownloadCallBack(callBack);//保存了callback接口
		httpTask.setUrl(url);//保存了请求的链接
		httpTask.download();
	}

	/**
	 * 使用OKhttp请求服务器上的文件资源
	 * 
	 * @param urlPath
	 * @param localpath
	 */
	public static void loadFileRequest(final String urlPath, final String localpath,
			final OnDownLoadFileListener onLoadFileListener) {

				// Forwards the arguments unchanged; the shared client is not passed along.
				AnsynHttpRequest.loadFileRequest(urlPath, localpath, onLoadFileListener);

	}
}
