/*
 * Tests the tweets screen (ContentActivity with titleId 5, holding FragmentTwitter): the first
 * sync shows 20 tweets, reaching the end loads 5 more, a click opens the first link in the tweet
 * text, and stored tweets come back once the static UpdateTwitter.listTweets cache is cleared.
 * Each open builds a new activity and keeps it in the activity field so the refresh menu item can
 * be clicked on it.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Tweet;
import com.raldebex.inter.service.UpdateTwitter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

public class TwitterTest extends AppTestBase {

	/**
	 * The newest synced tweet; the second test uses it to tell synced content from stored content.
	 */
	private static final String MATCHDAY = "Matchday squad announced for Genoa away http://www.football-news.example/news/5125";

	private ContentActivity activity;

	private ListView openTweets() {
		Intent intent = new Intent(app, ContentActivity.class).putExtra("titleId", 5);
		activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		FragmentTwitter fragment = (FragmentTwitter) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		return fragment.getListView();
	}

	private String textAt(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.list_tweet_description)).getText().toString();
	}

	/**
	 * Selecting the last row, then measuring and laying the list out at 480x800, puts that row on
	 * screen, which the paging wait below depends on.
	 */
	private void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void tweetsSyncPageOnScrollAndOpenTheLink() throws Exception {
		ListView list = openTweets();
		waitUntil("first page of tweets", () -> list.getAdapter().getCount() == 20);
		assertEquals(MATCHDAY, textAt(list, 0));

		scrollToEnd(list);
		waitUntil("the next tweets", () -> list.getAdapter().getCount() == 25);
		assertEquals("Charity visit to the children hospital http://www.football-news.example/news/5105",
				textAt(list, 20));
		assertEquals("History: 30 years ago today http://www.football-news.example/news/5101", textAt(list, 24));

		// The link is started from the application context, so it is read from the app's shadow,
		// not the activity's.
		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.football-news.example/news/5124", view.getDataString());
	}

	private void store(String text, long date) {
		app.getContentResolver().insert(DataProvider.URI_TWITTER,
				DataProvider.addTweet(new Tweet("Inter News", text, new Date(date))));
	}

	@Test
	public void storedTweetsShowAgainOnlyFirstLinkOpensAndRefreshSyncs() throws Exception {
		ListView first = openTweets();
		waitUntil("tweets stored", () -> first.getAdapter().getCount() == 20);
		// Two tweets dated after the synced ones; the second holds two links, to check which one
		// opens.
		store("Forza Inter!", System.currentTimeMillis());
		store("Two links http://one.example/a and http://two.example/b", System.currentTimeMillis() - 60000);

		// with the cache cleared, the next open reads the stored tweets, the newest first
		UpdateTwitter.listTweets = null;
		ListView list = openTweets();
		waitUntil("tweets from the database", () -> list.getAdapter().getCount() == 20);
		// Newest first with the page still 20 rows: the two stored tweets take positions 0 and 1
		// and push MATCHDAY to 2.
		assertEquals("Forza Inter!", textAt(list, 0));
		assertEquals(MATCHDAY, textAt(list, 2));

		// A tweet with no link starts nothing; the two-link tweet opens only its first URL.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		assertEquals("http://one.example/a", shadowOf(app).getNextStartedActivity().getDataString());

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// MATCHDAY back at the top, although the stored tweets are newer, shows refresh replaces
		// the list with the synced tweets.
		waitUntil("the synced tweets", () -> MATCHDAY.equals(textAt(list, 0)));
	}
}
