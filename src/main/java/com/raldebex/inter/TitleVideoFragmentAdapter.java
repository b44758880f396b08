package com.raldebex.inter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Class TitleVideoFragmentAdapter
 * Adapter for the video tabs, giving each page its title
 * 
 */

class TitleVideoFragmentAdapter extends VideoFragmentAdapter {

	public TitleVideoFragmentAdapter(FragmentManager fm, Context context) {
		super(context,fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
        // Titles wrap around the CONTENT array by modulo, so any position maps to a title; an
        // empty array gives "".
        return CONTENT.length>0 ? CONTENT[position % CONTENT.length] : "";
    }
}
