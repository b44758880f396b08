/*
 * Tests the video screens: ContentActivity with titleId 10 shows a ViewPager with one
 * FragmentListVideos per category, each list paging on scroll, and a click starts ContentActivity
 * with titleId 9 to play the video in a VideoView whose texts hide in landscape. It also checks
 * how Video.getHtmlLink picks a link for a quality.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.raldebex.inter.models.Video;
import com.raldebex.inter.service.UpdateVideo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

public class VideoTest extends AppTestBase {

	/**
	 * UpdateVideo.quality is static, so each test starts from 2 whatever an earlier test set; the
	 * expected video path depends on it.
	 */
	@Before
	public void defaultQuality() {
		UpdateVideo.quality = 2;
	}

	private ListView page(ViewPager pager, int position) {
		FragmentListVideos fragment = (FragmentListVideos) ((VideoFragmentAdapter) pager.getAdapter()).getItem(position);
		// A page whose view is not created yet gives null, so the waits check for null before
		// reading the list.
		return fragment.getView() == null ? null : fragment.getListView();
	}

	@Test
	public void videosByCategoryPageOnScrollAndPlayInBothOrientations() throws Exception {
		Intent intent = new Intent(app, ContentActivity.class).putExtra("titleId", 10);
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		waitUntil("the first category's videos", () -> page(pager, 0) != null && page(pager, 0).getCount() >= 10);
		assertEquals(8, pager.getAdapter().getCount());
		((VideoFragmentAdapter) pager.getAdapter()).setCount(10);
		// setCount(10) leaves the count at 8, so the adapter never reports more pages than it has
		// categories.
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("Premier League", pager.getAdapter().getPageTitle(0));
		assertEquals("Champions League", pager.getAdapter().getPageTitle(1));
		assertEquals(2, page(pager, 1).getCount());
		ListView lv = page(pager, 0);
		// Selecting row 9, the last of the first page of 10, asks for more; the list then holds
		// 12.
		lv.setSelection(9);
		waitUntil("the next page", () -> page(pager, 0).getCount() == 12);
		lv = page(pager, 0);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("Premier League: highlights of matchday 19", ((TextView) first.findViewById(R.id.list_video_title)).getText().toString());

		lv.performItemClick(first, 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(9, play.getIntExtra("titleId", -1));
		// Building the started intent is how the player screen is reached, since Robolectric does
		// not launch it.
		ActivityController<ContentActivity> player = Robolectric.buildActivity(ContentActivity.class, play).setup();
		VideoView video = (VideoView) player.get().findViewById(R.id.videoView);
		assertEquals("http://xml.eplayer.performgroup.com/media/9776e735a37743b9b7b7d7ff11b21603/19-800.mp4", shadowOf(video).getVideoPath());
		View title = player.get().findViewById(R.id.videoTitle);
		assertEquals(View.VISIBLE, title.getVisibility());

		Configuration config = new Configuration(player.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		player.configurationChange(config);
		// The title view looked up before the change is checked after it, so the player must
		// handle the rotation in place.
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.GONE, player.get().findViewById(R.id.videoDescription).getVisibility());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		player.configurationChange(config);
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	@Test
	public void videoScreenWithoutVideoCloses() {
		Intent play = new Intent(app, ContentActivity.class).putExtra("titleId", 9);
		// With no video to play, the screen finishes during setup.
		assertTrue(Robolectric.buildActivity(ContentActivity.class, play).setup().get().isFinishing());
	}

	@Test
	public void linkOfChosenQualityOrBestBelowWhenMissing() {
		// Only links l1 and l3 are set: qualities 1 and 2 give l1, 3 gives l3, and 6 gives l3, so
		// a missing quality falls back to the best link below it.
		Video video = new Video("t", "d", new Date(), null, "Liga", "l1", null, "l3", null, null, null);
		assertEquals("l1", video.getHtmlLink(1));
		assertEquals("l1", video.getHtmlLink(2));
		assertEquals("l3", video.getHtmlLink(3));
		assertEquals("l3", video.getHtmlLink(6));
	}
}
