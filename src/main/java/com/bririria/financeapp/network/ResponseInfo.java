/*
 * Holds a response body as result, together with its headers, which HttpTask fills in before
 * calling onSuccess.
 */
package com.bririria.financeapp.network;

import okhttp3.Headers;

//此类用于将请求获取到的数据存储
public class ResponseInfo<T> {
  public T result;
  private Headers mHeaders;//响应头
	
	public Headers getHeaders() {
		return mHeaders;
	}
	public void setHeaders(Headers headers) {
		this.mHeaders = headers;
	}
	
}
