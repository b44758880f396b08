/*
 * Shows UpdateVideo's videos in a ViewPager with a TitlePageIndicator, one page per entry of
 * TitleVideoFragmentAdapter. On activity creation it builds the pager from the data already held,
 * then starts SynchronizeVideo, whose completion rebuilds the pager so new data appears.
 * updateView replaces the adapter on every call but keeps the page the user was on. The refresh
 * menu item runs the same sync.
 */
package com.raldebex.inter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.service.UpdateVideo;
import com.raldebex.inter.utils.AsyncTaskIO;
import com.raldebex.inter.utils.AsyncTaskNetwork;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * this class contains one ViewPager with navigation (left, right) between
 * several videos
 * 
 */
public class FragmentVideoPager extends MyContentFragment {

	private View mContentView;
	private TitleVideoFragmentAdapter mAdapter;
	private ViewPager pager;

	private TitlePageIndicator titleIndicator;

	/**
	 * Page index read from the old pager just before the adapter is replaced and restored
	 * afterwards; 0 on the first build, when no pager exists yet.
	 */
	private int savedPosition;

	/**
	 * Static, so it is shared by all instances of this fragment; true from the start of a
	 * SynchronizeVideo until its onPostExecute.
	 */
	private static boolean isSynchronizing = false;

	public FragmentVideoPager() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_pager_video, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before updateView, which does nothing while context is null.
		context = getActivity();
		setHasOptionsMenu(true);

		// Shows what UpdateVideo already holds at once; sync() then fetches fresh data and
		// rebuilds the view when it finishes.
		updateView();
		sync();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void back() {
		if (context instanceof ContentActivity)
			((ContentActivity) context).finishActivity();
		else if (context instanceof MainActivity)
			((MainActivity) context).finishActivity();
	}

	public void sync() {
		new SynchronizeVideo().execute();
	}

	private void updateView() {

		if (pager != null)
			savedPosition = pager.getCurrentItem();
		else
			savedPosition = 0;

		// The host is cast to ContentActivity first; if that cast throws, the catch retries with
		// MainActivity, so the adapter gets the host's support FragmentManager in both cases.
		if (context != null) {
			try {
				mAdapter = new TitleVideoFragmentAdapter(((ContentActivity) context).getSupportFragmentManager(), context);
			} catch (Exception e) {
				mAdapter = new TitleVideoFragmentAdapter(((MainActivity) context).getSupportFragmentManager(), context);
			}

			try {
				if (mAdapter != null) {
					// Looked up on each call; a new adapter set on the pager, with the indicator
					// bound again, is how refreshed data reaches the screen.
					pager = (ViewPager) mContentView.findViewById(R.id.pager);
					pager.setAdapter(mAdapter);

					titleIndicator = (TitlePageIndicator) mContentView.findViewById(R.id.indicator);
					titleIndicator.setViewPager(pager);

					// Set after setAdapter so a refresh keeps the user's place: someone on page 3
					// before a sync is put back on page 3, provided the new adapter has that many
					// pages.
					pager.setCurrentItem(savedPosition);
					titleIndicator.setCurrentItem(savedPosition);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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

		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			retValue = false;
			break;

		// Each tap starts another SynchronizeVideo.
		case R.id.menu_refresh:
			sync();
			retValue = false;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	/**
	 * this class allows to allow a synchronization of video informations
	 */
	private class SynchronizeVideo extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			isSynchronizing = true;
			setRefreshActionItemState(Boolean.TRUE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Any exception ends the task with false, which shows a short error toast; the
				// pager is rebuilt either way.
				UpdateVideo.synchronization(context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, "Erreur de synchronisation", Toast.LENGTH_SHORT).show();
			}

			updateView();
			setRefreshActionItemState(Boolean.FALSE);
			updateView();
			isSynchronizing = false;
		}
	}

	/**
	 * this class loads the videos stored in the database
	 */
	private class GetDataTaskVideo extends AsyncTaskIO<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			setRefreshActionItemState(Boolean.TRUE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				UpdateVideo.getFromDatabase(context, "Ligue 1");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			updateView();
			setRefreshActionItemState(Boolean.FALSE);
			updateView();
			if (!isSynchronizing && UpdateVideo.needSynchronization())
				sync();
		}
	}
}
