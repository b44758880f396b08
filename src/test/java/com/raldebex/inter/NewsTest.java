/*
 * Opens the News screen as ContentActivity with titleId 0 and checks the RssItem list its
 * FragmentRss fills from the feed. When the request fails, the list comes from rows stored through
 * DataProvider instead. Tests wait on the adapter until the expected count and first title appear,
 * and scroll to load further pages. They also drive the manage-sources dialog and the refresh item
 * to change what the feed returns.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.RssItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** The News screen (FragmentRss) and what it rests on. */
public class NewsTest extends AppTestBase {

	/**
	 * Both fields are set by openNews and are only usable after it has run.
	 */
	private ContentActivity activity;
	private FragmentRss rss;

	@Before
	public void clearNewsStatics() {
		// ManageRssDialogFragment keeps its fragment in a static, so it is reset before each test.
		ManageRssDialogFragment.setFragment(null);
	}

	private void openNews() {
		Intent intent = new Intent(app, ContentActivity.class).putExtra("titleId", 0);
		activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		rss = (FragmentRss) activity.getListFragment();
	}

	private int count() {
		return rss.getListAdapter().getCount();
	}

	private RssItem item(int i) {
		return (RssItem) rss.getListAdapter().getItem(i);
	}

	private void waitForFeed(final int items) throws Exception {
		// Checking the first title as well as the count tells a fresh first page apart from any
		// other list of the same size.
		waitUntil(items + " news", () -> count() == items && item(0).getTitle().equals("Inter win the derby (1)"));
	}

	@Test
	public void showsFeedAndOpensTappedArticle() throws Exception {
		openNews();
		waitForFeed(10);
		ListView list = rss.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Inter win the derby (1)", ((TextView) row.findViewById(R.id.list_rss_title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.list_rss_info)).getText().toString().startsWith("Inter Daily - "));

		// Tapping row 2 opens the third article, whose title ends in (3) and whose link carries
		// n=3.
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitUntil("article", () -> activity.findViewById(R.id.browser_title) != null);
		assertEquals("The coach talks about the injuries (3)", text(R.id.browser_title));
		assertEquals("http://www.feeds.example/pages/article.html?lang=eng&n=3", text(R.id.browser_link));
	}

	@Test
	public void scrollingAppendsNextPagesInOrderAndRefreshReloadsFirst() throws Exception {
		openNews();
		waitForFeed(10);
		scrollToEndUntil(20);
		scrollToEndUntil(30);
		for (int i = 0; i < 30; i++) {
			// Pages must append in order: item i ends in (i + 1), so item 19 ends in (20).
			assertTrue(item(i).getTitle(), item(i).getTitle().endsWith("(" + (i + 1) + ")"));
		}

		// Refresh must bring the list back to a single first page of 10.
		rss.getListView().setSelection(0);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForFeed(10);
	}

	/** Scrolls to the last row again on every turn, since more loads at most once every 4 s. */
	private void scrollToEndUntil(final int items) throws Exception {
		waitUntil(items + " news", () -> {
			rss.getListView().setSelection(count() - 1);
			return count() == items;
		});
	}

	@Test
	public void switchedOffSourceLeavesListAndComesBack() throws Exception {
		openNews();
		waitForFeed(10);
		CheckBox box = sourceBox("Inter Daily");
		assertTrue(box.isChecked());
		box.performClick();
		saveAndRefresh();
		// Without Inter Daily 7 items remain, and the first is the former second item, (2).
		waitUntil("no Inter Daily", () -> count() == 7);
		for (int i = 0; i < count(); i++) {
			assertFalse(item(i).getSite().equals("Inter Daily"));
		}
		assertEquals("Training report before the weekend (2)", item(0).getTitle());

		// sourceBox reopens the dialog, so the box now shows the saved, unchecked state.
		box = sourceBox("Inter Daily");
		assertFalse(box.isChecked());
		box.performClick();
		saveAndRefresh();
		waitForFeed(10);
	}

	@Test
	public void storedNewsShownNewestFirstWhenFeedFails() throws Exception {
		// With the language "por" this test expects the feed request to fail, leaving only the
		// stored rows.
		prefs().edit().putString("LANGUAGE", "por").commit();
		// Dates are epoch ms: 1,300,000,000,000 is later than 1,000,000,000,000, so "Newer" must
		// come first.
		store("Older stored news", 1000000000000L);
		store("Newer stored news", 1300000000000L);
		openNews();
		waitUntil("stored news", () -> count() == 2);
		// The refresh item turns visible once the failed request is over, so the count is checked
		// again after that.
		waitUntil("failed request", () -> rss.mOptionsMenu.findItem(R.id.menu_refresh).isVisible());
		assertEquals(2, count());
		assertEquals("Newer stored news", item(0).getTitle());
		assertEquals("Older stored news", item(1).getTitle());
	}

	private void store(String title, long date) {
		RssItem stored = new RssItem(title, "Stored text", new Date(date), "http://www.feeds.example/pages/article.html", "Stored Site", null);
		app.getContentResolver().insert(DataProvider.URI_RSS, DataProvider.addRss(stored));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private CheckBox sourceBox(String site) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_manage_rss);
		runPendingWork(app);
		// Returns the checkbox row labelled with the site, as the sources adapter builds it; a
		// missing site fails the test.
		ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_source_rss);
		for (int i = 0; i < sources.getAdapter().getCount(); i++) {
			CheckBox box = (CheckBox) sources.getAdapter().getView(i, null, sources);
			if (box.getText().toString().equals(site)) {
				return box;
			}
		}
		throw new AssertionError("no source " + site);
	}

	private void saveAndRefresh() throws Exception {
		// Saving must close the dialog before refresh loads the feed with the new set of sources.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_save).performClick();
		runPendingWork(app);
		assertFalse(dialog.isShowing());
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
	}
}
