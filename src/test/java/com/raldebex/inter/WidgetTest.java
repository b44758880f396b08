/*
 * Tests the news widget RssReaderWidget: adding it fetches news and shows the first item,
 * broadcasts of its NEXT, PREV, READ and RELOAD actions move, open or refetch, and the text is
 * read by inflating its static RemoteViews. Its state sits in statics (cursor, remoteViews,
 * widgetManager, context), so each test resets them and waits with showing() until background work
 * has updated the views. Titles carry their place across all active sources, e.g. "(2)"; with
 * Inter Daily off, items 1 and 5 drop out.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldebex.inter.parsers.NewsParser;
import com.raldebex.inter.service.UpdateRss;
import com.raldebex.inter.widget.RssReaderWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The news widget (RssReaderWidget) and its services. */
public class WidgetTest extends AppTestBase {

	@Before
	public void clearWidgetStatics() {
		// cursor is the index of the shown item, 0 for the first.
		RssReaderWidget.cursor = 0;
		RssReaderWidget.remoteViews = null;
		RssReaderWidget.widgetManager = null;
	}

	/**
	 * The first HTTPS fetch in a JVM loads jsoup and the TLS stack (about 1 s here, several on a
	 * loaded machine) inside NewsParser's 5 s total timeout; one fetch ahead keeps the widget's own
	 * fetches clear of it.
	 */
	@Before
	public void warmUpHttps() {
		try {
			NewsParser.getArticles(app, 1);
		} catch (Exception ignored) {
			// the widget's own fetch reports any real failure
		}
	}

	private String shown(int id) {
		// Inflates the current RemoteViews into a throwaway FrameLayout to get real views whose
		// text can be read; each call builds a new tree.
		android.view.View widget = RssReaderWidget.remoteViews.apply(app, new FrameLayout(app));
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private void showing(final String title) throws Exception {
		// remoteViews stays null until the widget's first update, hence the null check ahead of
		// the inflation.
		waitUntil("widget showing " + title, () -> RssReaderWidget.remoteViews != null && shown(R.id.rss_title).equals(title));
	}

	private void press(String action) throws Exception {
		// The explicit class sends the action only to the widget's receiver; runPendingWork runs
		// what it queued, but fetches can land later, so callers wait with showing().
		app.sendBroadcast(new Intent(action).setClass(app, RssReaderWidget.class));
		runPendingWork(app);
	}

	private void addWidget() throws Exception {
		// Creating the widget through the shadow manager sends it its first update, which fetches
		// the news.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(RssReaderWidget.class, R.layout.rss_reader_widget);
		showing("Inter win the derby (1)");
	}

	@Test
	public void updateShowsFirstNewsAndNextPrevMove() throws Exception {
		addWidget();
		assertTrue(shown(R.id.rss_info).startsWith("Inter Daily - "));
		assertEquals("Short summary of news item 1 from Inter Daily.", shown(R.id.rss_description));
		press(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
		showing("Training report before the weekend (2)");
		press(RssReaderWidget.PREV_ACTION_WIDGET_RECEIVER);
		showing("Inter win the derby (1)");
		press(RssReaderWidget.PREV_ACTION_WIDGET_RECEIVER);
		// PREV on the first item keeps it and leaves cursor at 0, with no wrap to the end.
		showing("Inter win the derby (1)");
		assertEquals(0, RssReaderWidget.cursor);
	}

	@Test
	public void readOpensShownArticleOnlyOnce() throws Exception {
		addWidget();
		press(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
		showing("Training report before the weekend (2)");
		press(RssReaderWidget.READ_ARTICLE_RECEIVER);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("titleId", -1));
		ContentActivity article = Robolectric.buildActivity(ContentActivity.class, started).setup().get();
		// Running the pending work lets the article load, so the browser title shows the item that
		// was on the widget.
		runPendingWork(app);
		assertEquals("Training report before the weekend (2)",
				((TextView) article.findViewById(R.id.browser_title)).getText().toString());

		Intent plain = new Intent(app, ContentActivity.class).putExtra("titleId", 0);
		ContentActivity news = Robolectric.buildActivity(ContentActivity.class, plain).setup().get();
		runPendingWork(app);
		// A plain launch with the same titleId shows the news list instead, so the read request is
		// used up by the first launch.
		assertNull(news.findViewById(R.id.browser_title));
		assertTrue(news.getListFragment() instanceof FragmentRss);
	}

	@Test
	public void nextStopsAtLastNewsWhichCanStillBeRead() throws Exception {
		addWidget();
		// Twelve presses over ten items: NEXT stops at (10) rather than wrapping.
		for (int i = 0; i < 12; i++) {
			press(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
		}
		showing("Youth team reaches the final (10)");
		press(RssReaderWidget.READ_ARTICLE_RECEIVER);
		assertEquals(ContentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		press(RssReaderWidget.PREV_ACTION_WIDGET_RECEIVER);
		showing("The coach talks about the injuries (9)");
	}

	@Test
	public void reloadInAFreshProcessShowsTheNews() throws Exception {
		addWidget();
		// a new process keeps the widget on the home screen but none of the app's static state
		ReflectionHelpers.setStaticField(RssReaderWidget.class, "context", null);
		RssReaderWidget.remoteViews = null;
		RssReaderWidget.widgetManager = null;
		UpdateRss.init();
		press(RssReaderWidget.RELOAD_RECEIVER);
		showing("Inter win the derby (1)");
	}

	@Test
	public void reloadStartsAgainWithActiveSourcesOnly() throws Exception {
		addWidget();
		press(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
		press(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
		showing("The coach talks about the injuries (3)");
		// A source's preference set to "0" switches it off; after RELOAD the list restarts at
		// cursor 0 with (2) and goes (3), (4), (6).
		prefs().edit().putString("Inter Daily", "0").commit();
		press(RssReaderWidget.RELOAD_RECEIVER);
		showing("Training report before the weekend (2)");
		assertEquals(0, RssReaderWidget.cursor);
		press(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
		showing("The coach talks about the injuries (3)");
		press(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
		showing("Youth team reaches the final (4)");
		press(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
		showing("Tickets for the next home match (6)");
	}
}
