package com.raldebex.inter.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Sends the screens the user opens to the analytics tracker.
 */
public class AnalyticsUtils {

	private static AnalyticsUtils instance;

	/**
	 * Private, so getInstance is the only way to get one.
	 */
	private AnalyticsUtils() {
	}

	/**
	 * One instance serves every screen; the context is not kept.
	 */
	public static AnalyticsUtils getInstance(Context context) {
		// Built on the first call and reused after; the context argument is not used.
		if (instance == null) {
			instance = new AnalyticsUtils();
		}
		return instance;
	}

	/**
	 * Records a view of the given page path, e.g. "/rss".
	 */
	public void trackPageView(String path) {
		EasyTracker.getTracker().sendView(path);
	}
}
