/*
 * Returns a new default Gson on every call, so callers share no configuration.
 */
package com.bririria.financeapp.utils;

import com.google.gson.Gson;

public class GsonUtil {
	public static Gson createGson() {
		return new Gson();
	}
}
