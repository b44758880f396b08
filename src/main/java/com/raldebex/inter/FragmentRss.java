/*
 * Shows news items, reading stored items first and then fetching numbered pages of an XML feed,
 * with more pages loaded as the list scrolls to its end. onAttach starts a background read through
 * UpdateRss.getList; when it finishes, the adapter is refreshed and, if
 * UpdateRss.needSynchronization says so, page 1 is requested. loadRss sends an AQuery request
 * whose result AQuery delivers to callbackRss by method name, and callbackRss turns the entries
 * into RssItems that replace or extend the shared list in UpdateRss. Opening an article sets the
 * static UpdateRss.currentArticle before switching to a FragmentBrowser.
 */
package com.raldebex.inter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.raldebex.inter.adapters.RssListAdapter;
import com.raldebex.inter.models.RssItem;
import com.raldebex.inter.service.UpdateRss;
import com.raldebex.inter.utils.AnalyticsUtils;
import com.raldebex.inter.utils.AsyncTaskIO;
import com.raldebex.inter.utils.Html2Text;
import com.raldebex.inter.utils.StringUtils;
import com.raldebex.inter.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class FragmentRss extends MyContentListFragment implements
		AbsListView.OnScrollListener {

	private Context context;
	private RssListAdapter rssListAdapter;
	private boolean isAddingMore = false;
	/**
	 * Time of the last page request made by scrolling; null until the first one, and used to allow
	 * at most one request every 4 seconds.
	 */
	private Date lastDateAddingMore;
	/**
	 * While true, onScroll requests no further page.
	 */
	public boolean lastRefreshState = false;
	/**
	 * Row heights keyed by adapter position, filled by getScrolly as each row becomes the first
	 * visible one.
	 */
	private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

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
		// When opened from the widget, this jumps straight to the article at
		// UpdateRss.currentPosition but still finishes setting up the list underneath; the flag is
		// cleared so later News screens show the list.
		if (UpdateRss.fromWidget) {
			UpdateRss.fromWidget = false;
			FragmentBrowser newFragment = new FragmentBrowser();

			Bundle args = new Bundle();

			// The article reaches FragmentBrowser only through the static
			// UpdateRss.currentArticle; the Bundle set as its arguments stays empty.
			UpdateRss.currentArticle = UpdateRss.getRssList()
					.get(UpdateRss.currentPosition);

			newFragment.setArguments(args);

			// Replace the current fragment with the new one
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.fragment_container, newFragment);
			transaction.addToBackStack(null);

			transaction.remove(this).commit();
			
		}

		AnalyticsUtils.getInstance(context).trackPageView("/rss");

		rssListAdapter = new RssListAdapter(context, UpdateRss.getRssList());
		setListAdapter(rssListAdapter);
		// Scroll events feed onScroll, which triggers the loading of further pages.
		getListView().setOnScrollListener(this);

		getListView().setClickable(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// onAttach runs before onActivityCreated, so this read can finish before the adapter
		// exists; that is why onPostExecute checks rssListAdapter for null.
		new GetDataFromDBTaskRss().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FragmentBrowser newFragment = new FragmentBrowser();

		Bundle args = new Bundle();

		// The position indexes the same UpdateRss list that the adapter is given, so the row and
		// the article match.
		UpdateRss.currentArticle = UpdateRss.getRssList()
				.get(position);

		newFragment.setArguments(args);

		// Replace the current fragment with the new one
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();

		transaction.replace(R.id.fragment_container, newFragment);
		// The named back-stack entry makes Back return to this list from the article.
		transaction.addToBackStack("rssList");
		transaction.commit();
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

	public void synchronizeContent() {
		// A sync always restarts at page 1, which makes callbackRss replace the whole stored list
		// instead of appending to it.
		loadRss(context, 1);
	}

	public void loadRss(Context context, int page) {
		AQuery aq = new AQuery(context);

		Date now = new Date();

		// For language "en" and page 3 this gives ".../inter-en-3.xml?time=" followed by the
		// current milliseconds, so every request URL is different.
		String url = "http://www.feeds.example/selfoss/rss/inter-"
				+ Util.getLanguage(context) + "-" + page + ".xml?time="
				+ now.getTime();

		setRefreshActionItemState(true);
		// AQuery parses the response as XmlDom and calls this fragment's callbackRss by name with
		// the URL, the document and the status.
		aq.ajax(url, XmlDom.class, this, "callbackRss");

	}

	public void callbackRss(String url, XmlDom xml, AjaxStatus status)
			throws ParseException {

		// A null document means the request or parsing failed: the spinner is switched off and the
		// stored list is left unchanged.
		if (xml == null) {
			setRefreshActionItemState(false);
			return;
		}

		ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

		List<XmlDom> entries = xml.tags("entry");

		for (XmlDom entry : entries) {
			RssItem rssItem = null;

			String title = entry.tag("title").text();
			title = StringUtils.unescapeHTML(Html2Text.htmlText(Html2Text
					.stripCDATA(title))).replace("\n", "").replace("\t", "");
			String content = entry.tag("content").text();
			content = StringUtils.unescapeHTML(
					Html2Text.htmlText(Html2Text.stripCDATA(content)))
					.replace("\n", "").replace("\t", "");
			// The published text must match this pattern; otherwise parse throws ParseException
			// out of callbackRss, no item of that page is stored and the spinner is not switched
			// off.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'z");

			String published = entry.tag("published").text();

			Date date = simpleDateFormat.parse(published);
			String link = null;
			// link and image stay null for entries without a link or enclosure tag.
			if (entry.tag("link") != null)
				link = entry.tag("link").attr("href");

			String site = entry.tag("name").text();

			String image = null;
			if (entry.tag("enclosure") != null)
				image = entry.tag("enclosure").attr("url");

			rssItem = new RssItem();
			rssItem.setTitle(title);
			rssItem.setDescription(content);

			rssItem.setPubDate(date);

			rssItem.setSite(site);
			rssItem.setLink(link);
			rssItem.setImage(image);
			rssItems.add(rssItem);
		}
		// Page 1 replaces the stored list and any other page appends to it. The URL is checked
		// because the callback only receives the URL. Page 1 also lists the sources, and only
		// items of active sources are kept.
		if (url.contains("-1.xml")) {
			UpdateRss.listRssSource = UpdateRss.checkListSource(rssItems);
			UpdateRss.setRssList(UpdateRss.getActive(context, rssItems));
		} else
			UpdateRss.addToRssList(UpdateRss.getActive(context, rssItems));

		// The adapter is given the stored list after every page, so both a replaced list and an
		// extended list are shown.
		if (rssListAdapter != null)
			rssListAdapter.updateList(UpdateRss.getRssList());

		setRefreshActionItemState(false);
		
	}

	private class GetDataFromDBTaskRss extends
			AsyncTaskIO<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Loads the stored items into UpdateRss; on any exception the task returns false,
				// but onPostExecute still refreshes the list and runs the sync check.
				UpdateRss.getList(context);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.error_get_rss_database),
						Toast.LENGTH_SHORT).show();
			}
			if (rssListAdapter != null)
				rssListAdapter.updateList(UpdateRss.getRssList());

			if (UpdateRss.needSynchronization(context)) {
				synchronizeContent();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Paging by scroll only starts when the list holds more than 8 items and no refresh is
		// running.
		if (!lastRefreshState && totalItemCount > 8) {
			if (!isAddingMore) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					Date now = new Date();

					// The 4000 ms gap stops the repeated scroll events near the end of the list
					// from sending several requests for the same page.
					if (lastDateAddingMore == null
							|| (now.getTime() - lastDateAddingMore.getTime()) > 4000) {
						lastDateAddingMore = now;
						try {

							// At most 10 items per page with pages starting at 1: the next page
							// follows the pages shown, the last of which may hold fewer than 10.
							int page = (int) Math.ceil(UpdateRss.getRssList()
									.size() / 10.0) + 1;
							// Example: 15 stored items give ceil(1.5) + 1 = 3, and 20 items also
							// give 2 + 1 = 3, so page 3 is requested in both cases.
							loadRss(context, page);

						} catch (Exception e) {

							e.printStackTrace();
						}
					}

				}

			}
		}
	}

	/**
	 * Estimates the list's vertical scroll offset in pixels as the hidden part of the first
	 * visible row plus the stored heights of all rows above it, with unseen rows counting as 0.
	 * Example: first visible position 2 with its top at -30 and stored heights 100 and 120 gives
	 * 30 + 220 = 250. The list must have at least one child row.
	 */
	private int getScrolly() {
		View firstRow = getListView().getChildAt(0);

		int scrollY = -firstRow.getTop();
		listViewItemHeights.put(getListView().getFirstVisiblePosition(),
				firstRow.getHeight());
		for (int i = 0; i < getListView().getFirstVisiblePosition(); ++i) {
			if (listViewItemHeights.get(i) != null)

				scrollY += listViewItemHeights.get(i);
		}

		return scrollY;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       inflater.inflate(R.menu.menu_rss, menu);
       // The menu is kept in the inherited mOptionsMenu field.
       mOptionsMenu = menu;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			synchronizeContent();
			return false;
		case android.R.id.home:
			back();
			return false;
		case R.id.menu_manage_rss:
			// The dialog receives this fragment through a static setter before it is shown.
			ManageRssDialogFragment.setFragment(this);
			ManageRssDialogFragment.newInstance().show(getFragmentManager(), "dialog");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

}
