/*
 * Robolectric tests of ContentActivity's league table (titleId 1) and calendar (titleId 11),
 * checking the rows the list adapters build, what reaches the content provider, and when a server
 * sync runs. Each test launches the activity, polls with waitUntil until background work fills the
 * list or the store, then reads rows straight from the adapter. UpdateMatch and UpdateTable keep
 * static state (match lists, lastUpdate) across activities, so the tests set lastUpdate to decide
 * whether a sync is due.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.raldebex.inter.constants.Constants;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Club;
import com.raldebex.inter.models.Match;
import com.raldebex.inter.service.UpdateMatch;
import com.raldebex.inter.service.UpdateTable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.List;

public class TableCalendarTest extends AppTestBase {

	@Before
	public void clearMatches() throws Exception {
		// the results and fixtures lists are static: reading the still empty match table clears them
		UpdateMatch.getListResults(app);
	}

	/**
	 * setup() takes the activity through create, start and resume; the titleId extra picks the
	 * screen, 1 for the table and 11 for the calendar here.
	 */
	private ContentActivity launch(int titleId) {
		Intent intent = new Intent(app, ContentActivity.class).putExtra("titleId", titleId);
		return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
	}

	/**
	 * Asks the activity for its current list fragment on each call, so after a tab switch or a row
	 * click it returns the new fragment's list, not a stale one.
	 */
	private ListView list(ContentActivity activity) {
		return activity.getListFragment().getListView();
	}

	/** The row the list shows at this adapter position. */
	private View row(ListView lv, int position) {
		// Building the row from the adapter lets the test read it even if the ListView was never
		// laid out; positions include the header row where the adapter has one.
		return lv.getAdapter().getView(position, null, lv);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int image(View row, int id) {
		// Gives the drawable resource id the ImageView's bitmap was decoded from; anything but a
		// BitmapDrawable in the view throws ClassCastException.
		return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private int stored(Uri uri) {
		// try-with-resources closes each cursor, so polling this inside waitUntil leaves none
		// open.
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	private void storeClub(int id, String name, int rank) {
		// Only id, name and rank vary; the other statistics are fixed, so every stored club has
		// the same goal difference.
		app.getContentResolver().insert(DataProvider.URI_RANK, DataProvider.addRank(new Club(id, name, rank, 30, 19, 9, 3, 7, 30, 20, 10)));
	}

	@Test
	public void tableSyncsFromServerHighlightsClubAndRefreshes() throws Exception {
		ContentActivity activity = launch(1);
		// the list's adapter counts the header row too
		waitUntil("the table from the server", () -> list(activity).getAdapter().getCount() == 21);
		ListView lv = list(activity);
		// Position 0 is the header, so position 1 is rank 1 and position 5 is rank 5.
		View juventus = row(lv, 1);
		View inter = row(lv, 5);
		assertEquals("1. Juventus", text(juventus, R.id.item_name));
		assertEquals("5. Internazionale", text(inter, R.id.item_name));
		assertEquals("+14", text(inter, R.id.item_diff));
		assertEquals(Constants.CLUB_COLOR, ((TextView) inter.findViewById(R.id.item_name)).getCurrentTextColor());
		assertEquals(Constants.CLUB_COLOR, ((TextView) inter.findViewById(R.id.item_pts)).getCurrentTextColor());
		// Juventus keeping a different colour shows CLUB_COLOR marks only the club's own row.
		assertNotEquals(Constants.CLUB_COLOR, ((TextView) juventus.findViewById(R.id.item_name)).getCurrentTextColor());
		// A full list does not prove the rows are in the provider yet, so the store is waited for
		// on its own.
		waitUntil("the table stored", () -> stored(DataProvider.URI_RANK) == 20);

		// refresh fetches the table again, even though the last sync is recent
		app.getContentResolver().delete(DataProvider.URI_RANK, null, null);
		// With the stored rows deleted first, a count of 20 can only come from a new fetch.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil("the table stored again", () -> stored(DataProvider.URI_RANK) == 20);
	}

	@Test
	public void tableShowsStoredRowsFirstAndSyncsOnlyAfterFifteenMinutes() throws Exception {
		// Inserted with rank 2 before rank 1, so Juventus at position 1 shows the list is ordered
		// by rank, not by insertion.
		storeClub(65, "Internazionale", 2);
		storeClub(34, "Juventus", 1);
		// 14 minutes since the last sync is inside the window, so nothing is fetched and the list
		// holds two clubs plus the header: 3 rows.
		UpdateTable.lastUpdate = new Date(System.currentTimeMillis() - 14 * 60 * 1000);
		ContentActivity activity = launch(1);
		runPendingWork(app);
		ListView lv = list(activity);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("1. Juventus", text(row(lv, 1), R.id.item_name));
		assertEquals(Constants.CLUB_COLOR, ((TextView) row(lv, 2).findViewById(R.id.item_name)).getCurrentTextColor());

		// 16 minutes is past the window, so a fresh launch syncs and the list reaches 21 rows.
		UpdateTable.lastUpdate = new Date(System.currentTimeMillis() - 16 * 60 * 1000);
		ContentActivity again = launch(1);
		waitUntil("the table from the server", () -> list(again).getAdapter().getCount() == 21);
	}

	@Test
	public void calendarShowsResultsOpensDetailsAndSwitchesTabs() throws Exception {
		ContentActivity activity = launch(11);
		// Checking the fragment type as well keeps the wait from passing on some other list that
		// happens to hold four rows.
		waitUntil("the results", () -> activity.getListFragment() instanceof FragmentResults && list(activity).getCount() == 4);
		// the sync stores the incidents last
		waitUntil("the incidents stored", () -> stored(DataProvider.URI_INCIDENT) == 15);
		View latest = row(list(activity), 0);
		assertEquals("Internazionale", text(latest, R.id.item_clubHome));
		assertEquals("Udinese", text(latest, R.id.item_clubAway));
		assertEquals("0 - 1", text(latest, R.id.item_score));
		assertEquals(R.drawable.timcup, image(latest, R.id.res_competition));

		// A click on a result swaps in FragmentMatchDetails; list() then returns that match's
		// incidents, two here.
		list(activity).performItemClick(latest, 0, 0);
		waitUntil("the match details", () -> activity.getListFragment() instanceof FragmentMatchDetails);
		View details = activity.getListFragment().getView();
		assertEquals("0 - 1", text(details, R.id.match_details_score));
		assertEquals("Udinese", text(details, R.id.match_details_away));
		ListView incidents = list(activity);
		assertEquals(2, incidents.getCount());
		assertEquals("B. Riva", text(row(incidents, 0), R.id.player));
		assertEquals("52'", text(row(incidents, 0), R.id.minute));
		assertEquals(R.drawable.but, image(row(incidents, 0), R.id.img_details));
		activity.onBackPressed();
		waitUntil("the results again", () -> activity.getListFragment() instanceof FragmentResults);

		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		waitUntil("the fixtures", () -> activity.getListFragment() instanceof FragmentFixtures);
		assertEquals(4, list(activity).getCount());
		assertEquals("Genoa", text(row(list(activity), 0), R.id.item_calendar_clubHome));
		// Going back to tab 0 rebuilds the results list with the same four matches.
		bar.selectTab(bar.getTabAt(0));
		waitUntil("the results tab again", () -> activity.getListFragment() instanceof FragmentResults);
		assertEquals(4, list(activity).getCount());
	}

	@Test
	public void resultsAndFixturesSplitByScoreAndOrderedFromServerAndFromStore() throws Exception {
		// The list object from before the launch is kept, so the wait can tell a newly published
		// list from the old one.
		List<Match> before = UpdateMatch.getResults();
		for (int pass = 0; pass < 2; pass++) {
			// the first pass shows the synced matches, the second the stored ones (no sync is due)
			List<Match> shown = before;
			ContentActivity activity = launch(11);
			// The != check needs a new list object, not just four rows; shown is a fresh copy of
			// before because the lambda can capture only effectively final variables.
			waitUntil("new results", () -> UpdateMatch.getResults() != shown && list(activity).getCount() == 4);
			// latest result first, soonest fixture first; a 0 score makes a result
			String[] results = { "Udinese", "Chievo", "Internazionale", "Milan" };
			for (int i = 0; i < 4; i++) {
				assertEquals(results[i], text(row(list(activity), i), R.id.item_clubAway));
			}
			activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
			waitUntil("the fixtures", () -> activity.getListFragment() instanceof FragmentFixtures);
			String[] home = { "Genoa", "Internazionale", "Juventus", "Internazionale" };
			String[] away = { "Internazionale", "Catania", "Internazionale", "Sassuolo" };
			for (int i = 0; i < 4; i++) {
				assertEquals(home[i], text(row(list(activity), i), R.id.item_calendar_clubHome));
				assertEquals(away[i], text(row(list(activity), i), R.id.item_calendar_clubAway));
			}
			waitUntil("the matches stored", () -> stored(DataProvider.URI_INCIDENT) == 15);
			before = UpdateMatch.getResults();
			// With lastUpdate set to now no sync is due, so the second pass must build the same
			// order from the stored matches alone.
			UpdateMatch.lastUpdate = new Date();
		}
	}

	@Test
	public void fixturesShowTvLogosAndBetButtonOnlyInFrenchOnFirstRows() throws Exception {
		// French plus a stored linkBet turns the bet button on; the link is what its click opens.
		prefs().edit().putString("LANGUAGE", "fra").putString("linkBet", "http://bet.example/odds").commit();
		ContentActivity activity = launch(11);
		waitUntil("the results", () -> activity.getListFragment() instanceof FragmentResults && list(activity).getCount() == 4);
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
		waitUntil("the fixtures", () -> activity.getListFragment() instanceof FragmentFixtures);
		ListView lv = list(activity);
		View first = row(lv, 0);
		assertEquals(R.drawable.canalplus_sport, image(first, R.id.item_calendar_img_tv));
		assertEquals(R.drawable.seriea, image(first, R.id.cal_competition));
		assertEquals(R.drawable.blank, image(row(lv, 3), R.id.item_calendar_img_tv));
		// Only the first rows get the button: row 2 shows it, row 3 does not.
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.bet).getVisibility());
		assertEquals(View.GONE, row(lv, 3).findViewById(R.id.bet).getVisibility());
		first.findViewById(R.id.bet).performClick();
		Intent bet = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, bet.getAction());
		assertEquals("http://bet.example/odds", bet.getDataString());

		prefs().edit().putString("LANGUAGE", "eng").commit();
		// The row is built anew after the preference changes, with no relaunch, so the adapter
		// reads the language each time it builds a row.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.bet).getVisibility());
	}
}
