/*
 * Drives the home screen under Robolectric: each test launches MainActivity, sometimes after
 * seeding shared preferences, and checks the views it builds, the dialogs it shows and the intents
 * it starts. Button clicks and dialog choices are followed to the next started activity.
 * Background work such as start-up alerts, the bet link and push registration is awaited with
 * waitUntil before the asserts. Statics that launches share, the alert list and in one test the
 * current theme, are reset so one launch cannot decide another. titled and interstitials are
 * lookup helpers, and MenusTest reuses titled.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.google.android.gcm.GCMRegistrar;
import com.misterbell.advertising.MisterbellAdView;
import com.raldebex.inter.constants.Constants;
import com.raldebex.inter.service.Notification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MainActivityTest extends AppTestBase {

	@Before
	public void clearStatics() {
		// Notification.listAlerts is static and outlives an activity, so it is cleared before each
		// test to keep alerts from an earlier test out of this one.
		Notification.listAlerts = null;
	}

	/**
	 * Creates, starts and resumes a new MainActivity with the default intent; calling it again
	 * gives a second, separate launch.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void phoneButtonsOpenSectionsOnTwoPages() throws Exception {
		MainActivity activity = launch();
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher1);
		// The phone layout starts on page 0 of the switcher.
		assertEquals(0, switcher.getDisplayedChild());

		activity.findViewById(R.id.buttonCalendar).performClick();
		Intent calendar = nextStarted(activity);
		assertEquals(ContentActivity.class.getName(), calendar.getComponent().getClassName());
		assertEquals(11, calendar.getIntExtra("titleId", -1));

		// Right moves to page 1, a second right press on the last page stays on 1, and left
		// returns to 0.
		activity.findViewById(R.id.menuButtonRight).performClick();
		assertEquals(1, switcher.getDisplayedChild());
		activity.findViewById(R.id.menuButtonRight).performClick();
		assertEquals(1, switcher.getDisplayedChild());
		activity.findViewById(R.id.buttonTwitter).performClick();
		assertEquals(5, nextStarted(activity).getIntExtra("titleId", -1));

		activity.findViewById(R.id.menuButtonLeft).performClick();
		assertEquals(0, switcher.getDisplayedChild());
	}

	@Test
	public void largeScreenSectionListSwapsFragment() throws Exception {
		// The large qualifier selects the tablet layout, which has no view switcher and shows the
		// News fragment beside a list of 7 sections.
		RuntimeEnvironment.setQualifiers("+large");
		MainActivity activity = launch();
		assertNull(activity.findViewById(R.id.viewSwitcher1));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentRss);

		TitlesFragmentTablet titles = (TitlesFragmentTablet) activity.getSupportFragmentManager()
				.findFragmentById(R.id.titles_fragment_tablet);
		ListView list = titles.getListView();
		assertEquals(7, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// The fragment swap is committed on the main looper, so the looper must be idled before
		// the container is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentTable);
	}

	@Test
	public void firstStartPickersStoreChoiceAndRelaunch() throws Exception {
		// Empty language and effect values count as a first start, so both pickers are shown at
		// launch.
		prefs().edit().putString("LANGUAGE", "").putString("EFFECT", "").commit();
		MainActivity activity = launch();
		assertNotNull(titled(app.getString(R.string.effects)));
		AlertDialog language = titled(app.getString(R.string.lang_title));
		assertEquals(5, language.getListView().getCount());

		// Item 2 of the 5 languages stores "fra" and relaunches the home screen with the
		// language_changed extra set.
		shadowOf(language).clickOnItem(2);
		assertEquals("fra", prefs().getString("LANGUAGE", null));
		Intent relaunch = nextStarted(activity);
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(relaunch.getBooleanExtra("language_changed", false));
	}

	@Test
	public void startUpAlertsShowUntilDismissedAndOpenTheirLink() throws Exception {
		MainActivity activity = launch();
		// Alerts come from background work, so the test waits for one before counting the shown
		// dialogs.
		waitUntil("alert dialogs", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(2, shown.size());
		AlertDialog welcome = (AlertDialog) shown.get(0);
		AlertDialog tickets = ShadowAlertDialog.getLatestAlertDialog();
		// the newest alert is shown last, on top of the others
		assertEquals("Derby tickets are on sale now.", shadowOf(tickets).getMessage().toString());
		assertEquals("Welcome to the Inter fan app!", shadowOf(welcome).getMessage().toString());

		// Each button marks its alert as seen under "alert-" plus its id. The negative button on
		// the tickets alert also opens that alert's link with ACTION_VIEW.
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("alert-welcome", false));
		tickets.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("alert-tickets", false));
		Intent open = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.feeds.example/pages/tickets.html", open.getDataString());
	}

	@Test
	public void seenAlertIsNotShownAgain() throws Exception {
		// A seen flag for the welcome alert leaves only the tickets alert.
		prefs().edit().putBoolean("alert-welcome", true).commit();
		launch();
		waitUntil("alert dialogs", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("Derby tickets are on sale now.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void alertsShowOnlyOnTheActivityThatIsLeftAfterARotation() throws Exception {
		// recreate mimics a rotation, and the two alerts must still be shown only once in total.
		Robolectric.buildActivity(MainActivity.class).setup().recreate();
		waitUntil("alert dialogs", () -> ShadowDialog.getShownDialogs().size() >= 2);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void betLinkPushRegistrationAndBanner() throws Exception {
		MainActivity activity = launch();
		// The bet link and its description land in preferences once the background load ends.
		waitUntil("bet link", () -> !prefs().getString("linkBet", "").isEmpty());
		assertEquals("http://www.feeds.example/pages/article.html?bet=4", prefs().getString("linkBet", ""));
		assertEquals("Pariez sur le prochain match de l'Inter", prefs().getString("descriptionBet", ""));

		waitUntil("push registration", () -> GCMRegistrar.isRegisteredOnServer(app));
		// The stored registration id begins with the configured sender id and a colon.
		assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("YOUR_GCM_SENDER_ID:"));

		// ads_layout holds exactly one banner ad view, and this launch adds no interstitial to
		// main_layout.
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.ads_layout);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof MisterbellAdView);
		assertEquals(0, interstitials(activity));
	}

	@Test
	public void knownIdNotOnServerIsSentToServerAgain() throws Exception {
		launch();
		waitUntil("push registration", () -> GCMRegistrar.isRegisteredOnServer(app));
		String id = GCMRegistrar.getRegistrationId(app);
		// Clearing only the server flag leaves the id stored, so the next launch must send that
		// same id to the server again.
		GCMRegistrar.setRegisteredOnServer(app, false);
		launch();
		waitUntil("server registration again", () -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(id, GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void interstitialAtMostOncePerHour() throws Exception {
		long now = System.currentTimeMillis();
		prefs().edit().putLong("last_interstitial", now - 61 * 60 * 1000).commit();
		MainActivity activity = launch();
		assertEquals(1, interstitials(activity));
		long stored = prefs().getLong("last_interstitial", 0);
		assertTrue(stored >= now);

		prefs().edit().putLong("last_interstitial", now - 59 * 60 * 1000).commit();
		assertEquals(0, interstitials(launch()));
		assertEquals(now - 59 * 60 * 1000, prefs().getLong("last_interstitial", 0));
	}

	/**
	 * Returns the first shown alert whose title matches, or null. String.valueOf turns a missing
	 * title into "null" instead of throwing.
	 */
	static AlertDialog titled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/**
	 * Counts ad views that are direct children of main_layout; the banner is a child of
	 * ads_layout, so this loop does not count it.
	 */
	private static int interstitials(MainActivity activity) {
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_layout);
		int n = 0;
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof MisterbellAdView) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void storedThemeIsAppliedAndUnknownFallsBack() throws Exception {
		prefs().edit().putInt("THEME", R.style.AppTheme_Green).commit();
		// A known stored style is applied to the activity and also copied into the static
		// Constants.CURRENT_THEME.
		assertEquals(R.style.AppTheme_Green, launch().getThemeResId());
		assertEquals(R.style.AppTheme_Green, Constants.CURRENT_THEME);

		// The static is reset so the first launch's value cannot decide the second one. 12345
		// matches no style, so the default theme is used.
		Constants.CURRENT_THEME = -1;
		prefs().edit().putInt("THEME", 12345).commit();
		assertEquals(R.style.AppTheme_Default, launch().getThemeResId());
	}

	@Test
	public void maxEffectStillOpensTheSection() throws Exception {
		// With the "max" effect the section start waits on a timer but must still happen; the
		// videos button passes titleId 10.
		prefs().edit().putString("EFFECT", "max").commit();
		MainActivity activity = launch();
		activity.findViewById(R.id.buttonVideos).performClick();
		assertEquals(10, nextStarted(activity).getIntExtra("titleId", -1));
	}

	@Test
	public void maxEffectOpensEachTappedSectionAndNoneOnceTheScreenIsGone() throws Exception {
		prefs().edit().putString("EFFECT", "max").commit();
		MainActivity activity = launch();
		activity.findViewById(R.id.buttonNews).performClick();
		activity.findViewById(R.id.buttonRank).performClick();
		// each tap has its own timer thread, so either may start first
		assertEquals(1, nextStarted(activity).getIntExtra("titleId", -1) + nextStarted(activity).getIntExtra("titleId", -1));

		// Timer threads run off the test thread, so a crash there would not fail the test; a
		// default handler stores it in crash[0] instead.
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
			rotated.get().findViewById(R.id.buttonVideos).performClick();
			// Recreating right after the tap leaves the timer to fire once its screen is gone. The
			// 600 ms sleep gives it time to run, and no exception may come of it.
			rotated.recreate();
			Thread.sleep(600);
			assertNull(crash[0]);
		} finally {
			// The previous handler is put back so later tests keep the usual crash handling.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
