/*
 * Shows a list of tweets and keeps it filled from UpdateTwitter, whose static listTweets also
 * resolves clicked rows. On activity creation it attaches the adapter and loads the stored list.
 * It then starts a background sync only when UpdateTwitter.needSynchronization says so, and the
 * refresh menu item starts the same sync by hand. Scrolling to the bottom of a list longer than 15
 * rows starts GetMoreTweets, at most once every four seconds and not while one is running. Both
 * tasks turn the refresh indicator on before their work, turn it off after, and redraw the adapter
 * whatever the outcome.
 */
package com.raldebex.inter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.adapters.TwitterListAdapter;
import com.raldebex.inter.models.Tweet;
import com.raldebex.inter.service.UpdateTwitter;
import com.raldebex.inter.utils.AnalyticsUtils;
import com.raldebex.inter.utils.AsyncTaskNetwork;

import java.util.Date;

public class FragmentTwitter extends MyContentListFragment implements AbsListView.OnScrollListener{

	private TwitterListAdapter twitterListAdapter;
	private Context context;

	// add more in list
	private Date lastDateAddingMore;
	/**
	 * True from GetMoreTweets.onPreExecute until its onPostExecute, both on the UI thread, so
	 * onScroll cannot start a second load while one runs.
	 */
	private boolean isAddingMore = false;
	/**
	 * Row count at the moment a load-more was accepted; GetMoreTweets hands it to
	 * UpdateTwitter.getMore.
	 */
	private int totalItem;

	public FragmentTwitter() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity();

		setHasOptionsMenu(true);

		getListView().setOnScrollListener(this);

		// google analytic
		AnalyticsUtils.getInstance(context).trackPageView("/twitter");

		twitterListAdapter = new TwitterListAdapter(context);
		setListAdapter(twitterListAdapter);
		
		// A failure to read the stored list only shows a toast with the exception message, and the
		// sync check below still runs.
		try {
			UpdateTwitter.getList(context);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		if (UpdateTwitter.needSynchronization(context))
			new GetDataTaskTwitter().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position is used directly as an index into UpdateTwitter.listTweets, so that list has to
		// stay in the same order as the adapter's rows.
		Tweet tweet = UpdateTwitter.listTweets.get(position);
		try {
			// open the first link found in the tweet text
			String[] words = tweet.getText().split(" ");
			int i;
			// Finds the first space-separated word containing "http": for a text whose second word
			// is a link, the loop stops at i = 1. If no word matches, i ends equal to words.length
			// and nothing is opened.
			for (i = 0; i < words.length; i++) {
				if (words[i].contains("http"))
					break;
			}
			if (i < words.length) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(words[i]));

				// The URL is opened through a PendingIntent sent at once; if it was cancelled, the
				// exception is only logged.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);
				pendingIntent.send();
			}

		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void back() {		
		if (context instanceof ContentActivity)
			((ContentActivity) context).finishActivity();
		else if (context instanceof MainActivity)
			((MainActivity) context).finishActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_sync, menu);
		mOptionsMenu = menu;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			break;

		case R.id.menu_refresh:
			new GetDataTaskTwitter().execute();
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
	
	public boolean lastRefreshState = false; 

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	
		Date now = new Date();

		// Example: firstVisibleItem 10, visibleItemCount 6 and totalItemCount 16 give 16 >= 16 and
		// 16 > 15, so loading may start; with 15 or fewer rows it never does.
		boolean canLoadMore = (!lastRefreshState && totalItemCount > 15 && !isAddingMore)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount);

		if (canLoadMore) {
			// Four-second throttle: a trigger 3000 ms after the last accepted one is ignored,
			// while one 4001 ms later goes through. The time is stored before the task starts, so
			// scroll callbacks in between are dropped.
			if (lastDateAddingMore == null || now.getTime() - lastDateAddingMore.getTime() > 4000) {
				lastDateAddingMore = now;
				totalItem = totalItemCount;
				Toast toastCommunity = Toast.makeText(context, R.string.add_more_community, Toast.LENGTH_SHORT);
				toastCommunity.show();

				try {
					new GetMoreTweets().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class GetDataTaskTwitter extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			setRefreshActionItemState(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs at minimum thread priority; any exception turns into false, so onPostExecute
			// shows the error toast.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				UpdateTwitter.synchronization(context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, context.getResources().getString(R.string.error_synchronize_twitter),
						Toast.LENGTH_SHORT).show();
			}

			// Notified on success and failure alike, so the rows are redrawn from UpdateTwitter's
			// list after every attempt.
			if (twitterListAdapter != null)
				twitterListAdapter.notifyDataSetChanged();

			setRefreshActionItemState(false);
		}
	}
	
	// thread for add more tweets
	private class GetMoreTweets extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			setRefreshActionItemState(true);
			isAddingMore = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				UpdateTwitter.getMore(context, totalItem);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast toast = Toast.makeText(context, context.getResources()
						.getString(R.string.error_synchronize_twitter), Toast.LENGTH_SHORT);
				toast.show();
			}

			// Cleared on success and failure alike, so a failed load does not block later ones.
			isAddingMore = false;

			if (twitterListAdapter != null)
				twitterListAdapter.notifyDataSetChanged();

			setRefreshActionItemState(false);
		}
	}
}
