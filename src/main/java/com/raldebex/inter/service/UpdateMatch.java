package com.raldebex.inter.service;

import static com.raldebex.inter.service.FeedReader.getValue;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raldebex.inter.R;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Incident;
import com.raldebex.inter.models.Match;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static cache of the club's matches shared by the whole process: the results (matches with a
 * score, latest first) and the fixtures (matches without a score, soonest first). Both lists are
 * null until they are loaded from the database or the server.
 */
public class UpdateMatch {

	/**
	 * setLists always assigns freshly built lists and never edits these in place.
	 */
	private static List<Match> listResults;

	private static List<Match> listFixtures;

	/**
	 * The match whose details are shown; set by FragmentResults before it opens
	 * FragmentMatchDetails.
	 */
	public static Match currentMatch;

	/**
	 * In this class only a non-empty synchronization sets this. A database load leaves it null, so
	 * needSynchronization still returns true afterwards.
	 */
	public static Date lastUpdate;
	/**
	 * Cache lifetime in milliseconds: 900000 ms is 15 minutes.
	 */
	public static int timeToUpdate = 900000;

	/**
	 * Dates of the matches feed, in RFC 822 form, e.g. "Sun, 12 Jan 2014 20:45:00 +0100".
	 */
	private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

	/** The played matches, latest first; null until loaded. */
	public static List<Match> getResults(){
		return listResults;
	}

	/** The coming matches, soonest first; null until loaded. */
	public static List<Match> getFixtures(){
		return listFixtures;
	}

