package com.lantalix.fd.logic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, so that a forced upgrade's exit can close them all.
 */
public class ApplicationPool {
	private static ApplicationPool instance = null;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static ApplicationPool getInstance() {
		if (instance == null) {
			instance = new ApplicationPool();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void clearActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
