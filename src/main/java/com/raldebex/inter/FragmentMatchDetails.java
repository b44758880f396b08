package com.raldebex.inter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.inter.adapters.MatchDetailsListAdapter;
import com.raldebex.inter.models.Match;
import com.raldebex.inter.service.UpdateMatch;
import com.raldebex.inter.utils.AnalyticsUtils;

/**
 * Shows the score of UpdateMatch.currentMatch above its incidents. FragmentResults puts it on the
 * back stack, so back returns to the results.
 */
public class FragmentMatchDetails extends MyContentListFragment {

	/**
	 * Builds only the score header here; the incident list is attached in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_match_details, container, false);

		// UpdateMatch.currentMatch must be set before this fragment opens. It is read from the
		// static field, not from the arguments.
		Match match = UpdateMatch.currentMatch;
		((TextView) view.findViewById(R.id.match_details_home)).setText(match.getClubDomicile());
		((TextView) view.findViewById(R.id.match_details_score)).setText(match.getNbButClubDomicile() + " - " + match.getNbButClubExterieur());
		((TextView) view.findViewById(R.id.match_details_away)).setText(match.getClubExterieur());

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AnalyticsUtils.getInstance(context).trackPageView("/matchdetails");

		// The incidents come from the local database, read once when the screen opens.
		setListAdapter(new MatchDetailsListAdapter(context, UpdateMatch.getIncidents(context)));
	}

	@Override
	public void back() {
		// Undoes the transaction that added this fragment, returning to the results.
		getFragmentManager().popBackStack();
	}
}