	/**
	 * Returns true when nothing was synchronized in this process or the cache lifetime has passed.
	 */
	public static boolean needSynchronization(Context context){
		Date now = new Date();
		// timeToUpdate is widened to long before the addition. The check is strict: after an
		// update at 12:00:00.000, a new one is needed only after 12:15:00.000.
		if(lastUpdate == null || now.getTime() > lastUpdate.getTime()+timeToUpdate){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Splits the matches into results (both scores known) and fixtures, and sorts both lists.
	 */
	private static void setLists(List<Match> listMatches){
		List<Match> listResultsTemp = new ArrayList<Match>();
		List<Match> listFixturesTemp = new ArrayList<Match>();
		for(Match match : listMatches){
			// Both scores must be non-null for a result; a match with a single score counts as a
			// fixture.
			if(match.getNbButClubDomicile() != null && match.getNbButClubExterieur() != null){
				listResultsTemp.add(match);
			}
			else{
				listFixturesTemp.add(match);
			}
		}
		// Reversing after the sort makes results run opposite to fixtures: latest result first,
		// soonest fixture first.
		Collections.sort(listResultsTemp);
		Collections.reverse(listResultsTemp);
		Collections.sort(listFixturesTemp);
		// Assigned only after both lists are built and sorted, so a failure above keeps the
		// previous lists.
		listResults = listResultsTemp;
		listFixtures = listFixturesTemp;
	}

	/**
	 * Replaces the results and the fixtures with the rows of the match table; any failure is
	 * rethrown as a localized message.
	 */
	public static void getListResults(Context context) throws Exception{
		Log.i("Inter News", "Get Match from DB");

		Cursor cursor = null;
		try{
			// No selection or sort order is given here; setLists does the ordering.
			cursor = context.getContentResolver().query(DataProvider.URI_MATCH, DataProvider.projection_match, null, null, null);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Match in the database.");
			throw new Exception(context.getResources().getString(R.string.error_get_calendar_database));
		}

		List<Match> listMatches = new ArrayList<Match>();
		try{
			while(cursor.moveToNext()){
				Integer ref = cursor.getInt(cursor.getColumnIndex("ref"));
				String journee = cursor.getString(cursor.getColumnIndex("journee"));
				// The date column holds epoch milliseconds.
				Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
				String clubDomicile = cursor.getString(cursor.getColumnIndex("clubDomicile"));
				String clubExterieur = cursor.getString(cursor.getColumnIndex("clubExterieur"));
				// The string read tells a NULL score (a fixture) apart from 0, since getInt
				// returns 0 for NULL.
				Integer nbButClubDomicile = null;
				if(cursor.getString(cursor.getColumnIndex("nbButClubDomicile")) != null){
					nbButClubDomicile = cursor.getInt(cursor.getColumnIndex("nbButClubDomicile"));
				}
				Integer nbButClubExterieur = null;
				if(cursor.getString(cursor.getColumnIndex("nbButClubExterieur")) != null){
					nbButClubExterieur = cursor.getInt(cursor.getColumnIndex("nbButClubExterieur"));
				}
				// DataProvider.addMatch stores a missing postponement date as "".
				Date dateMatchReporte = null;
				String reporte = cursor.getString(cursor.getColumnIndex("dateMatchReporte"));
				if(reporte != null && !reporte.equals("")){
					// A set postponement date is stored as epoch milliseconds.
					dateMatchReporte = new Date(cursor.getLong(cursor.getColumnIndex("dateMatchReporte")));
				}
				String tv = cursor.getString(cursor.getColumnIndex("tv"));
				String competition = cursor.getString(cursor.getColumnIndex("competition"));

				listMatches.add(new Match(ref, journee, date, clubDomicile, clubExterieur, nbButClubDomicile,
						nbButClubExterieur, dateMatchReporte, tv, competition));
			}
			// setLists runs inside the try, so a sorting failure is reported as the same database
			// error.
			setLists(listMatches);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Match in the database.");
			throw new Exception(context.getResources().getString(R.string.error_get_calendar_database));
		}
		finally{
			cursor.close();
		}
	}

	/**
	 * Returns the incidents of currentMatch read from the incident table, earliest minute first.
	 * A failure is only logged and gives the incidents read so far (usually an empty list).
	 */
	public static List<Incident> getIncidents(Context context){
		Log.i("Inter News", "Get Incidents from DB");

		// Created before the query so the method never returns null. currentMatch must be set; if
		// it is null, the NullPointerException is caught and an empty list is returned.
		List<Incident> listIncidents = new ArrayList<Incident>();
		Cursor cursor = null;
		try{
			// The numeric item route of the incident Uri selects the rows whose idMatch is the
			// number.
			cursor = context.getContentResolver().query(ContentUris.withAppendedId(DataProvider.URI_INCIDENT, currentMatch.getRef()),
					DataProvider.projection_incident, null, null, null);
			while(cursor.moveToNext()){
				Integer matchRef = cursor.getInt(cursor.getColumnIndex("idMatch"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String info = cursor.getString(cursor.getColumnIndex("info"));
				String player = cursor.getString(cursor.getColumnIndex("player"));
				String playerOut = cursor.getString(cursor.getColumnIndex("playerOut"));
				// getInt gives 0 for a NULL minute or team, so missing values read as 0.
				Integer minute = cursor.getInt(cursor.getColumnIndex("minute"));
				Integer team = cursor.getInt(cursor.getColumnIndex("team"));

				listIncidents.add(new Incident(matchRef, type, info, player, playerOut, minute, team));
			}
			Collections.sort(listIncidents);
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to get the Incidents in the database.");
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return listIncidents;
	}

	/**
	 * Rewrites the match and incident tables. It runs on the caller's thread (the callers
	 * synchronize from doInBackground), so the incidents can be read as soon as synchronization
	 * returns; a failure is only logged.
	 */
	public static void saveDatabase(Context context, List<Match> listMatches, List<Incident> listIncidents){
		Log.i("Inter News", "Save Match in the DB");
		try{
			// Old rows are removed first, including those of matches the new list lacks. If an
			// insert fails, the rows written so far stay until the next save.
			context.getContentResolver().delete(DataProvider.URI_MATCH, null, null);
			context.getContentResolver().delete(DataProvider.URI_INCIDENT, null, null);
			for(Match match : listMatches){
				context.getContentResolver().insert(DataProvider.URI_MATCH, DataProvider.addMatch(match));
			}
			for(Incident incident : listIncidents){
				context.getContentResolver().insert(DataProvider.URI_INCIDENT, DataProvider.addIncident(incident));
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Inter News", "Failed to save the Match in the database.");
		}
	}

	/**
	 * Fetches all the matches with their incidents and replaces the lists and the tables; an
	 * empty answer leaves them and lastUpdate unchanged.
	 */
	public static void synchronization(Context context) throws Exception{
		Log.i("Inter News", "Synchronization of the Matches");

		try{
			// Any exception below, including the non-200 one from FeedReader, is rethrown as the
			// localized synchronize error.
			Document document = FeedReader.read("http://www.football-news.example/android/matches.xml", context.getResources().getString(R.string.error_synchronize_calendar));
			NodeList nodes = document.getDocumentElement().getElementsByTagName("match");

			// Locale.ENGLISH lets day and month names such as "Sun" and "Jan" parse whatever the
			// device language is.
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
			List<Match> listMatches = new ArrayList<Match>();
			List<Incident> listIncidents = new ArrayList<Incident>();

			for(int i = 0; i < nodes.getLength(); i++){
				Element element = (Element)nodes.item(i);

				// ref is required: a missing or empty ref throws NumberFormatException and fails
				// the whole synchronization.
				Integer ref = Integer.valueOf(getValue(element, "ref"));
				Date dateMatchReporte = null;
				if(getValue(element, "dateMatchReporte") != null){
					dateMatchReporte = dateFormat.parse(getValue(element, "dateMatchReporte"));
				}
				// A fixture has no score elements, or empty ones.
				Integer nbButClubDomicile = null;
				if(getValue(element, "nbButClubDomicile") != null){
					nbButClubDomicile = Integer.valueOf(getValue(element, "nbButClubDomicile"));
				}
				Integer nbButClubExterieur = null;
				if(getValue(element, "nbButClubExterieur") != null){
					nbButClubExterieur = Integer.valueOf(getValue(element, "nbButClubExterieur"));
				}

				// The date is required; parsing a null or malformed date throws and aborts the
				// whole batch.
				listMatches.add(new Match(ref, getValue(element, "journee"), dateFormat.parse(getValue(element, "date")),
						getValue(element, "clubDomicile"), getValue(element, "clubExterieur"),
						nbButClubDomicile, nbButClubExterieur, dateMatchReporte,
						getValue(element, "tv"), getValue(element, "competition")));

				// getElementsByTagName searches all descendants, so every incident inside this
				// match element is tied to it through ref.
				NodeList incidentNodes = element.getElementsByTagName("incident");
				for(int j = 0; j < incidentNodes.getLength(); j++){
					Element incidentElement = (Element)incidentNodes.item(j);
					// minute and team are required; a missing one throws and fails the whole
					// synchronization.
					listIncidents.add(new Incident(ref, getValue(incidentElement, "type"), getValue(incidentElement, "info"),
							getValue(incidentElement, "player"), getValue(incidentElement, "playerOut"),
							Integer.valueOf(getValue(incidentElement, "minute")),
							Integer.valueOf(getValue(incidentElement, "team"))));
				}
			}

			// An empty feed leaves the lists, the tables and lastUpdate as they were.
			if(listMatches.size() > 0){
				// lastUpdate is set before the tables are written, so a failed save still counts
				// as a fresh update.
				lastUpdate = new Date();
				setLists(listMatches);
				// saveDatabase logs its own failures, so synchronization still succeeds when only
				// the save fails.
				saveDatabase(context, listMatches, listIncidents);
			}
		}
		catch(Exception e){
			Log.e("Inter News", "Failed to Synchronize the Matches");
			e.printStackTrace();
			// The original exception is only logged; callers see the localized message.
			throw new Exception(context.getResources().getString(R.string.error_synchronize_calendar));
		}
	}
}
