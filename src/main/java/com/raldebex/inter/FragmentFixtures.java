/*
 * Lists the upcoming matches UpdateMatch holds when the fragment's activity is created; taps on
 * rows do nothing, and back finishes a ContentActivity or MainActivity host.
 */
package com.raldebex.inter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.raldebex.inter.adapters.FixturesListAdapter;
import com.raldebex.inter.service.UpdateMatch;
import com.raldebex.inter.utils.AnalyticsUtils;

/**
 * The list of upcoming matches; FragmentCalendar pushes refreshed data through the public
 * fixturesListAdapter.
 */
public class FragmentFixtures extends MyContentListFragment {
	
	/**
	 * Stays null until onActivityCreated runs, which is why FragmentCalendar checks it before
	 * updating; a new adapter is built each time the tab re-adds this fragment.
	 */
	public FixturesListAdapter fixturesListAdapter;
	private Context context;


    @Override
    public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onPause() {
		super.onPause();
	}

    /**
     * Crée la liste des matchs à venir
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();

		setHasOptionsMenu(true);

		AnalyticsUtils.getInstance(context).trackPageView("/fixtures");
		
		// Starts from the fixtures present at this moment; later data only arrives through
		// updateList calls from outside.
		fixturesListAdapter = new FixturesListAdapter(context, UpdateMatch.getFixtures());
		setListAdapter(fixturesListAdapter);
	}
	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void back() {
		 if (context instanceof ContentActivity) {
			((ContentActivity) context).finishActivity();
	    } else if (context instanceof MainActivity) {
	    	((MainActivity) context).finishActivity();
	    }
	}
	
}
