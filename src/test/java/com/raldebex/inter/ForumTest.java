/*
 * Tests the poll, poll comment and community screens of ContentActivity against the test backend.
 * Each test opens a screen with open, then waits with rows until the adapter holds the expected
 * count. It reads what each row shows through shown, which builds every row from the adapter.
 * Posting needs a session, so most tests first call signIn, which goes through AccountsActivity
 * until the stored cookie changes. Seed data comes from the Update* service calls, and scrolling
 * to the last row must load the next page. Tests that wait on the app go through waitUntil, which
 * runs the queued AsyncTasks and the main looper in turns.
 */
package com.raldebex.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.inter.service.UpdateCommunity;
import com.raldebex.inter.service.UpdatePollComments;
import com.raldebex.inter.service.UpdatePolls;
import com.raldebex.inter.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Polls, poll comments, community board and the forum sign-in, against the backend stand-in. */
public class ForumTest extends AppTestBase {

	/**
	 * Title of the poll the backend lists first at its seed; it is checked again after a new
	 * comment moves another poll above it.
	 */
	private static final String POLL_1 = "Who should start up front on Sunday?";

	/**
	 * titleId picks the list ContentActivity shows: these tests use 6 for community, 7 for polls
	 * and 8 for the comments of pollId, which is null for the other two.
	 */
	private ContentActivity open(int titleId, String pollId) {
		Intent intent = new Intent(app, ContentActivity.class).putExtra("titleId", titleId).putExtra("pollId", pollId);
		return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
	}

	/** The list of the opened screen, once it holds the given number of rows and has laid them out. */
	private ListView rows(ContentActivity activity, int count) throws Exception {
		ListView lv = activity.getListFragment().getListView();
		// Child count above zero means the list has been laid out, which getChildAt in reportRow
		// needs; a matching adapter count alone does not ensure that.
		waitUntil(count + " rows", () -> lv.getAdapter().getCount() == count && lv.getChildCount() > 0);
		return lv;
	}

