package com.raldebex.inter.service;

import static com.raldebex.inter.service.FeedReader.getValue;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raldebex.inter.R;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Club;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static cache of the league table shared by the whole process; listTable is null until it is
 * loaded from the database or the server, and is kept in rank order.
 */
public class UpdateTable {

	/**
	 * Public and assigned directly. synchronization and getFromDatabase replace it with a new list
	 * rather than editing it.
	 */
	public static List<Club> listTable;

	/**
	 * In this class only a non-empty synchronization sets this; a database load leaves it null.
	 */
	public static Date lastUpdate;
	/**
	 * Cache lifetime in milliseconds: 900000 ms is 15 minutes.
	 */
	public static int timeToUpdate = 900000;

	/**
	 * Returns true when nothing was synchronized in this process or the cache lifetime has passed.
	 */
	public static boolean needSynchronization(Context context){
		Date now = new Date();
		// The check is strict: after an update at 12:00:00, the table is stale only after
		// 12:15:00. timeToUpdate is widened to long before the addition.
		if(lastUpdate == null || now.getTime() > lastUpdate.getTime()+timeToUpdate){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Returns the cached table, reading it from the database when nothing is cached yet; never
	 * asks the server (FragmentTable calls this on the UI thread and synchronizes separately).
	 */
	public static List<Club> getList(Context context) throws Exception{
		// Only null triggers a database read; an empty cached list is returned as it is.
		if(listTable == null){
			getFromDatabase(context);
		}
		return listTable;
	}

	/**
	 * Replaces listTable with the rows of the rank table in rank order; any failure is rethrown
	 * as a localized message.
	 */
	public static void getFromDatabase(Context context) throws Exception{
		Log.i("Inter News", "Get Table from DB");

		Cursor cursor = null;
		try{
			// The database orders rows by the rang column, so no sort follows.
			cursor = context.getContentResolver().query(DataProvider.URI_RANK, DataProvider.projection_table, null, null, "rang");
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Table in the database.");
			throw new Exception(context.getResources().getString(R.string.error_synchronize_table));
		}

		List<Club> listTableTemp = new ArrayList<Club>();
		try{
			while(cursor.moveToNext()){
				// DataProvider.addRank writes the club id into the id column and leaves idClub
				// empty, so the club id is read back from id.
				Integer idClub = cursor.getInt(cursor.getColumnIndex("id"));
				String nom = cursor.getString(cursor.getColumnIndex("nom"));
				// getInt returns 0 for a NULL column, so missing values read as 0.
				Integer rang = cursor.getInt(cursor.getColumnIndex("rang"));
				Integer pts = cursor.getInt(cursor.getColumnIndex("pts"));
				Integer j = cursor.getInt(cursor.getColumnIndex("j"));
				Integer g = cursor.getInt(cursor.getColumnIndex("g"));
				Integer n = cursor.getInt(cursor.getColumnIndex("n"));
				Integer p = cursor.getInt(cursor.getColumnIndex("p"));
				Integer bm = cursor.getInt(cursor.getColumnIndex("bm"));
				Integer be = cursor.getInt(cursor.getColumnIndex("be"));
				Integer diff = cursor.getInt(cursor.getColumnIndex("diff"));

				listTableTemp.add(new Club(idClub, nom, rang, pts, j, g, n, p, bm, be, diff));
			}
			// Assigned only after every row is read, so a failure midway keeps the previous list.
			listTable = listTableTemp;
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Table in the database.");
			throw new Exception(context.getResources().getString(R.string.error_synchronize_table));
		}
		finally{
			cursor.close();
		}
	}

	/**
	 * Rewrites the rank table from listTable. It runs on the caller's thread (the callers
	 * synchronize from doInBackground), so the table is complete when synchronization returns; a
	 * failure is only logged.
	 */
	public static void saveDatabase(Context context){
		Log.i("Inter News", "Save Table in the DB");
		try{
			// Rows are deleted before the inserts; if an insert fails, the table stays partly
			// written until the next save.
			context.getContentResolver().delete(DataProvider.URI_RANK, null, null);
			// listTable must be non-null here; a NullPointerException would only be logged.
			for(Club club : listTable){
				context.getContentResolver().insert(DataProvider.URI_RANK, DataProvider.addRank(club));
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to save the Table in the database.");
		}
	}

	/**
	 * Builds one Club per club element, in document order; every field must be present with an
	 * integer value, or the NumberFormatException propagates.
	 */
	private static ArrayList<Club> parseData(NodeList nodes){
		ArrayList<Club> listTableTemp = new ArrayList<Club>();

		for(int i = 0; i < nodes.getLength(); i++){
			Element element = (Element)nodes.item(i);

			// Integer.valueOf on a null value throws NumberFormatException, so one incomplete club
			// fails the whole table.
			Integer idClub = Integer.valueOf(getValue(element, "idClub"));
			String nom = getValue(element, "nom");
			Integer rang = Integer.valueOf(getValue(element, "rang"));
			Integer pts = Integer.valueOf(getValue(element, "pts"));
			Integer j = Integer.valueOf(getValue(element, "j"));
			Integer g = Integer.valueOf(getValue(element, "g"));
			Integer n = Integer.valueOf(getValue(element, "n"));
			Integer p = Integer.valueOf(getValue(element, "p"));
			Integer bm = Integer.valueOf(getValue(element, "bm"));
			Integer be = Integer.valueOf(getValue(element, "be"));
			Integer diff = Integer.valueOf(getValue(element, "diff"));

			listTableTemp.add(new Club(idClub, nom, rang, pts, j, g, n, p, bm, be, diff));
		}
		return listTableTemp;
	}

	/**
	 * Fetches the table and replaces the cache and the rank table; an empty answer leaves both
	 * and lastUpdate unchanged.
	 */
	public static void synchronization(Context context) throws Exception{
		Log.i("Inter News", "Synchronization of the Table");

		try{
			ArrayList<Club> listTableTemp = new ArrayList<Club>();

			Document document = FeedReader.read("http://www.football-news.example/android/table.xml", context.getResources().getString(R.string.error_synchronize_table));
			NodeList nodes = document.getDocumentElement().getElementsByTagName("club");

			// With no club elements parseData is skipped, and the empty list leaves the cache
			// untouched.
			if(nodes.getLength() > 0){
				listTableTemp = parseData(nodes);
			}

			if(listTableTemp.size() > 0){
				// lastUpdate is set even if the save below fails, since saveDatabase only logs.
				lastUpdate = new Date();
				listTable = listTableTemp;
				saveDatabase(context);
			}
		}
		catch(Exception e){
			Log.e("Inter News", "Failed to Synchronize the Table");
			e.printStackTrace();
			// Every failure, including the non-200 one and a NumberFormatException from parseData,
			// reaches the caller as this one localized message.
			throw new Exception(context.getResources().getString(R.string.error_synchronize_table));
		}
	}
}
