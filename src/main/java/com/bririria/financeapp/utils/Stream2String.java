/*
 * Reads an entire input stream into memory in 1 KB chunks and decodes the bytes as UTF-8.
 */
package com.bririria.financeapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Stream2String {
	/** 读取流的全部内容（UTF-8），读完后关闭流 */
	public static String process(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} finally {
			// Closing in finally releases the stream even when a read throws.
			is.close();
		}
		return baos.toString("UTF-8");
	}
}
