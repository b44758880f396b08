/*
 * Keeps one shared, in-memory list of polls, backed by a content-provider table and refreshed from
 * a web service that returns XML. getList tries memory first, then the database, then the network.
 * synchronization replaces the list, stamps lastUpdate and rewrites the table on a background
 * thread. morePolls appends a further page to the list already loaded. The add methods send GET
 * requests carrying the session cookie and map the first reply line to an error string, to
 * "unknown" after opening the accounts screen, or to an empty string otherwise.
 */
package com.raldebex.inter.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.raldebex.inter.AccountsActivity;
import com.raldebex.inter.R;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Poll;
import com.raldebex.inter.utils.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdatePolls {

	/**
	 * Shared by every caller in the process and null until first loaded. morePolls calls addAll on
	 * it, so it must be filled by getFromDatabase or synchronization first.
	 */
	public static List<Poll> listPoll;
	
	/**
	 * Set only when synchronization parses at least one poll. While it is null,
	 * needSynchronization returns true.
	 */
	public static Date lastUpdate;
	/**
	 * Refresh window in milliseconds (10 seconds), compared against lastUpdate.
	 */
	public static int timeToUpdate = 10000;
	
	/**
	 * Uses a strict comparison: with lastUpdate at 1,000,000 ms, a call at 1,010,000 returns false
	 * and a call at 1,010,001 returns true.
	 */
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
	 * getFromDatabase either throws or leaves listPoll non-null, even if the table has no rows. An
	 * empty table therefore yields an empty list that is returned as is.
	 */
	public static List<Poll> getList(Context context) throws Exception{
		
		if(listPoll != null){
			return listPoll;
		}
		else{
			getFromDatabase(context);
			if(listPoll != null){
				return listPoll;
			}
			else{
				UpdatePolls.synchronization(context);
				if(listPoll != null){
					return listPoll;
				}
				else{
					return null;
				}
			}
		}
	}
	
	/**
	 * Rebuilds listPoll from every stored row and sorts it by Poll's natural order. Query or read
	 * failures are logged and rethrown as one localized message.
	 */
	public static void getFromDatabase(Context context) throws Exception{
		Log.i("Inter News", "Get Poll from DB");
		
		Cursor cursor = null;
		
		try{
			cursor = context.getContentResolver().query(DataProvider.URI_POLL, DataProvider.projection_poll, null, null, null);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Poll in the database.");
			throw new Exception(context.getResources().getString(R.string.error_get_polls_database));
		}
	
		// Assigned before the loop, so the shared list is replaced rather than appended to.
		listPoll = new ArrayList<Poll>();
						
		try{
			while(cursor.moveToNext()){
				String id = null;
				// getString returns null for an SQL NULL column. Checking it first keeps missing
				// numeric columns null instead of reading them with getInt.
				if(cursor.getString(cursor.getColumnIndex("id")) != null){
					id = cursor.getString(cursor.getColumnIndex("id"));
				}
				String user = null;
				if(cursor.getString(cursor.getColumnIndex("user")) != null){
            		user = cursor.getString(cursor.getColumnIndex("user"));
				}
				String title = null;
				if(cursor.getString(cursor.getColumnIndex("title")) != null){
					title = cursor.getString(cursor.getColumnIndex("title"));
				}
				// Both dates are stored as milliseconds since the epoch.
				Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
				Date lastCommentDate = new Date(cursor.getLong(cursor.getColumnIndex("lastComment")));
				Integer iLikeNum = null;
				if(cursor.getString(cursor.getColumnIndex("iLikeNum")) != null){
					iLikeNum = cursor.getInt(cursor.getColumnIndex("iLikeNum"));
				}
 				Integer iDislikeNum = null;
 				if(cursor.getString((cursor.getColumnIndex("iDislikeNum"))) != null){
 					iDislikeNum = cursor.getInt(cursor.getColumnIndex("iDislikeNum"));
 				}
 				Integer iDontcareNum = null;
 				if(cursor.getString((cursor.getColumnIndex("iDontcareNum"))) != null){
 					iDontcareNum = cursor.getInt(cursor.getColumnIndex("iDontcareNum"));
 				}
 				Integer nbComments = null;
 				if(cursor.getString(cursor.getColumnIndex("nbComments")) != null){
 					nbComments = cursor.getInt(cursor.getColumnIndex("nbComments"));
 				}
 				Poll poll = new Poll(id, user, title, date, lastCommentDate, iLikeNum, iDislikeNum, iDontcareNum, nbComments);
 				listPoll.add(poll);						
			}
			Collections.sort(listPoll);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Poll in the database.");
			throw new Exception(context.getResources().getString(R.string.error_get_polls_database));
		}
		finally{
			// Runs on success and on failure, so the cursor is released either way.
			cursor.close();
		}
	}
	
	/**
	 * Returns as soon as the thread starts, so callers cannot tell when the write finishes or
	 * whether it succeeded; errors are only logged. All rows are deleted before the snapshot is
	 * reinserted.
	 */
	public static void saveDatabase(final Context context)  throws Exception{
		final List<Poll> polls = new ArrayList<Poll>(listPoll);
		new Thread(new Runnable() {
			
			public void run() {
				Log.i("Inter News", "Save Poll in the DB");
				
				try{	
					context.getContentResolver().delete(DataProvider.URI_POLL, null, null);
							
					// Iterates a copy of listPoll taken before the thread started, so morePolls or a
					// new synchronization changing listPoll meanwhile does not reach it.
					for(Poll s : polls){
				    	context.getContentResolver().insert(DataProvider.URI_POLL, DataProvider.addPoll(s));  	
				    }	 
				}
				catch(Exception e){
					e.printStackTrace();
					Log.e("Inter News", "Failed to save the Poll in the database.");
				}				 								
			}
		}).start();			
	}
	
	/**
	 * Reads the first element of each field name inside every poll element. The id and the four
	 * counts are required: a missing element or empty text gives a null first child and a
	 * NullPointerException, and non-numeric counts make Integer.valueOf throw. synchronization and
	 * morePolls turn either failure into their localized error.
	 */
	private static ArrayList<Poll> parseData(NodeList nodes){
		ArrayList<Poll> listPollsTemp = new ArrayList<Poll>();
			
		for(int i = 0; i < nodes.getLength(); i++) {				
			Element element = (Element)nodes.item(i);
				
			Element elementId = (Element)element.getElementsByTagName("id").item(0); 
			Element elementUser = (Element)element.getElementsByTagName("user").item(0);
			Element elementTitle = (Element)element.getElementsByTagName("title").item(0);
			Element elementDate = (Element)element.getElementsByTagName("date").item(0);
			Element elementLastComment = (Element)element.getElementsByTagName("lastComment").item(0);
			Element elementILikeNum = (Element)element.getElementsByTagName("iLikeNum").item(0);
			Element elementIDislikeNum = (Element)element.getElementsByTagName("iDislikeNum").item(0);
			Element elementIDontcareNum = (Element)element.getElementsByTagName("iDontcareNum").item(0);
			Element elementNbComments = (Element)element.getElementsByTagName("nbComments").item(0);
							
			String id = elementId.getFirstChild().getNodeValue();
			String user = elementUser.getFirstChild().getNodeValue();
			// When the text is spread over several child nodes, their values are appended in
			// order, so the whole text is kept rather than only the first piece.
			if(elementUser.getChildNodes().getLength()>1){
				Node nodeTemp = elementUser.getFirstChild();
				nodeTemp = nodeTemp.getNextSibling();
				while(nodeTemp != null){
					user = user+nodeTemp.getNodeValue();
					nodeTemp = nodeTemp.getNextSibling();
				}					
			}
			String title = elementTitle.getFirstChild().getNodeValue();
			if(elementTitle.getChildNodes().getLength()>1){
				Node nodeTemp = elementTitle.getFirstChild();
				nodeTemp = nodeTemp.getNextSibling();
				while(nodeTemp != null){
					title = title+nodeTemp.getNodeValue();
					nodeTemp = nodeTemp.getNextSibling();
				}					
			}
			Date date = null;
			// The dates are optional: a missing element, an element with no child, or empty text
			// leaves them null. Other text is read with the Date(String) constructor.
			if(elementDate != null && elementDate.getFirstChild() != null && !elementDate.getFirstChild().getNodeValue().equals("")){
				date = new Date(elementDate.getFirstChild().getNodeValue());
			}
			Date lastCommentDate = null;
			if(elementLastComment != null && elementLastComment.getFirstChild() != null && !elementLastComment.getFirstChild().getNodeValue().equals("")){
				lastCommentDate = new Date(elementLastComment.getFirstChild().getNodeValue());
			}
			Integer iLikeNum = Integer.valueOf(elementILikeNum.getFirstChild().getNodeValue());
			Integer iDislikeNum = Integer.valueOf(elementIDislikeNum.getFirstChild().getNodeValue());
			Integer iDontcareNum = Integer.valueOf(elementIDontcareNum.getFirstChild().getNodeValue());
			Integer nbComments = Integer.valueOf(elementNbComments.getFirstChild().getNodeValue());
								
			Poll poll = new Poll(id, user, title, date, lastCommentDate, iLikeNum, iDislikeNum, iDontcareNum, nbComments);
			listPollsTemp.add(poll);	
		}
		return listPollsTemp;
	}
	
	/**
	 * Only when the reply holds at least one poll are the list replaced, lastUpdate stamped and
	 * the table rewritten. A reply with no polls leaves the previous list and timestamp untouched.
	 * Any failure, including a non-200 status, is rethrown as a single localized message.
	 */
	public static void synchronization(Context context) throws Exception{
		Log.i("Inter News", "Synchronization of the Polls");
			
		HttpsURLConnection conn = null;
		try{
			// Open a HTTPS URL connection
			URL webServiceURL = new URL("https://sport-forums.appspot.com/secure/getPolls?api_version=2&club=inter&language="+Util.getLanguage(context));
			conn = (HttpsURLConnection)webServiceURL.openConnection();
			        
			//Failed to synchronize the polls
			if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK){
				Log.e("Inter News", "Failed to Synchronize the Polls");
				throw  new Exception(context.getResources().getString(R.string.error_synchronize_polls));
			}
			            
			ArrayList<Poll> listPollsTemp = new ArrayList<Poll>();
			
			InputStream inputStream = conn.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try{
				// Refusing DOCTYPE declarations stops the parser from processing DTDs or expanding
				// entities declared in the reply. Parsers that reject the feature keep their
				// defaults.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException e){
				// Feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
		        
			Document document = db.parse(inputStream);
			// getElementsByTagName matches poll elements at any depth below the root.
			NodeList nodes = document.getDocumentElement().getElementsByTagName("poll");
			        
			if(nodes.getLength() > 0) {
				listPollsTemp = parseData(nodes);
			}
				   
			//Save the polls in the database and in the list
			if(listPollsTemp != null && listPollsTemp.size()>0){
				lastUpdate = new Date();
				// The sorted list is complete before saveDatabase copies it, so the table receives
				// the sorted order.
				listPoll = new ArrayList<Poll>();
				listPoll.addAll(listPollsTemp);
				Collections.sort(listPoll);		    
				saveDatabase(context);
			}		
		}
		catch(Exception e){
			Log.e("Inter News", "Failed to Synchronize the Polls");
			e.printStackTrace();
		    throw  new Exception(context.getResources().getString(R.string.error_synchronize_polls));	
		}
		finally{
			if(conn != null){
				conn.disconnect();
			}
		}
	}
	
    /**
     * Passes min through as a query parameter. The new page is sorted on its own and appended
     * after the existing entries, so order holds within each batch rather than across them.
     * Neither the database nor lastUpdate is touched.
     */
    public static void morePolls(Context context, int min) throws Exception{  	
		Log.i("Inter News", "MorePolls");
				
		HttpsURLConnection conn = null;
		try{
			// Open a HTTPS URL connection
		    URL webServiceURL = new URL("https://sport-forums.appspot.com/secure/getPolls?api_version=2&club=inter&language="+Util.getLanguage(context)+"&min="+min);
		    conn = (HttpsURLConnection)webServiceURL.openConnection();

			//Failed to add more Polls
		    if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK){											
				Log.e("Inter News", "Failed to add more Polls");
				throw  new Exception(context.getResources().getString(R.string.error_add_more_polls));
			}
					
		    ArrayList<Poll> listPollsTemp = new ArrayList<Poll>();
			InputStream inputStream = conn.getInputStream();		
				
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try{
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException e){
				// Feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document document = db.parse(inputStream);
			NodeList nodes = document.getDocumentElement().getElementsByTagName("poll");
				
			// Get all the polls
		    if(nodes.getLength() > 0) {
		    	listPollsTemp = parseData(nodes);
		    }
				   
		    //Add the new polls to the main list
		    if(listPollsTemp != null && listPollsTemp.size()>0){
		    	Collections.sort(listPollsTemp);
		    	listPoll.addAll(listPollsTemp);		    	
		    }					
		}
		catch(Exception e){
		    Log.e("Inter News", "Failed to add more Polls");
		    throw new Exception(context.getResources().getString(R.string.error_add_more_polls));
		}
		finally{
			if(conn != null){
				conn.disconnect();
			}
		}
	}
    
    /**
     * Null title or device is sent as an empty string. Only the first reply line is read, and the
     * checks run in a fixed order: "banish", then "user unknown" or "not logged in", then
     * "failed". For example, "failed: not logged in" returns "unknown". An empty body makes
     * readLine return null, and the resulting exception is reported as error_save.
     */
    public static String addPoll(Context context, String title, String device) {			
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try{

			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			if(title != null){
				parameters.add(new BasicNameValuePair("title", title));
			}
			else{
				parameters.add(new BasicNameValuePair("title", ""));
			}
			if(device != null){
				parameters.add(new BasicNameValuePair("device", device));
			}
			else{
				parameters.add(new BasicNameValuePair("device", ""));
			}
			parameters.add(new BasicNameValuePair("club", "inter"));
			parameters.add(new BasicNameValuePair("language", Util.getLanguage(context)));
				
			//Generate URL with all the parameters
			String paramString = URLEncodedUtils.format(parameters, "UTF-8");
		    String addURL = "https://sport-forums.appspot.com/secure/addPoll?"   + paramString;
				
			//Send the request to the server
		    HttpGet request = new HttpGet(addURL);
		    // Sends the stored session cookie so the server can identify the user.
		    request.setHeader("Cookie", (Util.getCookie(context)));            
		    HttpResponse response = httpClient.execute(request);

		    //Get the results
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    if(rd != null) {	
		    	String line =rd.readLine();  
		    	if(line.contains("banish")){
		    		return context.getResources().getString(R.string.error_banish);
		    	}else
		    	//if the user doesn't exist
		    	if(line.contains("user unknown") || line.contains("not logged in")) {					
    				Intent goToAccountActivity = new Intent(context, AccountsActivity.class);
    				context.startActivity(goToAccountActivity);	
    				return "unknown";					
				}
		    	else{
		    		if(line.contains("failed")) {
		    			return context.getResources().getString(R.string.error_save);
		    		}	
		    	}
		    }
		}
		catch(Exception e){
		   e.printStackTrace();
		   return context.getResources().getString(R.string.error_save);
		}
		finally{
			// Closes the connection, and with it the reply being read.
			httpClient.getConnectionManager().shutdown();
		}
		return "";
    }
    
    /**
     * Same request and reply handling as addPoll, with the poll id and the score's decimal text
     * (score 1 sends "score=1"); null values become empty strings.
     */
    public static String addVote(Context context, String pollId, Integer score) {			
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try{

			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			if(pollId != null){
				parameters.add(new BasicNameValuePair("pollId", pollId.toString()));
			}
			else{
				parameters.add(new BasicNameValuePair("pollId", ""));
			}
			if(score != null){
				parameters.add(new BasicNameValuePair("score", score.toString()));
			}
			else{
				parameters.add(new BasicNameValuePair("score", ""));
			}
			parameters.add(new BasicNameValuePair("club", "inter"));
			parameters.add(new BasicNameValuePair("language", Util.getLanguage(context)));	
			
			//Generate URL with all the parameters
			String paramString = URLEncodedUtils.format(parameters, "UTF-8");
		    String addURL = "https://sport-forums.appspot.com/secure/addVote?"   + paramString;
		
			//Send the request to the server
		    HttpGet request = new HttpGet(addURL);
		    request.setHeader("Cookie", (Util.getCookie(context)));            
		    HttpResponse response = httpClient.execute(request);

		    //Get the results
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    if(rd != null) {		      
		      
		      String line =rd.readLine();  
		      if(line.contains("banish")){
		    		return context.getResources().getString(R.string.error_banish);
		      } else
		      //if the user doesn't exist
		      if(line.contains("user unknown") || line.contains("not logged in")) {					
					Intent goToAccountActivity = new Intent(context, AccountsActivity.class);
					context.startActivity(goToAccountActivity);	
					return "unknown";					
			  }else {
					if(line.contains("failed")) {
						return context.getResources().getString(R.string.error_save);
					}	
				}
		    }
		}
		catch(Exception e){
		   e.printStackTrace();
		   return context.getResources().getString(R.string.error_save);
		}
		finally{
			// Closes the connection, and with it the reply being read.
			httpClient.getConnectionManager().shutdown();
		}
		return "";
    }
    
    /**
     * Same request and reply handling as addPoll, sending only the poll id plus club and language.
     */
    public static String addAbuse(Context context, String pollId) {			
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try{

			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
							
			if(pollId != null){
				parameters.add(new BasicNameValuePair("pollId", pollId.toString()));
			}
			else{
				parameters.add(new BasicNameValuePair("pollId", ""));
			}
			parameters.add(new BasicNameValuePair("club", "inter"));
			parameters.add(new BasicNameValuePair("language", Util.getLanguage(context)));
			
			//Generate URL with all the parameters
			String paramString = URLEncodedUtils.format(parameters, "UTF-8");
		    String addURL = "https://sport-forums.appspot.com/secure/addAbusePoll?"  + paramString;
		
			//Send the request to the server
		    HttpGet request = new HttpGet(addURL);
		    request.setHeader("Cookie", (Util.getCookie(context)));            
		    HttpResponse response = httpClient.execute(request);

		    //Get the results
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    if(rd != null) {		      
		      
		      String line =rd.readLine();  
		      if(line.contains("banish")){
		    		return context.getResources().getString(R.string.error_banish);
		      } else
		      //if the user doesn't exist
		      if(line.contains("user unknown") || line.contains("not logged in")) {					
					Intent goToAccountActivity = new Intent(context, AccountsActivity.class);
					context.startActivity(goToAccountActivity);	
					return "unknown";					
			  }else {
					if(line.contains("failed")) {
						return context.getResources().getString(R.string.error_save);
					}	
				}
		    }
		}
		catch(Exception e){
		   e.printStackTrace();
		   return context.getResources().getString(R.string.error_save);
		}
		finally{
			// Closes the connection, and with it the reply being read.
			httpClient.getConnectionManager().shutdown();
		}
		return "";
    }
}
