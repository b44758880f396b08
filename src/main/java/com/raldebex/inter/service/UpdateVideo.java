package com.raldebex.inter.service;

import static com.raldebex.inter.service.FeedReader.getValue;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.CategoryVideo;
import com.raldebex.inter.models.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Videos of the categories CategoryVideo lists for the current language. Each category is an MRSS
 * feed; the videos of all the categories are kept in the video table, and the lists are read from
 * there page by page (NB_VIDEOS at a time).
 */
public class UpdateVideo {

	/** The video FragmentVideo plays. */
	public static Video currentVideo;

	/**
	 * Quality of the link FragmentVideo plays, from 1 (lowest bitrate) to 6; see
	 * Video.getHtmlLink.
	 */
	public static int quality = 2;

	/**
	 * Null until a synchronization brings at least one video; init sets it back to null.
	 */
	public static Date lastUpdate;
	/**
	 * Cache lifetime in milliseconds: 900000 ms is 15 minutes.
	 */
	public static int timeToUpdate = 900000;

	/** Videos per page of a category list. */
	private static final int NB_VIDEOS = 10;

	/**
	 * Dates of the MRSS feeds (pubDate), in RFC 822 form, e.g. "Sun, 12 Jan 2014 20:45:00 +0100".
	 */
	private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

	/**
	 * Forgets the videos of the previous language: the next needSynchronization returns true and
	 * the video table is emptied.
	 */
	public static void init(Context context){
		lastUpdate = null;
		currentVideo = null;
		// Empty until the next synchronization, so the lists show nothing in between.
		context.getContentResolver().delete(DataProvider.URI_VIDEO, null, null);
	}

	public static void setCurrentVideo(Video video){
		currentVideo = video;
	}

