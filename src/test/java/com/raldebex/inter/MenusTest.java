/*
 * Exercises the home screen's options menu and the push messages the app registers for. Menu items
 * are clicked through the Robolectric shadow, and dialog fragments are found under the "dialog"
 * tag after idling the main looper. Pickers write preferences and restart MainActivity, and the
 * test launches that started intent to follow the relaunch. push sends a C2DM receive broadcast to
 * the app and waits for the notification it posts, whose content intent is then checked or
 * launched.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.raldebex.inter.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenusTest extends AppTestBase {

	/**
	 * A null intent gives the default launch; tests pass a started intent back in to follow a
	 * relaunch.
	 */
	private MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Idling the main looper lets the shown DialogFragment be committed before it is looked up by
	 * its tag.
	 */
	private DialogFragment menuDialog(MainActivity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * Expects the notification box to start in the opposite state, so calls must alternate between
	 * off and on. Saving must remove the dialog.
	 */
	private void saveSettings(MainActivity activity, boolean notifications) {
		DialogFragment settings = menuDialog(activity, R.id.menu_settings);
		CheckBox box = (CheckBox) settings.getView().findViewById(R.id.cbx_rss_notification);
		assertEquals(!notifications, box.isChecked());
		box.setChecked(notifications);
		settings.getView().findViewById(R.id.btn_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isAdded());
	}

	@Test
	public void settingsTurnPushOffAndOnAgain() throws Exception {
		MainActivity activity = launch(null);
		waitUntil("push registration", () -> GCMRegistrar.isRegisteredOnServer(app));
		String first = GCMRegistrar.getRegistrationId(app);

		saveSettings(activity, false);
		waitUntil("push unregistration", () -> !GCMRegistrar.isRegisteredOnServer(app));
		// Switching off unregisters: the stored id becomes empty and notif is false.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertFalse(prefs().getBoolean("notif", true));

		saveSettings(activity, true);
		waitUntil("push registration again", () -> GCMRegistrar.isRegisteredOnServer(app));
		assertNotEquals("", GCMRegistrar.getRegistrationId(app));
		// Registering again yields a new id that differs from the first one.
		assertNotEquals(first, GCMRegistrar.getRegistrationId(app));
		assertTrue(prefs().getBoolean("notif", false));
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		DialogFragment about = menuDialog(launch(null), R.id.menu_about);
		// The about view's first child holds the app name, a line break and the version line
		// formatted with "1.0".
		assertEquals("Inter News\n" + app.getString(R.string.about_version, "1.0"),
				((TextView) ((ViewGroup) about.getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void themeMenuStoresChoiceAndRelaunchesWithIt() throws Exception {
		MainActivity activity = launch(null);
		shadowOf(activity).clickMenuItem(R.id.menu_toggleTheme);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The theme picker lists 8 styles. Item 6, RedBlue, is stored, copied into the static and
		// applied when the relaunch intent is launched.
		assertEquals(8, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(6);
		assertEquals(R.style.AppTheme_RedBlue, prefs().getInt("THEME", 0));
		assertEquals(R.style.AppTheme_RedBlue, Constants.CURRENT_THEME);
		Intent relaunch = nextStarted(activity);
		assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
		assertEquals(R.style.AppTheme_RedBlue, launch(relaunch).getThemeResId());
	}

	@Test
	public void languageMenuAsksForTheLanguageAgain() throws Exception {
		MainActivity activity = launch(null);
		shadowOf(activity).clickMenuItem(R.id.menu_language);
		// The language menu clears the stored language to an empty string, so the relaunched
		// screen asks for it again.
		assertEquals("", prefs().getString("LANGUAGE", null));
		launch(nextStarted(activity));
		assertNotNull(MainActivityTest.titled(app.getString(R.string.lang_title)));
	}

	@Test
	public void effectMenuAsksForTheEffectAgain() throws Exception {
		MainActivity activity = launch(null);
		shadowOf(activity).clickMenuItem(R.id.menu_effect);
		assertEquals("", prefs().getString("EFFECT", null));
		MainActivity next = launch(nextStarted(activity));
		AlertDialog picker = MainActivityTest.titled(app.getString(R.string.effects));
		// Item 1 of the effect picker stores "max" and restarts the home screen.
		shadowOf(picker).clickOnItem(1);
		assertEquals("max", prefs().getString("EFFECT", null));
		assertEquals(MainActivity.class.getName(), nextStarted(next).getComponent().getClassName());
	}

	/**
	 * Builds a C2DM receive broadcast for the app's own package, adding the link extra only when
	 * one is given. It then waits for the notification with the given id and no tag.
	 */
	private Notification push(int id, String message, String action, String link) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(app.getPackageName());
		intent.addCategory(app.getPackageName());
		intent.putExtra("message", message);
		intent.putExtra("action", action);
		if (link != null) {
			intent.putExtra("link", link);
		}
		app.sendBroadcast(intent);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("notification " + id, () -> shadowOf(nm).getNotification(null, id) != null);
		return shadowOf(nm).getNotification(null, id);
	}

	@Test
	public void pushOpenNotificationOpensTheApp() throws Exception {
		// An "open" message is posted under id 72163 and opens MainActivity.
		Notification n = push(72163, "Match day!", "open", null);
		assertEquals("Match day!", n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void pushLinkNotificationOpensTheLinkInTheBrowser() throws Exception {
		String link = "http://www.feeds.example/pages/article.html";
		// A "link" message is posted under id 72164 and opens BrowserActivity with the link. Its
		// WebView, the first child of the content view, loads that link.
		Notification n = push(72164, "Read this", "link", link);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(link, open.getStringExtra("link"));

		ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, open).setup();
		WebView web = (WebView) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pushOpenReplacesTheEarlierOpenButNotTheLink() throws Exception {
		push(72164, "Read this", "link", "http://www.feeds.example/pages/article.html");
		push(72163, "First", "open", null);
		push(72163, "Second", "open", null);
		// push for "Second" returns as soon as id 72163 exists, which "First" already satisfies,
		// so the new text is awaited here. Both open messages share one id, so only 2
		// notifications remain.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("second message", () -> "Second".equals(shadowOf(nm).getNotification(null, 72163)
				.extras.getString(Notification.EXTRA_TEXT)));
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}
}
