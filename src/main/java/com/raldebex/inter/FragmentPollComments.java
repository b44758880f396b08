/*
 * Shows and edits the comments of one poll. On start it takes the poll id from the arguments,
 * loads the stored comments with UpdatePollComments.getList, binds the adapter and syncs at once
 * when needSynchronization asks for it. Background tasks then sync, fetch older comments, send
 * votes and report abuse; the sync and load tasks refresh the adapter when done, the others answer
 * with a toast or by closing the dialog. The flags isAddingMore and lastDateAddingMore gate
 * onScroll, totalItem carries the offset into the load task, and clickedCommentId with abuseDialog
 * pass the long-pressed comment from the dialog to the abuse task.
 */
package com.raldebex.inter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.adapters.PollCommentsListAdapter;
import com.raldebex.inter.service.UpdatePollComments;
import com.raldebex.inter.service.UpdatePolls;
import com.raldebex.inter.utils.AnalyticsUtils;
import com.raldebex.inter.utils.AsyncTaskNetwork;

import java.util.Date;

/**
 * Lists the comments of the poll given by the "pollId" argument, with buttons to vote on the
 * poll; syncs, loads older comments on scroll, and lets a long press report a comment as abuse.
 */
public class FragmentPollComments extends MyContentListFragment implements AbsListView.OnScrollListener {

	/**
	 * Set from the arguments in onActivityCreated; each task and the compose dialog read it, so it
	 * must be set before any of them starts.
	 */
	public String pollId;
	/**
	 * First visible row where the user left the list; a sync scrolls back to it.
	 */
	public int lastPosition = 0;

	private PollCommentsListAdapter pollCommentsListAdapter;

	/**
	 * True from the load task's onPreExecute to its onPostExecute, so onScroll starts no second
	 * load while one is running.
	 */
	private boolean isAddingMore = false;
	/**
	 * Time of the last load request; null until the first one, which lets that first load through
	 * at once.
	 */
	private Date lastDateAddingMore;
	/**
	 * Row count when "load more" fired; passed to UpdatePollComments.morePollComments as the
	 * offset.
	 */
	private int totalItem;

	/**
	 * Id of the long-pressed comment, read later by AddAbusePollComment when the report is sent.
	 */
	private String clickedCommentId;
	/**
	 * The confirmed abuse dialog, dismissed once the report succeeds.
	 */
	private DialogInterface abuseDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_poll_comments, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The caller must put "pollId" in the arguments; it selects both the comments and the poll
		// that receives votes.
		pollId = getArguments().getString("pollId");

		setHasOptionsMenu(true);

		getListView().setOnScrollListener(this);

		AnalyticsUtils.getInstance(context).trackPageView("/pollcomments");

		// The adapter shows the comments of UpdatePollComments.currentPollId, which getList sets.
		pollCommentsListAdapter = new PollCommentsListAdapter(context);
		setListAdapter(pollCommentsListAdapter);

