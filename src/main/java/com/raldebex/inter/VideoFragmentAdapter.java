/*
 * Backs a view pager of video categories: the constructor builds one FragmentListVideos per key of
 * CategoryVideo's link-by-category map and keeps them, with their titles in CONTENT, in key-set
 * order. getItem hands out those prebuilt fragments by index, and getCount reports mCount, which
 * setCount can change within the built range.
 */
package com.raldebex.inter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raldebex.inter.models.CategoryVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VideoFragmentAdapter extends FragmentStatePagerAdapter {

	private int mCount = 0;

	/**
	 * Static, so constructing a new adapter replaces the fragment list and titles for every other
	 * reader of these fields.
	 */
	public static List<FragmentListVideos> listFragments;

	public static String[] CONTENT;;

	private static CategoryVideo categoryVideo;

	public VideoFragmentAdapter(Context context, FragmentManager fm) {
		super(fm);
		listFragments = new ArrayList<FragmentListVideos>();
		categoryVideo = new CategoryVideo(context);

		final Set<String> keys = categoryVideo.getLinkByCategory().keySet();
		CONTENT = keys.toArray(new String[0]);
		// Starts at the number of categories: for example, three keys give three pages.
		mCount = CONTENT.length;

		for (int i = 0; i < CONTENT.length; i++) {
			FragmentListVideos fragment = FragmentListVideos.newInstance(
					context, CONTENT[i]);
			listFragments.add(fragment);
		}
	}

	@Override
	public Fragment getItem(int position) {
		return listFragments.get(position);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Only 1 to 10 is accepted, and no more than the number of built fragments, which getItem
		// reads.
		if (count > 0 && count <= 10 && count <= listFragments.size()) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
