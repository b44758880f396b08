package com.raldebex.inter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.raldebex.inter.backend.Backend;
import com.raldebex.inter.constants.Constants;
import com.raldebex.inter.service.UpdateCommunity;
import com.raldebex.inter.service.UpdateMatch;
import com.raldebex.inter.service.UpdatePollComments;
import com.raldebex.inter.service.UpdatePolls;
import com.raldebex.inter.service.UpdateRss;
import com.raldebex.inter.service.UpdateTable;
import com.raldebex.inter.service.UpdateTwitter;
import com.raldebex.inter.service.UpdateVideo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

/**
 * Base of the tests: the backend stand-in at its seed, the app's static state cleared, and a
 * returning user (language "eng", effect "min") unless a test says otherwise.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected Backend backend;
	/** Runs the app's AsyncTasks only between main looper turns, as their lists are shared with the views. */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void setUpApp() throws Exception {
		// Reset before every test, so each test starts from the seed whatever the previous one
		// changed.
		backend = Backend.start();
		backend.reset();
		app = RuntimeEnvironment.getApplication();
		// Background work of the app's AsyncTasks now runs only when waitUntil calls
		// background.runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Static fields outlive a test in the same process, so each one the app keeps is reset
		// here.
		Constants.CURRENT_THEME = -1;
		Constants.LANGUAGE = "";
		Constants.EFFECT = "";
		UpdateRss.init();
		UpdateRss.lastUpdate = null;
		UpdateRss.fromWidget = false;
		UpdateRss.currentPosition = 0;
		UpdatePolls.listPoll = null;
		UpdatePolls.lastUpdate = null;
		UpdatePollComments.commentsByPollId.clear();
		UpdatePollComments.lastUpdate = null;
		UpdateCommunity.listCommunity = null;
		UpdateCommunity.lastUpdate = null;
		UpdateTable.listTable = null;
		UpdateTable.lastUpdate = null;
		UpdateMatch.lastUpdate = null;
		UpdateMatch.currentMatch = null;
		UpdateTwitter.listTweets = null;
		UpdateTwitter.lastUpdate = null;
		UpdateVideo.lastUpdate = null;
		UpdateVideo.currentVideo = null;
		prefs().edit().putString("LANGUAGE", "eng").putString("EFFECT", "min")
				.putLong("last_interstitial", System.currentTimeMillis()).commit();
	}

	/** The app's own settings file. */
	protected SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("InterNewsPrefsFile", 0);
	}

	/** Runs what is due on the main looper, then the services the app has started. */
	static void runPendingWork(Application application) throws Exception {
		// Idled first so services started by queued main-thread work are found.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			// Each started intent is taken once and gets a fresh service instance.
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
			// The service may post work or start other services, which the next pass of the loop
			// picks up.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the next activity that the given one starts (some start from other threads). */
	protected Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil("a started activity", new Callable<Boolean>() {
			public Boolean call() {
				// The array carries the intent out of the anonymous class. Each call takes the
				// next started activity off the queue.
				return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		return started[0];
	}

	/** Lets the app's background work and the main looper run until the condition holds. */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// 15 seconds for the whole wait.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Background work runs before the looper, so onPostExecute and what it starts are
			// handled in the same pass.
			background.runAll();
			runPendingWork(app);
			if (condition.call()) {
				return;
			}
			// Gives threads the app started itself time to make progress.
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
