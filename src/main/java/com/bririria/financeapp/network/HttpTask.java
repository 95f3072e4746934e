/*
 * Builds one no-cache GET or form-encoded POST from the URL, method and parameters stored by the
 * setters, enqueues it on the given OkHttpClient, and relays the outcome back through a Handler.
 * OkHttp's worker thread reads the body, then posts a SUCCESS message carrying the body text or a
 * FAILURE message carrying the IOException. handleMessage then calls the RequestCallBack on the
 * thread whose Looper the Handler is bound to. Response headers travel separately through the
 * mHeaders field, which is written before the SUCCESS message is sent and read when that message
 * is handled. The client, callback, URL and method must be set before start().
 */
package com.bririria.financeapp.network;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Source;

public class HttpTask {
	private static final String TAG = "HttpTask";
	/**
	 * Values for Message.what, shared by the OkHttp callback that sends messages and the Handler
	 * that reads them.
	 */
	private static final int FAILURE = 1;
	private static final int SUCCESS = 2;
	private String mUrl;
	private HttpMethod mMethod; //post或者get的方法类型
	private RequestCallBack<String> mCallBack;
	private DownloadCallBack mDownloadCallBack;
	private OkHttpClient mClient;
	private RequestParams mParams;
	/**
	 * Headers of the latest response, written on OkHttp's thread just before SUCCESS is posted and
	 * copied into ResponseInfo by handleMessage.
	 */
	private Headers mHeaders;

	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that constructs
	 * the HttpTask, so callbacks run there; constructing on a thread without a Looper throws.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			switch (msg.what) {
			case FAILURE:
				IOException e = (IOException)msg.obj;
				// The fixed string fills the callback's result argument; the exception carries the
				// actual cause.
				mCallBack.onFailure(e, "ERROR..");
				break;
			case SUCCESS:
				String result = (String)msg.obj;
				ResponseInfo<String> responseInfo = new ResponseInfo<String>();
				responseInfo.result = result;
				responseInfo.setHeaders(mHeaders);
				mCallBack.onSuccess(responseInfo);
				break;
			}
		}
		
	};
	
	public HttpTask(){
		
	}
	//实现setClient的接口
	public void setClient(OkHttpClient client){
		mClient = client;
	}
	//实现setCallBack的接口,存储客户端定义的回调接口
	public void setCallBack(RequestCallBack<String> callBack){
		mCallBack = callBack;
	}
	//实现setDownloadCallBack的接口,存储客户端定义的下载回调接口
	public void setDownloadCallBack(DownloadCallBack downloadCallBack){
		mDownloadCallBack = downloadCallBack;
	}
	//实现setUrl的接口
	public void setUrl(String url){
		mUrl = url;
	}
	//实现setMethod的接口
	public void setMethod(HttpMethod method){
		mMethod = method;
	}
	//实现setParams的接口
	public void setParams(RequestParams params){
		mParams = params;
	}
	
	//实现download的接口
	public void download(){
		toDownload();
	}
	
	//实现http请求的发送
	public void start(){
		run();
	}
	
	/**
	 * The request form depends only on mMethod: GET sends a plain request, and every other value,
	 * null included, becomes a form POST.
	 */
	private void run(){
		Request request = null;
		if(mMethod == HttpMethod.GET){
			//1.GET请求的方式
			request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build()).url(mUrl).build();
		}else{
			//2.post请求的方式  mParams存储post请求的请求参数  url=X&id=1
			FormBody.Builder fbuilder = new FormBody.Builder();
			// Without params the POST is still sent, with an empty form body.
			if(mParams!=null){
				//通过将存在HashMap<String, String> mMap中的数据转换成url=X&id=1, 实际就是放入RequestBody中
				HashMap<String, String> parameter = mParams.getParameter();
				Set<String> keySet = parameter.keySet();
				Iterator<String> iterator = keySet.iterator();
				// Fields are added in HashMap iteration order, so {id=1, url=X} may be sent as
				// url=X&id=1 or as id=1&url=X.
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = parameter.get(key);
					fbuilder.add(key, value);
				}
				
			}
			RequestBody formBody = fbuilder.build();
			request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build()).url(mUrl).post(formBody).build();
		}
		
		if(request!=null){
			// mClient must already be set through setClient; HttpUtils passes in its shared
			// client.
			Call call = mClient.newCall(request);
			// enqueue returns at once, and both callbacks below run on an OkHttp worker thread,
			// which is why results are handed to mHandler instead of calling mCallBack directly.
			call.enqueue(new Callback() {
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// 读取返回的数据; a connection that drops while the body is read is a failure too
					String result;
					try {
						// string() reads the whole body into memory as text.
						result = response.body().string();
					} catch (IOException e) {
						// Returning after the failure path leaves mHeaders untouched and posts no
						// SUCCESS message.
						onFailure(call, e);
						return;
					}
					// Set before the message is sent, so handleMessage attaches this response's
					// headers.
					mHeaders = response.headers();
					// 通知handler当前请求返回的结果
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					// Calls that got no response at all, such as connection or timeout errors,
					// arrive here, and so do answers whose body could not be read.
					Message msg = mHandler.obtainMessage();
					msg.what = FAILURE;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			});
		}
	}
	
	
	public void toDownload(){
		// 1.创建一个Request对象, 包含请求的url
		Request request = new Request.Builder().url(mUrl).build();
		// 2.创建带网络拦截器的OkHttpClient对象
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.addNetworkInterceptor(new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						Response originalResponse = chain.proceed(chain.request());
						originalResponse.newBuilder()
								.body(new ProgressResponseBody((originalResponse.body())))
								.build();
						return null;
					}
				})
				.build();
	}

	/**
	 * Delegates contentType and contentLength to the wrapped body.
	 */
	private class ProgressResponseBody extends ResponseBody {

		private final ResponseBody responseBody;

		public ProgressResponseBody(ResponseBody responseBody){
			this.responseBody = responseBody;
		}

		@Override
		public MediaType contentType() {
			return responseBody.contentType();
		}

		@Override
		public long contentLength() {
			return responseBody.contentLength();
		}

		@Override
		public BufferedSource source() {
			return null;
		}

		private Source source(Source source){
			return new ForwardingSource(source) {
				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					return super.read(sink, byteCount);
				}
			};
		}
	}
}