	/**
	 * Returns true when nothing was synchronized in this process or the cache lifetime has passed.
	 */
	public static boolean needSynchronization(){
		Date now = new Date();
		// Strict test, as in UpdateTwitter: fresh up to exactly 900000 ms after lastUpdate.
		if(lastUpdate == null || now.getTime() > lastUpdate.getTime()+timeToUpdate){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Returns the first page of the category's videos in the video table, newest first.
	 */
	public static List<Video> getFromDatabase(Context context, String category) throws Exception{
		Log.i("Inter News", "Get Videos from DB");
		return readDatabase(context, category, NB_VIDEOS);
	}

	/**
	 * Returns the videos already shown followed by the next page of the category, read again from
	 * the video table; the list has no more videos than shownVideos once the table is exhausted.
	 */
	public static List<Video> getMore(Context context, List<Video> shownVideos, String category) throws Exception{
		Log.i("Inter News", "More Videos");
		// Reads again from the first row, so callers must replace their list with the result
		// rather than append it. Example: 10 shown videos read up to 20.
		return readDatabase(context, category, shownVideos.size() + NB_VIDEOS);
	}

	/**
	 * Reads at most number videos of the category, newest first.
	 */
	private static List<Video> readDatabase(Context context, String category, int number) throws Exception{
		List<Video> listVideos = new ArrayList<Video>();
		// The category is bound as an argument, not spliced into the selection. id orders the
		// videos that share a date, so each read gives the same order.
		Cursor cursor = context.getContentResolver().query(DataProvider.URI_VIDEO, DataProvider.projection_video,
				"category = ?", new String[] { category }, "date DESC, id");
		try{
			// The size is checked first, so the cursor never moves past the last row kept.
			while(listVideos.size() < number && cursor.moveToNext()){
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String description = cursor.getString(cursor.getColumnIndex("description"));
				Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
				String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
				String link1 = cursor.getString(cursor.getColumnIndex("link1"));
				String link2 = cursor.getString(cursor.getColumnIndex("link2"));
				String link3 = cursor.getString(cursor.getColumnIndex("link3"));
				String link4 = cursor.getString(cursor.getColumnIndex("link4"));
				String link5 = cursor.getString(cursor.getColumnIndex("link5"));
				String link6 = cursor.getString(cursor.getColumnIndex("link6"));

				listVideos.add(new Video(title, description, date, thumbnail, category,
						link1, link2, link3, link4, link5, link6));
			}
		}
		finally{
			// Closed on every path. The query itself is outside the try, so if it throws there is
			// nothing to close.
			cursor.close();
		}
		return listVideos;
	}

	/**
	 * Rewrites the video table. It runs on the caller's thread (FragmentVideoPager synchronizes
	 * from doInBackground and rebuilds its lists from the table right after), so the table is
	 * complete when synchronization returns.
	 */
	public static void saveDatabase(Context context, List<Video> listVideos){
		Log.i("Inter News", "Save Videos in the DB");
		// No catch: an exception goes up through synchronization after lastUpdate is set, with
		// only the videos inserted so far.
		context.getContentResolver().delete(DataProvider.URI_VIDEO, null, null);
		for(Video video : listVideos){
			context.getContentResolver().insert(DataProvider.URI_VIDEO, DataProvider.addVideo(video));
		}
	}

	/**
	 * Builds one Video per item of an MRSS feed. The media:content links are ordered by their
	 * bitrate attribute, lowest first, into link1 to link6; links beyond six are dropped.
	 */
	private static List<Video> parseData(NodeList nodes, String category) throws Exception{
		List<Video> listVideos = new ArrayList<Video>();
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);

		for(int i = 0; i < nodes.getLength(); i++){
			Element element = (Element)nodes.item(i);

			String thumbnail = null;
			// getElementsByTagName matches the qualified tag name among all descendants, so the
			// prefix must be exactly "media". item(0) is null when there is no thumbnail.
			Element thumbnailElement = (Element)element.getElementsByTagName("media:thumbnail").item(0);
			if(thumbnailElement != null){
				thumbnail = thumbnailElement.getAttribute("url");
			}

			// TreeMap keeps its keys ascending, so the values come out lowest bitrate first.
			TreeMap<Integer, String> linkByBitrate = new TreeMap<Integer, String>();
			NodeList contents = element.getElementsByTagName("media:content");
			for(int j = 0; j < contents.getLength(); j++){
				Element content = (Element)contents.item(j);
				// A missing bitrate reads as "" and throws NumberFormatException, failing the
				// whole synchronization. Two links with the same bitrate keep only the later one.
				linkByBitrate.put(Integer.valueOf(content.getAttribute("bitrate")), content.getAttribute("url"));
			}
			// Fewer than six links leave the last slots null.
			String[] links = new String[6];
			int k = 0;
			for(String link : linkByBitrate.values()){
				// k still counts past six, so links seven and up are skipped.
				if(k < links.length){
					links[k] = link;
				}
				k++;
			}

			listVideos.add(new Video(getValue(element, "title"), getValue(element, "description"),
					dateFormat.parse(getValue(element, "pubDate")), thumbnail, category,
					links[0], links[1], links[2], links[3], links[4], links[5]));
		}
		return listVideos;
	}

	/**
	 * Fetches the feed of every category of the current language and replaces the video table;
	 * any failing feed fails the whole synchronization and leaves the table as it was.
	 */
	public static void synchronization(Context context) throws Exception{
		Log.i("Inter News", "Synchronization of the Videos");

		List<Video> listVideos = new ArrayList<Video>();
		CategoryVideo categoryVideo = new CategoryVideo(context);

		for(Map.Entry<String, String> category : categoryVideo.getLinkByCategory().entrySet()){
			// Any failing feed throws out of the loop before saveDatabase, so the table and
			// lastUpdate stay as they were.
			Document document = FeedReader.read(category.getValue(), "Failed to Synchronize the Videos of " + category.getKey());
			listVideos.addAll(parseData(document.getDocumentElement().getElementsByTagName("item"), category.getKey()));
		}

		if(listVideos.size() > 0){
			// Set before saving, so an exception from saveDatabase still leaves the cache counted
			// as fresh.
			lastUpdate = new Date();
			saveDatabase(context, listVideos);
		}
	}
}
