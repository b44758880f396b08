package com.raldebex.inter.service;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.raldebex.inter.R;
import com.raldebex.inter.models.Radio;

import java.util.ArrayList;
import java.util.List;

public class RadioList {

	public static List<Radio> listRadio;
	public static Context context;

	/**
	 * Keeps the context and builds a new listRadio from the resources: entry i of radio_names,
	 * radio_links and radio_logos make radio i, so the three arrays must have the same length.
	 * Every radio starts neither playing nor loading.
	 */
	public static void init(Context c) {
		context = c;
		Resources res = c.getResources();
		String[] names = res.getStringArray(R.array.radio_names);
		String[] links = res.getStringArray(R.array.radio_links);
		TypedArray logos = res.obtainTypedArray(R.array.radio_logos);

		List<Radio> radios = new ArrayList<Radio>();
		for (int i = 0; i < names.length; i++) {
			radios.add(new Radio(names[i], links[i], logos.getDrawable(i)));
		}
		logos.recycle();
		listRadio = radios;
	}
}
