/*
 * Receives download events on the Handler's thread: start with the length, rising percent
 * progress, then success or failure.
 */
package com.bririria.financeapp.download;

public interface OnDownLoadFileListener {
	void downLoadSuccess(LoadFileRunnable url);
	void downLoadFailure(LoadFileRunnable url);
	void downLoadStar(float totalLength);
	void downLoadProgerss(float progress, float downedFileLength,float totalLength);
	
}
