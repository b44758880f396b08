package com.raldebex.inter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.inter.models.RssItem;
import com.raldebex.inter.service.UpdateRss;
import com.raldebex.inter.utils.AnalyticsUtils;

/**
 * Shows the article held in UpdateRss.currentArticle: title, source and date, text and link.
 * FragmentRss puts it on the back stack, so back returns to the news list.
 */
public class FragmentBrowser extends MyContentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browser, container, false);

		// UpdateRss.currentArticle must be set before this fragment is created. It is read from
		// the static field, not from the fragment arguments.
		RssItem article = UpdateRss.currentArticle;
		((TextView) view.findViewById(R.id.browser_title)).setText(article.getTitle());
		((TextView) view.findViewById(R.id.browser_info)).setText(article.getSite() + " - " + article.getDisplayDate().toString());
		((TextView) view.findViewById(R.id.browser_text)).setText(article.getDescription());
		// The layout's autoLink makes the link open in a browser when tapped.
		((TextView) view.findViewById(R.id.browser_link)).setText(article.getLink());

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Counted once each time the fragment's activity is created.
		AnalyticsUtils.getInstance(context).trackPageView("/rss/article");
	}

	@Override
	public void back() {
		// Undoes the transaction that added this fragment, showing the news list again.
		getFragmentManager().popBackStack();
	}
}
