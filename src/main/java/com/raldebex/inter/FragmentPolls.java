package com.raldebex.inter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.adapters.PollsListAdapter;
import com.raldebex.inter.service.UpdatePolls;
import com.raldebex.inter.utils.AnalyticsUtils;
import com.raldebex.inter.utils.AsyncTaskNetwork;

import java.util.Date;

/**
 * Lists the polls of UpdatePolls.listPoll, syncs them, loads older ones on scroll, lets a long
 * press report a poll as abuse, and opens a poll's comments on a tap.
 */
public class FragmentPolls extends MyContentListFragment implements AbsListView.OnScrollListener {

	private PollsListAdapter pollsListAdapter;

	/**
	 * True while GetMorePolls runs, so a second load cannot start.
	 */
	private boolean isAddingMore = false;
	/**
	 * Null until the first load, so the first request always passes the 4000 ms check.
	 */
	private Date lastDateAddingMore;
	/**
	 * Row count when "load more" fired; passed to UpdatePolls.morePolls as the offset.
	 */
	private int totalItem;

	/**
	 * Set by the long press and read by AddAbusePoll. A later long press replaces it.
	 */
	private String clickedPollId;
	/**
	 * The confirmed abuse dialog, dismissed once the report succeeds.
	 */
	private DialogInterface abuseDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		getListView().setOnScrollListener(this);

		AnalyticsUtils.getInstance(context).trackPageView("/polls");

		pollsListAdapter = new PollsListAdapter(context);
		setListAdapter(pollsListAdapter);

		// A failed local load only shows a toast; the sync below may still fill the list.
		try {
			// Loads the stored polls first so the list has rows before any sync.
			UpdatePolls.getList(context);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		// When no sync is needed, the stored polls stay as they are.
		if (UpdatePolls.needSynchronization(context)) {
			synchronize();
		}

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows follow UpdatePolls.listPoll one to one, so the position indexes it.
				clickedPollId = UpdatePolls.listPoll.get(position).getId();

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Not cancelable, so only the two buttons close the dialog.
				builder.setMessage(getResources().getString(R.string.abuse_message))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getString(R.string.abuse_ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Kept so the report task can dismiss it once the server accepts.
				        	   abuseDialog = dialog;
				        	   new AddAbusePoll().execute();
				           }
				       });
				builder.setNegativeButton(getResources().getString(R.string.abuse_cancel), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
				builder.create().show();

				// Consumed, so the tap that opens the comments does not follow.
				return true;
			}
		});
	}

	/**
	 * Opens the comments of the tapped poll: beside the list on a tablet (MainActivity), in a new
	 * ContentActivity on a phone.
	 */
	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		// Rows follow UpdatePolls.listPoll one to one, so the position indexes it.
		String pollId = UpdatePolls.listPoll.get(position).getId();

		if (context instanceof MainActivity) {
			FragmentPollComments newFragment = new FragmentPollComments();
			Bundle args = new Bundle();
			args.putString("pollId", pollId);
			newFragment.setArguments(args);

			// The current fragments are dropped before the comments fragment is registered as
			// active and added to the container.
			MainActivity.getInstance().removeActiveFragment();
			MainActivity.getInstance().removeActiveListFragment();
			MainActivity.getInstance().setActiveFragment(newFragment);

			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_container, newFragment);
			// Commit is asynchronous; the fragment appears on a later pass of the main loop.
			ft.commit();
		} else {
			Intent intent = new Intent(context, ContentActivity.class);
			// ContentActivity opens FragmentPollComments for titleId 8 and hands it the extras.
			intent.putExtra("titleId", 8);
			intent.putExtra("pollId", pollId);
			startActivity(intent);
			// Called straight after startActivity so the slide applies to this transition.
			getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}

	@Override
	public void back() {
		// Closes whichever of the two hosts is showing this fragment. Any other host ignores back.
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
			AddPollDialogFragment addPollDialogFragment = AddPollDialogFragment.newInstance();
			// The dialog calls synchronize on the registered fragment after a successful post.
			AddPollDialogFragment.setFragment(this);
			addPollDialogFragment.show(getFragmentManager(), "dialog");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void synchronize() {
		new GetDataTaskPolls().execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads more when no sync or load is running and the last row is visible; a short list
		// already holds every poll. At most one request every 4000 ms, as onScroll fires often.
		if (!isSynchronizing && totalItemCount > 9 && !isAddingMore && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
			Date now = new Date();
			if (lastDateAddingMore == null || (now.getTime() - lastDateAddingMore.getTime()) > 4000) {
				lastDateAddingMore = now;
				// Load more with 20 rows shown asks for polls from offset 20.
				totalItem = totalItemCount;
				Toast.makeText(context, R.string.add_more_community, Toast.LENGTH_SHORT).show();
				new GetMorePolls().execute();
			}
		}
	}

	/**
	 * Left empty: this list keeps no scroll position for a sync to restore.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private class GetDataTaskPolls extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			setRefreshActionItemState(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Low priority keeps the network work from slowing the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				UpdatePolls.synchronization(context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, context.getResources().getString(R.string.error_synchronize_polls), Toast.LENGTH_SHORT).show();
			}

			// Refreshed on failure too, since a partial sync may still have changed
			// UpdatePolls.listPoll.
			pollsListAdapter.notifyDataSetChanged();

			setRefreshActionItemState(false);
		}
	}

	private class GetMorePolls extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			setRefreshActionItemState(true);
			// Set on the UI thread before the background work starts, so onScroll sees it at once.
			isAddingMore = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				UpdatePolls.morePolls(context, totalItem);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, R.string.error_add_more_polls, Toast.LENGTH_SHORT).show();
			}

			pollsListAdapter.notifyDataSetChanged();
			// Cleared on failure too, so a later scroll can retry after 4000 ms.
			isAddingMore = false;
			setRefreshActionItemState(false);
		}
	}

	/**
	 * Reports clickedPollId, the poll chosen by the last long press.
	 */
	private class AddAbusePoll extends AsyncTaskNetwork<Void, Void, Boolean> {

		private String error;

		@Override
		protected Boolean doInBackground(Void... params) {
			// An empty string means success; any other text is shown as the error toast.
			error = UpdatePolls.addAbuse(context, clickedPollId);
			return error.equals("");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				abuseDialog.dismiss();
			} else {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