		// A failed local load only shows the exception's message; the sync below can still fill
		// the list.
		try {
			UpdatePollComments.getList(context, pollId);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		if (UpdatePollComments.needSynchronization(context)) {
			synchronize();
		}

		// Scores match the poll's counts: 1 "like", 0 "don't care", -1 "dislike".
		getView().findViewById(R.id.btn_vote_plus).setOnClickListener(new VoteListener(1));
		getView().findViewById(R.id.btn_vote_zero).setOnClickListener(new VoteListener(0));
		getView().findViewById(R.id.btn_vote_minus).setOnClickListener(new VoteListener(-1));

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position serves as the index into this poll's list in commentsByPollId.
				clickedCommentId = UpdatePollComments.commentsByPollId.get(pollId).get(position).getId();

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Not cancelable, so back or a touch outside does not close the dialog; only its
				// two buttons do.
				builder.setMessage(getResources().getString(R.string.abuse_message))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getString(R.string.abuse_ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Kept so the abuse task can close this dialog once the server
				        	   // accepts the report.
				        	   abuseDialog = dialog;
				        	   new AddAbusePollComment().execute();
				           }
				       });
				builder.setNegativeButton(getResources().getString(R.string.abuse_cancel), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
				builder.create().show();

				return true;
			}
		});
	}

	@Override
	public void back() {
		// Back closes whichever of the two host activities holds this fragment; any other host is
		// left open.
		if (context instanceof ContentActivity) {
			((ContentActivity) context).finishActivity();
		} else if (context instanceof MainActivity) {
			((MainActivity) context).finishActivity();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_forum, menu);
		mOptionsMenu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			synchronize();
			return true;
		case android.R.id.home:
			back();
			return true;
		case R.id.menu_compose:
			AddPollCommentDialogFragment addPollCommentDialogFragment = AddPollCommentDialogFragment.newInstance();
			// The dialog reads pollId and lastPosition from, and calls synchronize on, this fragment.
			AddPollCommentDialogFragment.setFragment(this);
			addPollCommentDialogFragment.show(getFragmentManager(), "dialog");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Creates a new task on every call, since one AsyncTask instance can be executed only once;
	 * the compose dialog also calls this after posting.
	 */
	public void synchronize() {
		new GetDataTaskPollComments().execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Same rule as the polls list: the last row visible, nothing running, one request every
		// 4000 ms at most.
		if (!isSynchronizing && totalItemCount > 9 && !isAddingMore && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
			Date now = new Date();
			// With the last load at 10000 ms, a scroll at 13000 ms gives 3000, not over 4000, and
			// is skipped; a scroll at 14500 ms passes.
			if (lastDateAddingMore == null || (now.getTime() - lastDateAddingMore.getTime()) > 4000) {
				lastDateAddingMore = now;
				// Saved before the task starts, so with 20 rows shown the load calls
				// morePollComments(context, pollId, 20).
				totalItem = totalItemCount;
				Toast.makeText(context, R.string.add_more_community, Toast.LENGTH_SHORT).show();
				new GetMorePollComments().execute();
			}
		}
	}

	/**
	 * Only a scroll by the user moves lastPosition; layout passes, which also call onScroll, do not.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The first visible row is recorded only when the list comes to rest.
			lastPosition = view.getFirstVisiblePosition();
		}
	}

	/**
	 * One listener per vote button, holding that button's score; each click starts a new AddVote.
	 */
	private class VoteListener implements View.OnClickListener {

		private final int score;

		VoteListener(int score) {
			this.score = score;
		}

		@Override
		public void onClick(View v) {
			new AddVote().execute(score);
		}
	}

	private class GetDataTaskPollComments extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			setRefreshActionItemState(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Lowest priority so the network work leaves the CPU to the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				UpdatePollComments.synchronization(context, pollId);
			} catch (Exception e) {
				e.printStackTrace();
				// False only adds an error toast; onPostExecute still refreshes the list and
				// clears the refresh state.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, context.getResources().getString(R.string.error_synchronize_poll_comments), Toast.LENGTH_SHORT).show();
			}

			pollCommentsListAdapter.notifyDataSetChanged();
			// Returns to the row the user last rested on rather than leaving the refreshed list at
			// its top.
			lv.setSelection(lastPosition);

			setRefreshActionItemState(false);
		}
	}

	private class GetMorePollComments extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			setRefreshActionItemState(true);
			isAddingMore = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				// Asks for comments after the first totalItem ones; the adapter picks them up on
				// notifyDataSetChanged.
				UpdatePollComments.morePollComments(context, pollId, totalItem);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, R.string.error_add_more_poll_comments, Toast.LENGTH_SHORT).show();
			}

			pollCommentsListAdapter.notifyDataSetChanged();
			// Cleared after a failure as well, so a later scroll can try again once 4000 ms have
			// passed.
			isAddingMore = false;
			setRefreshActionItemState(false);
		}
	}

	private class AddVote extends AsyncTaskNetwork<Integer, Void, Boolean> {

		private String error;

		@Override
		protected Boolean doInBackground(Integer... params) {
			error = UpdatePolls.addVote(context, pollId, params[0]);
			// An empty returned string counts as success; any other text is shown to the user as
			// the error.
			return error.equals("");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The vote changes the poll's counts, so the polls list syncs again next time.
				UpdatePolls.lastUpdate = null;
				Toast.makeText(context, R.string.poll_vote_saved, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class AddAbusePollComment extends AsyncTaskNetwork<Void, Void, Boolean> {

		private String error;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Sends the comment chosen by the last long press.
			error = UpdatePollComments.addAbuse(context, clickedCommentId);
			return error.equals("");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The dialog closes only on success; on failure the server's message is toasted
				// instead.
				abuseDialog.dismiss();
			} else {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
