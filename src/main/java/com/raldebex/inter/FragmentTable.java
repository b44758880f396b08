/*
 * Shows a list of table rows under a fixed header, filled from locally stored data and refreshed
 * over the network. onActivityCreated adds the header, sets the adapter and reads the stored data
 * synchronously through UpdateTable.getList, then starts GetDataTaskTable if
 * UpdateTable.needSynchronization says so; the refresh menu item starts the same task. The task
 * runs UpdateTable.synchronization in the background, then redraws the adapter and switches off
 * the refresh indicator.
 */
package com.raldebex.inter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.adapters.TableListAdapter;
import com.raldebex.inter.service.UpdateTable;
import com.raldebex.inter.utils.AnalyticsUtils;
import com.raldebex.inter.utils.AsyncTaskNetwork;

public class FragmentTable extends MyContentListFragment {


	private Context context;
	private TableListAdapter tableListAdapter;
	private ViewGroup header;
	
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
		// lv is set here because the header has to be inflated against it and added to it.
		lv = getListView();
		

		
		// Inflating with lv as parent and attachToRoot false gives the header list layout
		// parameters without adding it to the list yet.
		header =(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.header_table, lv,false);
 
	    
	   
	    // The header is added before setListAdapter, the order older Android versions require; the
	    // false flag makes it unselectable.
	    lv.addHeaderView(header,null,false);

		AnalyticsUtils.getInstance(context).trackPageView("/table");
		
		header.setVisibility(View.VISIBLE);


		tableListAdapter = new TableListAdapter(context);
	
		
		setListAdapter(tableListAdapter);
		
		try {
			// The stored data is read on the UI thread; on failure, the exception message is shown
			// as a toast and setup continues.
			UpdateTable.getList(context);
		} catch (Exception e) {

			e.printStackTrace();
		
			Toast.makeText(context, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
		
		if (UpdateTable.needSynchronization(context)) {
			new GetDataTaskTable().execute();
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void back() {
		if (context instanceof ContentActivity) {
			((ContentActivity) context).finishActivity();
		} else if (context instanceof MainActivity) {
			((MainActivity) context).finishActivity();
		}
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

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			
			// Runs the same network synchronization as the automatic one at start-up.
			new GetDataTaskTable().execute();
			return false;
		case android.R.id.home:
			back();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class GetDataTaskTable extends
			AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			setRefreshActionItemState(true);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Lowers the priority of the background thread so the UI thread is favoured during
			// synchronization.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
		
				UpdateTable.synchronization(context);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failure only shows a toast; the list is redrawn and the indicator switched off in
			// either case.
			if (!result) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.error_synchronize_table),
						Toast.LENGTH_SHORT).show();
			}
			if (tableListAdapter != null)
			
				tableListAdapter.notifyDataSetChanged();
			
			setRefreshActionItemState(false);
		}
	}
}
