/*
 * Lazily created process-wide singleton keeping a stack of every activity passed to addActivity.
 * getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package com.app.ekx.service.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录打开的界面
 */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
