/*
 * Runs once per process before any activity. It records the installed version code, sets up the
 * image loader that the screens use, and registers itself for activity lifecycle events, so
 * ActivityManager holds each activity from its creation to its destruction. Of those callbacks,
 * only creation and destruction do anything.
 */
package com.example.update;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.example.util.ActivityManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
	public static int localVersion;
	public static int serverVersion;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If the lookup throws, localVersion stays at 0.
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs before any activity starts, so the screens' displayImage calls find the loader
		// initialised.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		ActivityManager.getInstance().addActivity(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		ActivityManager.getInstance().removeActivity(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
