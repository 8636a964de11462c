/*
 * Application subclass that initializes the Facebook SDK when the process starts and hands out one
 * lazily created Google Analytics tracker per TrackerName key.
 */
package com.dm.paybox;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Analytics extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		// Created on the first request for a key and reused after that; the method is synchronized
		// so two threads can't both create one.
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0"));
		}
		return mTrackers.get(trackerId);
	}
}
