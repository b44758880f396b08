/*
 * Holds news articles in static memory, mirrored to a content-provider table and refreshed through
 * NewsParser. getList falls back from memory to the database but never to the network.
 * synchronization fetches page 1, keeps only articles whose site is enabled in shared preferences,
 * derives the distinct source list, stamps lastUpdate and rewrites the table on a background
 * thread. getMore appends later pages to the list in memory, and init clears all cached state.
 */
package com.raldebex.inter.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.raldebex.inter.R;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.RssItem;
import com.raldebex.inter.models.Source;
import com.raldebex.inter.parsers.NewsParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UpdateRss {

	private static List<RssItem> listRssItems;
	
	public static List<Source> listRssSource;

	public static Date lastUpdate;
	/**
	 * Fifteen minutes in milliseconds.
	 */
	private static int timeToUpdate = 900000;
	
	public static RssItem currentArticle;
	public static Integer currentPosition = 0;
	public static Boolean fromWidget = false;
	
	/**
	 * After a reset, the next getList reads the database again and needSynchronization returns
	 * true.
	 */
	public static void init(){
		listRssItems = null;
		listRssSource = null;
		lastUpdate = null;
	}
	
	public static void setRssList(List<RssItem> rssItems){
		listRssItems = rssItems;
	}
	
	/**
	 * Requires a list already in place, then re-sorts the whole list, old and new items together.
	 */
	public static void addToRssList(List<RssItem> rssItems){
		listRssItems.addAll(rssItems);
		Collections.sort(listRssItems);
	}
	
	public static List<RssItem> getRssList(){
		return listRssItems;
	}
	
	public static boolean needSynchronization(Context context){
		Date now = new Date();
		if(lastUpdate == null || now.getTime() > lastUpdate.getTime()+timeToUpdate){
			return true;
		}
		else{
			return false; 
		}	
	}
	
	/**
	 * An empty table gives an empty list, not null, and the server is never contacted here.
	 */
	public static List<RssItem> getList(Context context) throws Exception{
		
		if(listRssItems != null){
			return listRssItems;
		}
		else{
			getFromDatabase(context);
			if(listRssItems != null){
				return listRssItems;
			}
			else{
				return null;
			}
		}
	}
	
	public static void getFromDatabase(Context context) throws Exception{
		Log.i("Inter News", "Get Rss from DB");
		
		Cursor cursor = null;
		
		try{
			cursor = context.getContentResolver().query(DataProvider.URI_RSS, DataProvider.projection_rss, null, null, null);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Rss in the database.");
			throw new Exception(context.getResources().getString(R.string.error_add_more_poll_comments));
		}
	
		listRssItems = new ArrayList<RssItem>();
						
		try{
			while(cursor.moveToNext()){
 				String title = cursor.getString(cursor.getColumnIndex("title"));
 				String description = cursor.getString(cursor.getColumnIndex("description"));
 				String link = cursor.getString(cursor.getColumnIndex("link"));
            	String site = cursor.getString(cursor.getColumnIndex("site"));
            	Long pubDate = cursor.getLong(cursor.getColumnIndex("pubDate"));
            	String image = cursor.getString(cursor.getColumnIndex("image"));
            				
            	Date date = new Date(pubDate);
			    		
            	RssItem rssItem = new RssItem(title, description, date, link, site,image);
            	listRssItems.add(rssItem);						
			}
			Collections.sort(listRssItems);  
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Rss in the database.");
			throw new Exception(context.getResources().getString(R.string.error_get_rss_database));
		}
		finally{
			cursor.close();
		}
		
	}
	
	/**
	 * Only the two listed exception types are wrapped; any other propagates unchanged. An empty
	 * result leaves the list, the sources and lastUpdate as they were.
	 */
	public static void synchronization(Context context) throws Exception{	
		List<RssItem> listRssItemsTemp = null;
		
    	try{
    		listRssItemsTemp = NewsParser.getArticles(context, 1);
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Rss from the server. (UnsupportedEncodingException)");
			throw new Exception(context.getResources().getString(R.string.error_synchronize_rss));
		}
		catch(IOException e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Rss from the server. (IOException)");
			throw new Exception(context.getResources().getString(R.string.error_synchronize_rss));
		}
		
		//Save the news in the database and in the list
		if(listRssItemsTemp != null && listRssItemsTemp.size()>0){	
			lastUpdate = new Date();
			listRssItems = new ArrayList<RssItem>();
			listRssItems = getActive(context, listRssItemsTemp);
			listRssSource = new ArrayList<Source>();
			// Built from the unfiltered items, so sites hidden by getActive still appear as
			// sources.
			listRssSource = checkListSource(listRssItemsTemp);		
			saveDatabase(context);
		}
	}
	

	/**
	 * Appends the page without the site filter or sorting that synchronization and addToRssList
	 * apply, and does not save it.
	 */
	public static void getMore(Context context, int page) throws Exception{
		List<RssItem> listRssItemsTemp = null;
		
		try{
    		listRssItemsTemp = NewsParser.getArticles(context, page);
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Rss from the server. (UnsupportedEncodingException)");
			throw new Exception(context.getResources().getString(R.string.error_synchronize_rss));
		}
		catch(IOException e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Rss from the server. (IOException)");
			throw new Exception(context.getResources().getString(R.string.error_synchronize_rss));
		}
		
		//Add the news to the list
		if(listRssItemsTemp != null && listRssItemsTemp.size()>0){
			listRssItems.addAll(listRssItemsTemp);			
		}
	}
	
	/**
	 * Keeps first-seen order by comparing site strings; for example, sites A, B, A, C give A, B,
	 * C.
	 */
	public static List<Source> checkListSource(List<RssItem> listRss){
		List<Source> listSource = new ArrayList<Source>();
		for(RssItem rssItem : listRss){
			boolean isNewSite = true;
			for(Source source : listSource){
				if(rssItem.getSite().equals(source.getSite())){
					isNewSite = false;
					break;
				}
			}
			if(isNewSite){
				listSource.add(new Source(rssItem.getSite(), ""));
			}
		}
		return listSource;
	}
	
	
	/**
	 * A site with no stored preference defaults to "1" and is kept. Any other stored value hides
	 * its articles.
	 */
	public static List<RssItem> getActive(Context context, List<RssItem> listRssItemsTemp){
		List<RssItem> listRssItemActive = new ArrayList<RssItem>();
		
		SharedPreferences settings = context.getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);
		
		for(RssItem rssItem : listRssItemsTemp){
			String active = settings.getString(rssItem.getSite(), "1");
			
			if(active.equals("1")){
				listRssItemActive.add(rssItem);
			}
		}
		return listRssItemActive;
	}
	
	/**
	 * The thread reads listRssItems when it runs, not when saveDatabase is called. It deletes
	 * every row, then inserts each item; failures are only logged.
	 */
	public static void saveDatabase(final Context context)  throws Exception{
		new Thread(new Runnable() {
			
			public void run() {
				Log.i("Inter News", "Save Rss in the DB");
				
				try{	
					context.getContentResolver().delete(DataProvider.URI_RSS, null, null);
							
					for(RssItem rssItem : listRssItems){
				    	context.getContentResolver().insert(DataProvider.URI_RSS, DataProvider.addRss(rssItem));  	
				    }	 
				}
				catch(Exception e){
					e.printStackTrace();
					Log.e("Inter News", "Failed to save the Rss in the database.");
				}				 								
			}
		}).start();			
	}

}
