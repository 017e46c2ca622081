package com.example.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/** Keeps the app's open activities (filled by MyApplication) so that exit() can close them all. */
public class ActivityManager {
	private static ActivityManager instance = new ActivityManager();
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void exit() {
		for (Activity activity : activityList)
			activity.finish();
	}
}
