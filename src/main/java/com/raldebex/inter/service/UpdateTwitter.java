package com.raldebex.inter.service;

import static com.raldebex.inter.service.FeedReader.getValue;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raldebex.inter.R;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Tweet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static cache of the tweets shared by the whole process, newest first. The feed gives all the
 * tweets at once; they are all stored in the twitter table, and the list shows them page by page
 * (NB_TWEETS at a time) from that table.
 */
public class UpdateTwitter {

	/**
	 * Null until getList, getFromDatabase or a non-empty synchronization fills it. getMore appends
	 * to it, so one of those must run first.
	 */
	public static List<Tweet> listTweets;

	/**
	 * Set only by a synchronization that brought at least one tweet. Null makes
	 * needSynchronization return true.
	 */
	public static Date lastUpdate;
	/**
	 * Cache lifetime in milliseconds: 900000 ms is 15 minutes.
	 */
	public static int timeToUpdate = 900000;

	/**
	 * Tweets per page. FragmentTwitter asks for more only once it shows more than 15 rows, so a
	 * page must be larger than that.
	 */
	private static final int NB_TWEETS = 20;

	/**
	 * Dates of the tweets feed, in RFC 822 form, e.g. "Sun, 12 Jan 2014 20:45:00 +0100".
	 */
	private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

	/**
	 * Returns true when nothing was synchronized in this process or the cache lifetime has passed.
	 */
	public static boolean needSynchronization(Context context){
		Date now = new Date();
		// The test is strict: with lastUpdate at t, the cache is still fresh at t + 900000 ms and
		// stale from t + 900001 ms.
		if(lastUpdate == null || now.getTime() > lastUpdate.getTime()+timeToUpdate){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Returns the cached tweets, reading the first page from the database when nothing is cached
	 * yet; never asks the server (FragmentTwitter calls this on the UI thread and synchronizes
	 * separately).
	 */
	public static List<Tweet> getList(Context context) throws Exception{
		if(listTweets == null){
			getFromDatabase(context);
		}
		return listTweets;
	}

	/**
	 * Replaces listTweets with the first page of the twitter table.
	 */
	public static void getFromDatabase(Context context) throws Exception{
		Log.i("Inter News", "Get Tweets from DB");
		listTweets = readDatabase(context, 0);
	}

	/**
	 * Appends to listTweets the page of the twitter table that follows the total tweets already
	 * shown; nothing is added once the table is exhausted.
	 */
	public static void getMore(Context context, int total) throws Exception{
		Log.i("Inter News", "More Tweets");
		// total is the start position of the next page, e.g. 20 shown tweets read positions 20 to
		// 39.
		listTweets.addAll(readDatabase(context, total));
	}

	/**
	 * Reads at most NB_TWEETS tweets of the twitter table, newest first, starting at position
	 * first; any failure is rethrown as a localized message.
	 */
	private static List<Tweet> readDatabase(Context context, int first) throws Exception{
		List<Tweet> listTweetsTemp = new ArrayList<Tweet>();
		Cursor cursor = null;
		try{
			// Pages are cut by position, so every query must give the same order; id orders the
			// tweets that share a date.
			cursor = context.getContentResolver().query(DataProvider.URI_TWITTER, DataProvider.projection_twitter, null, null, "date DESC, id");
			// False when first is at or past the row count, an empty table included, so an empty
			// list is returned.
			if(cursor.moveToPosition(first)){
				do{
					String user = cursor.getString(cursor.getColumnIndex("user"));
					String text = cursor.getString(cursor.getColumnIndex("text"));
					Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));

					listTweetsTemp.add(new Tweet(user, text, date));
				}
				while(listTweetsTemp.size() < NB_TWEETS && cursor.moveToNext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Tweets in the database.");
			// Callers show this localized message; the cause goes only to the log.
			throw new Exception(context.getResources().getString(R.string.error_synchronize_twitter));
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return listTweetsTemp;
	}

	/**
	 * Rewrites the twitter table with all the tweets of the feed. It runs on the caller's thread
	 * (the callers synchronize from doInBackground), so getMore finds every page as soon as
	 * synchronization returns; a failure is only logged.
	 */
	public static void saveDatabase(Context context, List<Tweet> listAllTweets){
		Log.i("Inter News", "Save Tweets in the DB");
		try{
			// The old rows go first so the table holds only this feed. An exception stops the loop
			// with only the earlier tweets inserted, and it is not passed on.
			context.getContentResolver().delete(DataProvider.URI_TWITTER, null, null);
			for(Tweet tweet : listAllTweets){
				context.getContentResolver().insert(DataProvider.URI_TWITTER, DataProvider.addTweet(tweet));
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to save the Tweets in the database.");
		}
	}

	/**
	 * Fetches the tweets, stores them all in the twitter table and replaces listTweets with the
	 * first page; an empty answer leaves the list, the table and lastUpdate unchanged.
	 */
	public static void synchronization(Context context) throws Exception{
		Log.i("Inter News", "Synchronization of the Tweets");

		try{
			Document document = FeedReader.read("http://www.football-news.example/android/tweets.xml", context.getResources().getString(R.string.error_synchronize_twitter));
			NodeList nodes = document.getDocumentElement().getElementsByTagName("tweet");

			// English, so the day and month names parse whatever the device locale. The formatter
			// is local to the call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
			List<Tweet> listAllTweets = new ArrayList<Tweet>();
			for(int i = 0; i < nodes.getLength(); i++){
				Element element = (Element)nodes.item(i);
				// An unparsable date throws here and fails the whole synchronization before
				// anything is saved.
				listAllTweets.add(new Tweet(getValue(element, "user"), getValue(element, "text"),
						dateFormat.parse(getValue(element, "date"))));
			}

			if(listAllTweets.size() > 0){
				// Set before saving, and saveDatabase only logs its failures, so a failed save
				// still counts as fresh for 15 minutes.
				lastUpdate = new Date();
				saveDatabase(context, listAllTweets);
				// The first page is read back from the table, so it is ordered as the pages
				// getMore adds.
				getFromDatabase(context);
			}
		}
		catch(Exception e){
			Log.e("Inter News", "Failed to Synchronize the Tweets");
			e.printStackTrace();
			throw new Exception(context.getResources().getString(R.string.error_synchronize_twitter));
		}
	}
}
