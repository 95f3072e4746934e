/*
 * Receives a request's outcome; HttpTask calls it on its Handler's thread, with the body text as
 * the result.
 */
package com.bririria.financeapp.network;

import java.io.IOException;

public abstract class RequestCallBack<T> {
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(IOException e, T result);

}
