/*
 * Checks the radio list that ContentActivity shows for titleId 4. A tap starts a stream in the
 * shared static FragmentRadio.mp with a notification under id 1, a second tap on the playing radio
 * stops it, and another radio takes over. The static radio list, player and notification manager
 * are reset before each test. Each stream link is registered with the shadow media player so it
 * can be prepared. radioList builds the screen, playingIcon reads a row's sound icon, and
 * optionsMenu rebuilds the home menu to check when the radios item appears.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.inter.models.Radio;
import com.raldebex.inter.service.RadioList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;

public class RadioTest extends AppTestBase {

	private NotificationManager notifications;

	@Before
	public void clearRadios() {
		RadioList.listRadio = null;
		FragmentRadio.mp = null;
		FragmentRadio.mNotificationManager = null;
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String link : app.getResources().getStringArray(R.array.radio_links)) {
			// Each link gets a 600,000 ms duration and no preparation delay; the shadow player
			// does not accept a data source that has no registered media info.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
	}

	private ListView radioList(Intent intent) throws Exception {
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		FragmentRadio fragment = (FragmentRadio) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// Pending work is run so the list rows exist before they are read.
		runPendingWork(app);
		return fragment.getListView();
	}

	/** Whether the row shows the sound icon the adapter gives to the playing radio. */
	private boolean playingIcon(ListView list, int row) {
		Drawable sound = ((ImageView) list.getChildAt(row).findViewById(R.id.image_sound)).getDrawable();
		// Compares pixels with a newly decoded sound_icon, so any drawable with the same bitmap
		// counts as the playing icon.
		return sound instanceof BitmapDrawable && ((BitmapDrawable) sound).getBitmap()
				.sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.sound_icon));
	}

	@Test
	public void tapPlaysWithNotificationAndTapAgainStops() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_radios);
		Intent radios = shadowOf(main).getNextStartedActivity();
		// The radios menu item opens the list with titleId 4.
		assertEquals(4, radios.getIntExtra("titleId", -1));

		ListView list = radioList(radios);
		assertEquals(3, list.getChildCount());
		assertEquals("Nerazzurri Radio 2",
				((TextView) list.getChildAt(1).findViewById(R.id.item_radio_name)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Playback starts in the background, and notification id 1 appearing shows that it has
		// started.
		waitUntil("the radio notification", () -> shadowOf(notifications).getNotification(1) != null);
		assertTrue(FragmentRadio.mp.isPlaying());
		assertTrue(playingIcon(list, 1));
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Nerazzurri Radio 2", shadowOf(notification).getContentText().toString());

		// the notification brings back the radio list, where a tap on the playing radio stops it
		Intent back = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("RADIO", back.getAction());
		ListView again = radioList(back);
		assertTrue(playingIcon(again, 1));
		// The player is kept because stopping ends it: it must reach END, and the notification
		// must be cancelled.
		MediaPlayer playing = FragmentRadio.mp;
		again.performItemClick(again.getChildAt(1), 1, 1);
		runPendingWork(app);
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		assertFalse(playingIcon(again, 1));
	}

	@Test
	public void anotherRadioReplacesThePlayingOne() throws Exception {
		RadioList.init(app);
		// RadioList.init refills the list that the @Before method cleared.
		ListView list = radioList(new Intent(app, ContentActivity.class).putExtra("titleId", 4));
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil("the first radio", () -> shadowOf(notifications).getNotification(1) != null);
		MediaPlayer first = FragmentRadio.mp;

		list.performItemClick(list.getChildAt(2), 2, 2);
		waitUntil("the third radio", () -> shadowOf(notifications).getNotification(1) != null
				&& "Nerazzurri Radio 3".equals(shadowOf(shadowOf(notifications).getNotification(1)).getContentText()));
		// Switching ends the first player, plays the third stream and reuses notification id 1, so
		// only one notification stays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(FragmentRadio.mp.isPlaying());
		assertEquals(DataSource.toDataSource("http://radio.example/stream3.mp3"), shadowOf(FragmentRadio.mp).getDataSource());
		assertEquals(1, shadowOf(notifications).size());
		assertFalse(playingIcon(list, 0));
		assertTrue(playingIcon(list, 2));
	}

	@Test
	public void radiosBelowTheVisibleRowsStopRestartAndGiveWay() throws Exception {
		// 30 radios cycling over the 3 registered links (i % 3) are more than the screen shows, so
		// row 29 needs scrolling.
		RadioList.listRadio = new ArrayList<>();
		String[] links = app.getResources().getStringArray(R.array.radio_links);
		for (int i = 0; i < 30; i++) {
			RadioList.listRadio.add(new Radio("Radio " + i, links[i % 3], null));
		}
		ListView list = radioList(new Intent(app, ContentActivity.class).putExtra("titleId", 4));
		assertTrue(list.getChildCount() < 29);
		list.setSelection(29);
		runPendingWork(app);
		// Child indexes count from the first visible row, so position 29 is child 29 minus
		// getFirstVisiblePosition.
		View last = list.getChildAt(29 - list.getFirstVisiblePosition());
		list.performItemClick(last, 29, 29);
		waitUntil("the last radio", () -> RadioList.listRadio.get(29).isEnEcoute());
		// A second tap stops the radio and clears the notification; a third tap starts it again.
		list.performItemClick(last, 29, 29);
		assertEquals(0, shadowOf(notifications).size());
		list.performItemClick(last, 29, 29);
		waitUntil("the last radio again", () -> RadioList.listRadio.get(29).isEnEcoute());
		assertTrue(FragmentRadio.mp.isPlaying());

		list.setSelection(0);
		runPendingWork(app);
		// Playing radio 0 takes over the notification and clears the listening flag of radio 29,
		// whose row is now off screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil("the first radio", () -> RadioList.listRadio.get(0).isEnEcoute());
		assertEquals("Radio 0", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
		assertFalse(RadioList.listRadio.get(29).isEnEcoute());
	}

	@Test
	public void unreachableStreamIsNotShownAsPlaying() throws Exception {
		RadioList.init(app);
		// stream2 is set to throw IOException, so radio 1 fails. Once loading ends it is neither
		// playing nor notified, and another radio still plays afterwards.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://radio.example/stream2.mp3"), new IOException("unreachable"));
		ListView list = radioList(new Intent(app, ContentActivity.class).putExtra("titleId", 4));
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitUntil("the failed radio", () -> !RadioList.listRadio.get(1).isLoading());
		assertFalse(RadioList.listRadio.get(1).isEnEcoute());
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(playingIcon(list, 1));

		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil("the first radio", () -> shadowOf(notifications).getNotification(1) != null);
		assertTrue(FragmentRadio.mp.isPlaying());
	}

	/** The home screen's options menu, built and prepared as the window builds it. */
	private Menu optionsMenu(MainActivity main) {
		// Creates and then prepares the menu as the window does, so visibility set during prepare
		// is included.
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	@Test
	public void radiosMenuOnlyWhenThereAreRadios() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(optionsMenu(main).findItem(R.id.menu_radios).isVisible());

		// An empty static list hides the item; a new menu is built so the change is read.
		RadioList.listRadio = new ArrayList<>();
		assertFalse(optionsMenu(main).findItem(R.id.menu_radios).isVisible());
	}
}
