/*
 * Shows match results and upcoming fixtures as two action bar tabs, each of which swaps its own
 * child list fragment into fragment_container. When the activity is created, the tabs are built
 * and stored matches are loaded through GetDataTaskCalendarDB. A network synchronization through
 * GetDataTaskCalendar also starts if UpdateMatch reports one is needed, and the refresh menu item
 * starts it again on demand. Both tasks finish by pushing UpdateMatch.getResults() and
 * getFixtures() into whichever child adapters exist. The tasks and back() all read the shared
 * context field, which is set in onCreateView and again in onActivityCreated.
 */
package com.raldebex.inter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.service.UpdateMatch;
import com.raldebex.inter.utils.AsyncTaskIO;
import com.raldebex.inter.utils.AsyncTaskNetwork;

public class FragmentCalendar extends MyContentFragment {
	
	private Fragment fragmentResults;
	private Fragment fragmentFixtures;
	
	private View mContentView;
	private Context context;

    @Override
    public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onPause() {
		super.onPause();
	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the view is not attached here; the fragment manager
		// attaches the returned view.
		mContentView = inflater.inflate(R.layout.fragment_calendar, null);
		context = getActivity();
		
		return mContentView;
    }  
   

    /**
     * Crée les onglets résultats et calendrier
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast below requires the host to be a SherlockFragmentActivity; any other host throws
		// ClassCastException.
		context = getActivity();
		
		// Without this flag, onCreateOptionsMenu is never called and the refresh item from
		// menu_sync never appears.
		setHasOptionsMenu(true);
		
		ActionBar actionbar = ((SherlockFragmentActivity) context).getSupportActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab resultsTab = actionbar.newTab().setText(R.string.Results);
        ActionBar.Tab fixturesTab = actionbar.newTab().setText(R.string.Fixtures);
        
        // The child fragments are kept in fields so the tasks can reach their adapters, and each
        // tab listener reuses the same instance every time its tab is selected.
        fragmentResults = new FragmentResults();
        fragmentFixtures = new FragmentFixtures();
		
		resultsTab.setTabListener(new MyTabsListener(fragmentResults));
		fixturesTab.setTabListener(new MyTabsListener(fragmentFixtures));
		
		actionbar.addTab(resultsTab);
		actionbar.addTab(fixturesTab);
		
		// Stored matches are loaded on every creation so the lists fill without the network; the
		// network sync below starts only when UpdateMatch asks for it.
		new GetDataTaskCalendarDB().execute();

        if (UpdateMatch.needSynchronization(context)) {
        	new GetDataTaskCalendar().execute();
        }
	}
	
	@Override
	public void back() {
		 // Only ContentActivity and MainActivity hosts are finished; for any other host, back does
		 // nothing.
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
		// consumed is never set to true, so the refresh and home branches both return false; only
		// unknown items are passed to super.
		boolean consumed = false;
        switch (item.getItemId()) {
           case R.id.menu_refresh:
            	new GetDataTaskCalendar().execute();
                break;
           case android.R.id.home:
        	   back();
        	   break;
           default:
                return super.onOptionsItemSelected(item);
        }
        return consumed;
    }
	
	class MyTabsListener implements ActionBar.TabListener {
		 
        public Fragment fragment;
 
        public MyTabsListener(Fragment fragment) {
            this.fragment = fragment;
        }
 
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
 
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The action bar supplies and commits the transaction, so this listener only adds the
            // replace step to it.
            ft.replace(R.id.fragment_container, fragment);
        }
 
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Removing destroys the child's view; when the tab is selected again, the same
            // instance is re-added, its onActivityCreated runs again and it builds a new adapter.
            ft.remove(fragment);
        }  
    }
	
	/**
	 * AsyncTask synchroniser les matchs
	 **/
	private class GetDataTaskCalendar extends AsyncTaskNetwork<Void, Void, Boolean> {

		protected void onPreExecute() {
			// Turns on the refresh indicator; it is turned off in onPostExecute whatever the
			// outcome.
			setRefreshActionItemState(true);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs the sync at low priority so it competes less with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				// Any exception from the sync turns into a false result instead of escaping the
				// task.
				UpdateMatch.synchronization(context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failure only adds a toast; the lists below are still refreshed with whatever
			// UpdateMatch currently holds.
			if (!result) {
				Toast.makeText(context, context.getResources().getString(R.string.error_synchronize_calendar), Toast.LENGTH_SHORT).show();
			}

			// A child's adapter stays null until its onActivityCreated has run, for example while
			// the fixtures tab has never been shown, so that child is skipped.
			if (fragmentResults != null && ((FragmentResults) fragmentResults).resultsListAdapter != null) {
				((FragmentResults) fragmentResults).resultsListAdapter.updateList(UpdateMatch.getResults());
			}
			
			if (fragmentFixtures != null && ((FragmentFixtures) fragmentFixtures).fixturesListAdapter != null) {
				((FragmentFixtures) fragmentFixtures).fixturesListAdapter.updateList(UpdateMatch.getFixtures());
			}

			setRefreshActionItemState(false);
			
		}
	
	}
	
	/**
	 * AsyncTask charger les matchs depuis la base
	 **/
	private class GetDataTaskCalendarDB extends AsyncTaskIO<Void, Void, Boolean> {

		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Loads from the database; afterwards onPostExecute reads both getResults() and
				// getFixtures() from UpdateMatch.
				UpdateMatch.getListResults(context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, context.getResources().getString(R.string.error_get_calendar_database), Toast.LENGTH_SHORT).show();
			}

			if (fragmentResults != null && ((FragmentResults) fragmentResults).resultsListAdapter != null) {
				((FragmentResults) fragmentResults).resultsListAdapter.updateList(UpdateMatch.getResults());
			}
			
			if (fragmentFixtures != null && ((FragmentFixtures) fragmentFixtures).fixturesListAdapter != null) {
				((FragmentFixtures) fragmentFixtures).fixturesListAdapter.updateList(UpdateMatch.getFixtures());
			}
			
		}
	}



}
