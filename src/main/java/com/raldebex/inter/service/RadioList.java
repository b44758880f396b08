package com.raldebex.inter.service;

import android.content.Context;

import com.raldebex.inter.models.Radio;

import java.util.List;

public class RadioList {

	public static List<Radio> listRadio;
	public static Context context;

	/**
	 * Does nothing, so listRadio and context are never set by this method.
	 */
	public static void init(Context c) {
	}
}
