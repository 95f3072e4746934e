/*
 * Process-wide registry of live activities, so that all of them can be finished in one call;
 * addActivity ignores duplicates, keeping one entry per activity.
 */
package com.bririria.financeapp.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，便于一次全部关闭
 */
public class ActivityUtil {
	private static final List<Activity> sActivities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!sActivities.contains(activity)) {
			sActivities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		sActivities.remove(activity);
	}

	public static void finishAllAcivity() {
		// Iterating over a copy and clearing first means removeActivity calls made while
		// activities finish cannot alter the list being looped over.
		List<Activity> list = new ArrayList<Activity>(sActivities);
		sActivities.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
