/*
 * Stand-in for Google Analytics' Tracker: logs the page views it is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendView(String path) {
		Log.d("Tracker", "view " + path);
	}
}