	/** The texts of one view of every row, as the adapter shows them. */
	private static List<String> shown(ListView lv, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position, so rows
			// scrolled off screen are read as well.
			View row = lv.getAdapter().getView(i, null, lv);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Signs the device's account in through AccountsActivity, as the app does. */
	private void signIn() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("fan@example.com", "com.google"));
		// The cookie from before the click is kept so the wait can tell the sign-in finished, even
		// when an older cookie was already stored.
		String before = Util.getCookie(app);
		ListView lv = Robolectric.buildActivity(AccountsActivity.class).setup().get().getListView();
		lv.performItemClick(null, 0, 0);
		waitUntil("signed in", () -> !Util.getCookie(app).equals(before));
	}

	/** Opens the compose dialog of the screen, types the text and sends it. */
	private Dialog compose(Activity activity, int editId, String text) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_compose);
		// Lets the menu handler show its dialog before getLatestDialog picks it up.
		runPendingWork(app);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(editId)).setText(text);
		dialog.findViewById(R.id.btn_save).performClick();
		return dialog;
	}

	private void waitForToast(int textId) throws Exception {
		waitUntil(app.getString(textId), () -> app.getString(textId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** AsyncTasks run one after another: once a task queued now is done, the app's earlier ones are too. */
	private void settle() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// Its onPostExecute runs on the main looper, which waitUntil idles only after
		// background.runAll has run this task.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done.set(true);
			}
		}.execute();
		waitUntil("the app's tasks", done::get);
	}

	/** Long-presses a row with the finger, confirms the report: no tap follows, the server's "ok" shows no error. */
	private void reportRow(ContentActivity activity, ListView lv, int position) throws Exception {
		View row = lv.getChildAt(position);
		float x = row.getWidth() / 2f;
		// Row top plus half its height gives a point in the list's own coordinates, the frame
		// dispatchTouchEvent expects.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling twice the long-press timeout with the finger still down lets the long click fire
		// before ACTION_UP arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		runPendingWork(app);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.abuse_message), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runPendingWork(app);
		settle();
		// No toast means no error was reported, and no started activity means neither the sign-in
		// screen nor a row tap followed.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ polls

	@Test
	public void pollsListNewestActivityFirstAndRefreshes() throws Exception {
		ContentActivity activity = open(7, null);
		ListView lv = rows(activity, 3);
		assertEquals("[" + POLL_1 + ", Best signing of the summer?, Will we win the league this year?]",
				shown(lv, R.id.list_poll_title).toString());
		// Plus counts of 12, 7, 20 show that the order does not follow the votes.
		assertEquals("[12, 7, 20]", shown(lv, R.id.lbl_poll_plus).toString());

		// a new comment on the oldest poll brings it to the top at the next refresh
		signIn();
		// An empty string is the success answer. Poll "3" is the last row here.
		assertEquals("", UpdatePollComments.addPollComment(app, "3", "We will, no doubt", "", null));
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// After the refresh the order is poll 3, 1, 2, with 1, 2 and 1 comments: poll 3 has the
		// comment just added, and polls 1 and 2 have the 2 and 1 comments their screens show in
		// later tests.
		waitUntil("refreshed list", () -> shown(lv, R.id.list_poll_nbcomments).toString().equals("[1, 2, 1]"));
		assertEquals("[Will we win the league this year?, " + POLL_1 + ", Best signing of the summer?]",
				shown(lv, R.id.list_poll_title).toString());
	}

	@Test
	public void pollsLoadMoreOnScrollingToTheEnd() throws Exception {
		signIn();
		// 19 added plus the 3 seeded make 22. The first page shows 20, and selecting row 19
		// reaches the end, which loads the other 2, ending with the oldest poll at index 21.
		for (int i = 1; i <= 19; i++) {
			UpdatePolls.addPoll(app, "Extra poll " + i, null);
		}
		ListView lv = rows(open(7, null), 20);
		lv.setSelection(19);
		rows(ContentActivity.getInstance(), 22);
		List<String> titles = shown(lv, R.id.list_poll_title);
		// A set of the same size proves the second page repeats no row of the first.
		assertEquals(22, new HashSet<>(titles).size());
		assertEquals("Will we win the league this year?", titles.get(21));
	}

	@Test
	public void newPollFromDialogShowsInList() throws Exception {
		signIn();
		ContentActivity activity = open(7, null);
		ListView lv = rows(activity, 3);
		Dialog dialog = compose(activity, R.id.edit_poll, "Who scores first?");
		waitUntil("new poll", () -> shown(lv, R.id.list_poll_title).get(0).equals("Who scores first?"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pollLongPressReportsAbuse() throws Exception {
		signIn();
		ContentActivity activity = open(7, null);
		reportRow(activity, rows(activity, 3), 0);
	}

	@Test
	public void pollTapOpensCommentsAndVoteChangesCounts() throws Exception {
		signIn();
		ContentActivity polls = open(7, null);
		rows(polls, 3).performItemClick(null, 0, 0);
		Intent intent = nextStarted(polls);
		// Tapping a poll starts the comments screen, titleId 8.
		assertEquals(8, intent.getIntExtra("titleId", -1));
		ContentActivity comments = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		assertEquals("[Two strikers, like last week., The captain, no doubt.]",
				shown(rows(comments, 2), R.id.list_poll_comment_message).toString());

		comments.findViewById(R.id.btn_vote_minus).performClick();
		waitForToast(R.string.poll_vote_saved);
		ListView lv = open(7, null).getListFragment().getListView();
		// The minus count changes after the vote while plus stays 12, so only the chosen side
		// moved.
		waitUntil("new counts", () -> shown(lv, R.id.lbl_poll_minus).get(0).equals("4"));
		assertEquals("12", shown(lv, R.id.lbl_poll_plus).get(0));
	}

	@Test
	public void newCommentFromDialogShowsInList() throws Exception {
		signIn();
		ContentActivity activity = open(8, "2");
		ListView lv = rows(activity, 1);
		Dialog dialog = compose(activity, R.id.edit_poll_comment, "Agreed, what a signing");
		waitUntil("new comment", () -> shown(lv, R.id.list_poll_comment_message).get(0).equals("Agreed, what a signing"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void commentsLoadMoreFromTheShownRowCount() throws Exception {
		signIn();
		// 20 added plus the 1 seeded make 21. The next page starts from the 20 rows shown, so the
		// seeded, older comment lands at index 20.
		for (int i = 1; i <= 20; i++) {
			UpdatePollComments.addPollComment(app, "2", "Extra comment " + i, "", null);
		}
		ListView lv = rows(open(8, "2"), 20);
		lv.setSelection(19);
		rows(ContentActivity.getInstance(), 21);
		List<String> messages = shown(lv, R.id.list_poll_comment_message);
		assertEquals(21, new HashSet<>(messages).size());
		assertEquals("The new left back, see the highlights.", messages.get(20));
	}

	@Test
	public void commentsOfAPollWithNothingStoredLoadRightAfterAnotherPollsSync() throws Exception {
		rows(open(8, "1"), 2);
		// With lastUpdate fresh, no synchronization is due. Poll 2 has nothing stored, so its
		// screen must still get its comment.
		UpdatePollComments.lastUpdate = new Date(); // that sync, as if it had just ended
		rows(open(8, "2"), 1);
	}

	@Test
	public void commentLongPressReportsAbuse() throws Exception {
		signIn();
		ContentActivity activity = open(8, "1");
		reportRow(activity, rows(activity, 2), 0);
	}

	@Test
	public void serverRefusalsShowTheirMessages() throws Exception {
		signIn();
		ContentActivity polls = open(7, null);
		ListView lv = rows(polls, 3);
		// "banish": the poll is refused, the dialog stays open with the ban message
		Dialog dialog = compose(polls, R.id.edit_poll, "Should banned fans come back?");
		// The refused poll shows the ban toast, keeps the dialog open and adds no row.
		waitForToast(R.string.error_banish);
		assertTrue(dialog.isShowing());
		assertEquals(3, lv.getAdapter().getCount());

		// "user unknown": a session the server no longer knows opens the sign-in screen
		Util.getSharedPreferences(app).edit().putString(Util.AUTH_COOKIE, "SACSID=expired").commit();
		((EditText) dialog.findViewById(R.id.edit_poll)).setText("Who is the best keeper?");
		// The backend does not know this cookie, so the save must send the user to
		// AccountsActivity.
		dialog.findViewById(R.id.btn_save).performClick();
		assertEquals(AccountsActivity.class.getName(), nextStarted(polls).getComponent().getClassName());

		// "failed": a vote on a poll the server does not have
		signIn();
		// No poll has id 999, so the vote must fail with the save error.
		ContentActivity gone = open(8, "999");
		gone.findViewById(R.id.btn_vote_plus).performClick();
		waitForToast(R.string.error_save);
	}

	// ------------------------------------------------------------------ community

	@Test
	public void communityListNewestFirstTapOpensLinkAndRefreshes() throws Exception {
		ContentActivity activity = open(6, null);
		ListView lv = rows(activity, 3);
		assertEquals("[Forza Inter! Who is going to the derby?, Great match report here, Training photos are out.]",
				shown(lv, R.id.list_community_message).toString());
		// The first post carries no link, so tapping it starts nothing. The second opens its link
		// with ACTION_VIEW.
		lv.performItemClick(null, 0, 0);
		runPendingWork(app);
		assertNull(shadowOf(app).getNextStartedActivity());
		lv.performItemClick(null, 1, 1);
		Intent view = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.feeds.example/pages/match-report.html", view.getDataString());

		signIn();
		assertEquals("", UpdateCommunity.addCommunity(app, "Posted on another phone", "", null));
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil("refreshed list", () -> shown(lv, R.id.list_community_message).get(0).equals("Posted on another phone"));
	}

	@Test
	public void communityLoadsMoreOnScrollingToTheEnd() throws Exception {
		signIn();
		// 49 added plus the 3 seeded make 52: a first page of 50, then 2 more after scrolling to
		// row 49.
		for (int i = 1; i <= 49; i++) {
			UpdateCommunity.addCommunity(app, "Extra post " + i, "", null);
		}
		ListView lv = rows(open(6, null), 50);
		lv.setSelection(49);
		rows(ContentActivity.getInstance(), 52);
		List<String> messages = shown(lv, R.id.list_community_message);
		assertEquals(52, new HashSet<>(messages).size());
		assertEquals("Training photos are out.", messages.get(51));
	}

	@Test
	public void communityLongPressReportsAbuse() throws Exception {
		signIn();
		ContentActivity activity = open(6, null);
		reportRow(activity, rows(activity, 3), 1);
	}

	@Test
	public void signedOutPostOpensSignInThenGoesThrough() throws Exception {
		// The account exists but is not signed in, so saving a post must first open the sign-in
		// screen.
		shadowOf(AccountManager.get(app)).addAccount(new Account("fan@example.com", "com.google"));
		ContentActivity activity = open(6, null);
		ListView lv = rows(activity, 3);
		Dialog dialog = compose(activity, R.id.edit_message, "See you at the derby");
		Intent signIn = nextStarted(activity);
		assertEquals(AccountsActivity.class.getName(), signIn.getComponent().getClassName());

		AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class, signIn).setup().get();
		ListView accountList = accounts.getListView();
		assertEquals("fan@example.com", accountList.getAdapter().getItem(0));
		accountList.performItemClick(null, 0, 0);
		waitUntil("signed in", accounts::isFinishing);
		// A successful sign-in stores a session cookie starting with "SACSID=".
		assertTrue(Util.getSharedPreferences(app).getString(Util.AUTH_COOKIE, "").startsWith("SACSID="));

		// The dialog stayed open during sign-in, so pressing save again must post the same text.
		dialog.findViewById(R.id.btn_save).performClick();
		waitUntil("post shown", () -> shown(lv, R.id.list_community_message).get(0).equals("See you at the derby"));
		assertFalse(dialog.isShowing());
	}
}
