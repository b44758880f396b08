/*
 * Lists match results and opens the details screen for a tapped match. The adapter is built once
 * from UpdateMatch.getResults(); a click stores the tapped item in the static
 * UpdateMatch.currentMatch and swaps in a FragmentMatchDetails that receives no arguments, so the
 * chosen match is handed over only through that static field.
 */
package com.raldebex.inter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.raldebex.inter.adapters.ResultsListAdapter;
import com.raldebex.inter.models.Match;
import com.raldebex.inter.service.UpdateMatch;
import com.raldebex.inter.utils.AnalyticsUtils;

public class FragmentResults extends MyContentListFragment {


	private Context context;
	public ResultsListAdapter resultsListAdapter;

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

		AnalyticsUtils.getInstance(context).trackPageView("/results");

		resultsListAdapter = new ResultsListAdapter(context, UpdateMatch.getResults());
		setListAdapter(resultsListAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    
	    
	    try {
	    	// If the lookup or cast fails, the exception is only printed and currentMatch keeps
	    	// its previous value, yet the details screen still opens.
	    	UpdateMatch.currentMatch = (Match) resultsListAdapter.getItem(position);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	 
	    FragmentMatchDetails newFragment = new FragmentMatchDetails();
	  
	    
	    //Replace the current fragment with the new one
	    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	    
	    transaction.replace(R.id.fragment_container, newFragment);
	    // Putting the replacement on the back stack makes Back return to this list.
	    transaction.addToBackStack(null);
	    transaction.commit();
	}

	@Override
	public void back() {
		// Only these two host activities are finished; under any other host, back does nothing.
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
}
