/*
 * Application subclass whose onCreate only runs the default framework startup.
 */
package com.raldebex.inter;

import android.app.Application;

public class ApplicationController extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
