// Stand-in for Google Analytics v3's EasyTracker (not the library): hits are printed with
// System.out and nothing is sent. Any context, null too, gives the one tracker.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;
	private final Map<String, String> fields = new HashMap<String, String>();

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		System.out.println("Analytics hit (not sent): " + hit);
	}

	public void activityStart(Activity activity) {
		System.out.println("Analytics activity start (not sent): " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		System.out.println("Analytics activity stop (not sent): " + activity.getClass().getName());
	}
}
