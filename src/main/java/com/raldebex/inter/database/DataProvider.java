/*
 * Serves the rss, community, match, poll, poll_comment, rank, twitter, incident and video tables
 * of one SQLite database, reached through DbHelper, by way of the Android ContentProvider
 * interface. For each call, the shared static UriMatcher maps the Uri to a table. A Uri that ends
 * in a number also gets an extra where test on one column. query, insert, delete and update then
 * run on the database, and the three that change data notify the content resolver on the same Uri.
 * The static add methods turn model objects into ContentValues keyed by the column names used
 * here, ready for insert or update.
 */
package com.raldebex.inter.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.raldebex.inter.models.Club;
import com.raldebex.inter.models.Comment;
import com.raldebex.inter.models.Community;
import com.raldebex.inter.models.Incident;
import com.raldebex.inter.models.Match;
import com.raldebex.inter.models.Poll;
import com.raldebex.inter.models.RssItem;
import com.raldebex.inter.models.Tweet;
import com.raldebex.inter.models.Video;

public class DataProvider extends ContentProvider {

	/**
	 * AUTHORITY and RSS_PATH are declared further down, but they are constant strings reached
	 * through the class name, so their values are inlined and this Uri is built from the full
	 * text, not from nulls; every other URI_ field works the same way.
	 */
	public static final Uri URI_RSS = Uri.parse("content://" + DataProvider.AUTHORITY + "/" + DataProvider.RSS_PATH);

	private static final String RSS_PATH = "rss";

	/**
	 * Each table has a pair of match codes: the odd one for the bare path and the even one for the
	 * path followed by a number. query, delete and update switch on both, while insert accepts
	 * only the odd ones.
	 */
	private static final int RSS = 1;
	private static final int RSS_ID = 2;

	/**
	 * Column names of the rss table. No method in this class reads the projection arrays; query
	 * uses whatever projection its caller passes, and null there selects all columns.
	 */
	public static String[] projection_rss = { "id", "title", "description", "link", "site", "pubDate", "image" };

	public static final Uri URI_COMMUNITY = Uri.parse("content://" + DataProvider.AUTHORITY + "/"
			+ DataProvider.COMMUNITY_PATH);

	private static final String COMMUNITY_PATH = "community";

	private static final int COMMUNITIES = 3;
	private static final int COMMUNITY_ID = 4;

	public static String[] projection_community = { "id", "user", "message", "link", "date" };

	public static final Uri URI_MATCH = Uri.parse("content://" + DataProvider.AUTHORITY + "/"
			+ DataProvider.MATCH_PATH);

	private static final String MATCH_PATH = "match";

	private static final int MATCH = 5;
	private static final int MATCH_ID = 6;

	public static String[] projection_match = { "id", "ref", "journee", "date", "clubDomicile", "clubExterieur",
			"nbButClubDomicile", "nbButClubExterieur", "dateMatchReporte", "tv", "competition" };

	public static final Uri URI_POLL = Uri.parse("content://" + DataProvider.AUTHORITY + "/" + DataProvider.POLL_PATH);

	private static final String POLL_PATH = "poll";

	private static final int POLL = 7;
	private static final int POLL_ID = 8;

	public static String[] projection_poll = { "id", "user", "title", "date", "lastComment",
			"iLikeNum", "iDislikeNum",
			"iDontcareNum", "nbComments" };

	public static final Uri URI_POLLCOMMENT = Uri.parse("content://" + DataProvider.AUTHORITY + "/"
			+ DataProvider.POLLCOMMENT_PATH);

	private static final String POLLCOMMENT_PATH = "pollcomment";

	private static final int POLLCOMMENT = 9;
	private static final int POLLCOMMENT_ID = 10;

	public static String[] projection_pollcomment = { "id", "idPoll",
			"user",
			"message", "date", "link" };

	public static final Uri URI_RANK = Uri.parse("content://" + DataProvider.AUTHORITY + "/" + DataProvider.RANK_PATH);

	private static final String RANK_PATH = "rank";

	private static final int RANK = 11;
	private static final int RANK_ID = 12;

	/**
	 * Column names for the rank table, served by RANK_PATH and the RANK and RANK_ID codes despite
	 * this array's name.
	 */
	public static String[] projection_table = { "id", "idClub",
			"nom", "rang", "pts",
			"j", "g", "n", "p",
			"bm", "be", "diff" };

	public static final Uri URI_TWITTER = Uri.parse("content://" + DataProvider.AUTHORITY + "/"
			+ DataProvider.TWITTER_PATH);

	private static final String TWITTER_PATH = "twitter";

	private static final int TWITTER = 13;
	private static final int TWEET_ID = 14;

	public static String[] projection_twitter = { "id", "user", "text", "date" };

	public static final Uri URI_INCIDENT = Uri
			.parse("content://" + DataProvider.AUTHORITY + "/" + DataProvider.INCIDENT_PATH);

	private static final String INCIDENT_PATH = "incident";

	private static final int INCIDENT = 15;
	private static final int INCIDENT_ID = 16;

	public static String[] projection_incident = { "id",
			"idMatch", "type", "info",
			"player", "playerOut", "minute",
			"team" };

	public static final Uri URI_VIDEO = Uri.parse("content://" + DataProvider.AUTHORITY + "/"
			+ DataProvider.VIDEO_PATH);

	private static final String VIDEO_PATH = "video";

	private static final int VIDEO = 17;
	private static final int VIDEO_ID = 18;

	public static String[] projection_video = { "id", "title",
			"description", "date", "thumbnail",
			"category", "link1", "link2", "link3",
			"link4", "link5", "link6" };

	private static final String AUTHORITY = "com.raldebex.inter.database";
	/**
	 * Filled once in the static block below and shared by all instances. For a Uri that fits no
	 * pattern, match returns NO_MATCH, and every switch in this class sends that to its default
	 * branch, which throws IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Set in onCreate, which Android runs before the other provider calls; query, insert, delete
	 * and update each ask it for the database on every call.
	 */
	private DbHelper database;

	static {
		// The "#" wildcard matches one path segment made only of digits. So "rss/42" gives RSS_ID,
		// while "rss/abc" or "rss/42/x" gives no match and leads to the Unknown URI exception.
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.RSS_PATH, DataProvider.RSS);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.RSS_PATH + "/#", DataProvider.RSS_ID);

		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.COMMUNITY_PATH, DataProvider.COMMUNITIES);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.COMMUNITY_PATH + "/#", DataProvider.COMMUNITY_ID);

		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.MATCH_PATH, DataProvider.MATCH);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.MATCH_PATH + "/#", DataProvider.MATCH_ID);

		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.POLL_PATH, DataProvider.POLL);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.POLL_PATH + "/#", DataProvider.POLL_ID);

		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.POLLCOMMENT_PATH, DataProvider.POLLCOMMENT);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.POLLCOMMENT_PATH + "/#", DataProvider.POLLCOMMENT_ID);

		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.RANK_PATH, DataProvider.RANK);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.RANK_PATH + "/#", DataProvider.RANK_ID);

		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.TWITTER_PATH, DataProvider.TWITTER);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.TWITTER_PATH + "/#", DataProvider.TWEET_ID);

		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.INCIDENT_PATH, DataProvider.INCIDENT);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.INCIDENT_PATH + "/#", DataProvider.INCIDENT_ID);

		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.VIDEO_PATH, DataProvider.VIDEO);
		sURIMatcher.addURI(DataProvider.AUTHORITY, DataProvider.VIDEO_PATH + "/#", DataProvider.VIDEO_ID);
	}

	@Override
	public boolean onCreate() {
		// The helper is only constructed here with the provider's Context; no database call is
		// made until an operation below asks for one.
		database = new DbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The builder holds the table and, for numbered Uris, a where fragment. At query time it
		// joins the caller's selection to that fragment with AND, so both must hold for a row to
		// be returned.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriType = sURIMatcher.match(uri);
		// Each case names one table; only the numbered cases add a where fragment. Seven test id,
		// while pollcomment and incident test idPoll and idMatch.
		switch (uriType) {
		case DataProvider.RSS:
			queryBuilder.setTables("rss");
			break;
		case DataProvider.RSS_ID:
			queryBuilder.setTables("rss");
			// For "rss/42" the last segment is "42", so the where becomes "id = 42"; the
			// digits-only pattern above means this segment is always a number.
			queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
			break;
		case DataProvider.COMMUNITIES:
			queryBuilder.setTables("community");
			break;
		case DataProvider.COMMUNITY_ID:
			queryBuilder.setTables("community");
			queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
			break;
		case DataProvider.MATCH:
			queryBuilder.setTables("match");
			break;
		case DataProvider.MATCH_ID:
			queryBuilder.setTables("match");
			queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
			break;
		case DataProvider.POLL:
			queryBuilder.setTables("poll");
			break;
		case DataProvider.POLL_ID:
			queryBuilder.setTables("poll");
			queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
			break;
		case DataProvider.POLLCOMMENT:
			queryBuilder.setTables("poll_comment");
			break;
		case DataProvider.POLLCOMMENT_ID:
			queryBuilder.setTables("poll_comment");
			// Unlike most numbered paths, the number here is a poll id: "pollcomment/3" returns
			// every comment whose idPoll is 3, not the comment with id 3.
			queryBuilder.appendWhere("idPoll = " + uri.getLastPathSegment());
			break;
		case DataProvider.RANK:
			queryBuilder.setTables("rank");
			break;
		case DataProvider.RANK_ID:
			queryBuilder.setTables("rank");
			queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
			break;
		case DataProvider.TWITTER:
			queryBuilder.setTables("twitter");
			break;
		case DataProvider.TWEET_ID:
			queryBuilder.setTables("twitter");
			queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
			break;
		case DataProvider.INCIDENT:
			queryBuilder.setTables("incident");
			break;
		case DataProvider.INCIDENT_ID:
			queryBuilder.setTables("incident");
			// The number is matched against idMatch, so "incident/12" returns every incident
			// stored with idMatch 12, which addIncident fills from the incident's match ref.
			queryBuilder.appendWhere("idMatch = " + uri.getLastPathSegment());
			break;
		case DataProvider.VIDEO:
			queryBuilder.setTables("video");
			break;
		case DataProvider.VIDEO_ID:
			queryBuilder.setTables("video");
			queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
			break;
		default:
			// Reached for NO_MATCH, that is, for any Uri not registered in the static block.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// The writable database also serves this read; it is asked for again on each call.
		SQLiteDatabase db = database.getWritableDatabase();
		// The two nulls are groupBy and having; a null sortOrder leaves the row order to SQLite.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Every accepted Uri overwrites this with insert's result, and every other Uri throws, so
		// the 0 is never returned.
		long id = 0;

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		// Only bare table paths are accepted. A numbered Uri such as "poll/15" maps to POLL_ID,
		// which has no case here, so it falls to default and throws.
		switch (uriType) {
		case DataProvider.RSS:
			// The null is nullColumnHack, so values must hold at least one column for a row to be
			// written.
			id = sqlDB.insert("rss", null, values);
			break;
		case DataProvider.COMMUNITIES:
			id = sqlDB.insert("community", null, values);
			break;
		case DataProvider.MATCH:
			id = sqlDB.insert("match", null, values);
			break;
		case DataProvider.POLL:
			id = sqlDB.insert("poll", null, values);
			break;
		case DataProvider.POLLCOMMENT:
			id = sqlDB.insert("poll_comment", null, values);
			break;
		case DataProvider.RANK:
			id = sqlDB.insert("rank", null, values);
			break;
		case DataProvider.TWITTER:
			id = sqlDB.insert("twitter", null, values);
			break;
		case DataProvider.INCIDENT:
			id = sqlDB.insert("incident", null, values);
			break;
		case DataProvider.VIDEO:
			id = sqlDB.insert("video", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The notification goes out on the table Uri passed in, whatever id insert returned, so
		// observers of that Uri hear of the call.
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row's Uri is the given table Uri and the new row id, for example
		// "content://com.raldebex.inter.database/poll/15". SQLiteDatabase.insert gives -1 when no
		// row was written, which would yield ".../poll/-1".
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		int uriType = sURIMatcher.match(uri);
		// The database is fetched before the switch, so it is asked for even when the Uri then
		// throws.
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		switch (uriType) {
		case DataProvider.RSS:
			// With a null selection, SQLiteDatabase.delete removes every row of the table and
			// returns the count removed; each bare table path below does the same.
			rowsDeleted = sqlDB.delete("rss", selection, selectionArgs);
			break;
		case DataProvider.RSS_ID:
			// id is declared inside this case, but switch cases share one scope, so the later
			// numbered cases, and the matching ones in update, reuse it by plain assignment.
			String id = uri.getLastPathSegment();
			// With no extra selection the id clause is used alone and selectionArgs is dropped,
			// since that clause has no placeholders. Otherwise the id clause is joined to the
			// selection, in brackets, with "and", and the args fill the selection's "?" marks.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("rss", "id = " + id, null);
			} else {
				// For "rss/42" with selection "site = ?" and args {"x"}, the where becomes "id =
				// 42 and (site = ?)". The brackets keep an OR inside the selection from escaping
				// the id test.
				rowsDeleted = sqlDB.delete("rss", "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		case DataProvider.COMMUNITIES:
			rowsDeleted = sqlDB.delete("community", selection, selectionArgs);
			break;
		case DataProvider.COMMUNITY_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("community", "id = " + id, null);
			} else {
				rowsDeleted = sqlDB.delete("community", "id = " + id
						+ " and (" + selection + ")", selectionArgs);
			}
			break;
		case DataProvider.MATCH:
			rowsDeleted = sqlDB.delete("match", selection, selectionArgs);
			break;
		case DataProvider.MATCH_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("match", "id = " + id, null);
			} else {
				rowsDeleted = sqlDB.delete("match", "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		case DataProvider.POLL:
			rowsDeleted = sqlDB.delete("poll", selection, selectionArgs);
			break;
		case DataProvider.POLL_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("poll", "id = " + id, null);
			} else {
				rowsDeleted = sqlDB.delete("poll", "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		case DataProvider.POLLCOMMENT:
			rowsDeleted = sqlDB.delete("poll_comment", selection, selectionArgs);
			break;
		case DataProvider.POLLCOMMENT_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// This removes every comment of one poll, not a single comment: "pollcomment/3"
				// deletes each row whose idPoll is 3.
				rowsDeleted = sqlDB.delete("poll_comment", "idPoll = "
						+ id, null);
			} else {
				rowsDeleted = sqlDB.delete("poll_comment", "idPoll = "
						+ id + " and (" + selection + ")", selectionArgs);
			}
			break;
		case DataProvider.RANK:
			rowsDeleted = sqlDB.delete("rank", selection, selectionArgs);
			break;
		case DataProvider.RANK_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("rank", "id = " + id, null);
			} else {
				rowsDeleted = sqlDB.delete("rank", "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		case DataProvider.TWITTER:
			rowsDeleted = sqlDB.delete("twitter", selection, selectionArgs);
			break;
		case DataProvider.TWEET_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("twitter", "id = " + id, null);
			} else {
				rowsDeleted = sqlDB.delete("twitter", "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		case DataProvider.INCIDENT:
			rowsDeleted = sqlDB.delete("incident", selection, selectionArgs);
			break;
		case DataProvider.INCIDENT_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// This removes every incident of one match, keyed by idMatch as in query.
				rowsDeleted = sqlDB
						.delete("incident", "idMatch = " + id, null);
			} else {
				rowsDeleted = sqlDB.delete("incident", "idMatch = " + id
						+ " and (" + selection + ")", selectionArgs);
			}
			break;
		case DataProvider.VIDEO:
			rowsDeleted = sqlDB.delete("video", selection, selectionArgs);
			break;
		case DataProvider.VIDEO_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("video", "id = " + id, null);
			} else {
				rowsDeleted = sqlDB.delete("video", "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The notification uses the Uri as given, numbered or not, and is sent even when
		// rowsDeleted is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		switch (uriType) {
		case DataProvider.RSS:
			// A null selection applies values to every row of the table; the result is the number
			// of rows changed.
			rowsUpdated = sqlDB.update("rss", values, selection, selectionArgs);
			break;
		case DataProvider.RSS_ID:
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("rss", values, "id = " + id, null);
			} else {
				// The where is built the same way as in delete: for "rss/42" and selection "site =
				// ?", the rows changed are those with id 42 whose site matches the first arg.
				rowsUpdated = sqlDB.update("rss", values, "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		case DataProvider.COMMUNITIES:
			rowsUpdated = sqlDB.update("community", values, selection, selectionArgs);
			break;
		case DataProvider.COMMUNITY_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("community", values, "id = "
						+ id, null);
			} else {
				rowsUpdated = sqlDB.update("community", values, "id = "
						+ id + " and (" + selection + ")", selectionArgs);
			}
			break;
		case DataProvider.MATCH:
			rowsUpdated = sqlDB.update("match", values, selection, selectionArgs);
			break;
		case DataProvider.MATCH_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("match", values, "id = " + id, null);
			} else {
				rowsUpdated = sqlDB.update("match", values, "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		case DataProvider.POLL:
			rowsUpdated = sqlDB.update("poll", values, selection, selectionArgs);
			break;
		case DataProvider.POLL_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("poll", values, "id = " + id, null);
			} else {
				rowsUpdated = sqlDB.update("poll", values, "id = " + id + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		case DataProvider.POLLCOMMENT:
			rowsUpdated = sqlDB.update("poll_comment", values, selection, selectionArgs);
			break;
		case DataProvider.POLLCOMMENT_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// As in query and delete, the number is a poll id and is matched against idPoll.
				rowsUpdated = sqlDB.update("poll_comment", values, "idPoll = "
						+ id, null);
			} else {
				rowsUpdated = sqlDB.update("poll_comment", values, "idPoll = "
						+ id + " and (" + selection + ")", selectionArgs);
			}
			break;
		case DataProvider.RANK:
			rowsUpdated = sqlDB.update("rank", values, selection, selectionArgs);
			break;
		case DataProvider.RANK_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("rank", values, "id = " + id, null);
			} else {
				rowsUpdated = sqlDB.update("rank", values, "id = " + id
						+ " and (" + selection + ")", selectionArgs);
			}
			break;
		case DataProvider.TWITTER:
			rowsUpdated = sqlDB.update("twitter", values, selection, selectionArgs);
			break;
		case DataProvider.TWEET_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("twitter", values, "id = " + id, null);
			} else {
				rowsUpdated = sqlDB.update("twitter", values, "id = " + id
						+ " and (" + selection + ")", selectionArgs);
			}
			break;
		case DataProvider.INCIDENT:
			rowsUpdated = sqlDB.update("incident", values, selection, selectionArgs);
			break;
		case DataProvider.INCIDENT_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// As in query and delete, the number is a match id and is matched against idMatch.
				rowsUpdated = sqlDB.update("incident", values, "idMatch = " + id, null);
			} else {
				rowsUpdated = sqlDB.update("incident", values, "idMatch = " + id
						+ " and (" + selection + ")", selectionArgs);
			}
			break;
		case DataProvider.VIDEO:
			rowsUpdated = sqlDB.update("video", values, selection, selectionArgs);
			break;
		case DataProvider.VIDEO_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("video", values, "id = " + id, null);
			} else {
				rowsUpdated = sqlDB.update("video", values, "id = " + id  + " and ("
						+ selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// As in delete, the notification is sent for the given Uri whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * Builds the values for one rss row. The keys match projection_rss except "id", which is not
	 * put, so that column is left to the table's definition. The result is meant for insert with
	 * URI_RSS.
	 */
	public static ContentValues addRss(RssItem rss) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", rss.getTitle());
		contentValues.put("description", rss.getDescription());
		contentValues.put("link", rss.getLink());
		contentValues.put("site", rss.getSite());
		// getTime gives milliseconds since the epoch, so a date one second past it is stored as
		// 1000. A missing date is written as an empty string rather than left out.
		if (rss.getPubDate() != null)
			contentValues.put("pubDate", rss.getPubDate().getTime());
		else
			contentValues.put("pubDate", "");
		// A null image is replaced by an empty string, so the image key is always present in the
		// result.
		if (rss.getImage() != null)
			contentValues.put("image", rss.getImage());
		else
			contentValues.put("image", "");
		return contentValues;
	}

	/**
	 * Unlike addRss, this writes the model's own id to the id column, so "community/5" later
	 * reaches the row whose getId gave 5.
	 */
	public static ContentValues addCommunity(Community community) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", community.getId());
		contentValues.put("user", community.getUser());
		contentValues.put("message", community.getMessage());
		if (community.getLink() != null)
			contentValues.put("link", community.getLink());
		else
			contentValues.put("link", "");
		// There is no null check on the date, so getDate must not return null here; calling
		// getTime on null would throw NullPointerException.
		contentValues.put("date", community.getDate().getTime());
		return contentValues;
	}

	/**
	 * Builds the values for one match row. No id is put, but ref is; addIncident's idMatch is
	 * taken from an incident's match ref.
	 */
	public static ContentValues addMatch(Match match) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("ref", match.getRef());
		contentValues.put("journee", match.getJournee());
		// date is required because getTime is called on it directly. dateMatchReporte, just below,
		// may be null and is then written as an empty string.
		contentValues.put("date", match.getDate().getTime());
		contentValues.put("clubDomicile", match.getClubDomicile());
		contentValues.put("clubExterieur", match.getClubExterieur());
		contentValues.put("nbButClubDomicile", match.getNbButClubDomicile());
		contentValues.put("nbButClubExterieur", match.getNbButClubExterieur());
		if (match.getDateMatchReporte() != null)
			contentValues.put("dateMatchReporte", match.getDateMatchReporte().getTime());
		else
			contentValues.put("dateMatchReporte", "");
		contentValues.put("tv", match.getTv());
		contentValues.put("competition", match.getCompetition());
		return contentValues;
	}

	/**
	 * This writes the model's id, so the POLL_ID Uri "poll/7" reaches the poll whose getId gave 7.
	 */
	public static ContentValues addPoll(Poll poll) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", poll.getId());
		contentValues.put("user", poll.getUser());
		contentValues.put("title", poll.getTitle());
		// Both date and lastComment must be non-null, since getTime is called on each without a
		// check.
		contentValues.put("date", poll.getDate().getTime());
		contentValues.put("lastComment", poll.getLastComment().getTime());
		contentValues.put("iLikeNum", poll.getiLikeNum());
		contentValues.put("iDislikeNum", poll.getiDislikeNum());
		contentValues.put("iDontcareNum", poll.getiDontcareNum());
		contentValues.put("nbComments", poll.getNbComments());
		return contentValues;
	}

	/**
	 * idPoll is the column that numbered pollcomment Uris filter on in query, delete and update,
	 * so these rows are reached by the id of the poll they belong to.
	 */
	public static ContentValues addPollComment(Comment comment) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", comment.getId());
		contentValues.put("idPoll", comment.getIdPoll());
		contentValues.put("user", comment.getUser());
		contentValues.put("message", comment.getMessage());
		// date must be non-null; link is put exactly as the getter returns it.
		contentValues.put("date", comment.getDate().getTime());
		contentValues.put("link", comment.getLink());
		return contentValues;
	}

	/**
	 * The club's getIdClub value goes into id, so "rank/5" in query reaches the club whose
	 * getIdClub gave 5.
	 */
	public static ContentValues addRank(Club club) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", club.getIdClub());
		contentValues.put("nom", club.getNom());
		contentValues.put("rang", club.getRang());
		contentValues.put("pts", club.getPts());
		contentValues.put("j", club.getJ());
		contentValues.put("g", club.getG());
		contentValues.put("n", club.getN());
		contentValues.put("p", club.getP());
		contentValues.put("bm", club.getBm());
		contentValues.put("be", club.getBe());
		contentValues.put("diff", club.getDiff());
		return contentValues;
	}

	/**
	 * No id is put. As in addRss, a null date is written as an empty string.
	 */
	public static ContentValues addTweet(Tweet tweet) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("user", tweet.getUser());
		contentValues.put("text", tweet.getText());
		if (tweet.getDate() != null)
			contentValues.put("date", tweet.getDate().getTime());
		else
			contentValues.put("date", "");
		return contentValues;
	}
	
	/**
	 * The match ref goes into idMatch, which numbered incident Uris filter on: "incident/12"
	 * returns the incidents whose getMatchRef gave 12.
	 */
	public static ContentValues addIncident(Incident incident) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("idMatch", incident.getMatchRef());
		contentValues.put("type", incident.getType());
		contentValues.put("info", incident.getInfo());
		contentValues.put("player", incident.getPlayer());
		contentValues.put("playerOut", incident.getPlayerOut());
		contentValues.put("minute", incident.getMinute());
		contentValues.put("team", incident.getTeam());
		return contentValues;
	}
	
	/**
	 * No id is put, and all six link columns are put exactly as the getters return them. Only date
	 * must be non-null, since getTime is called on it directly.
	 */
	public static ContentValues addVideo(Video video) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", video.getTitle());
		contentValues.put("description", video.getDescription());
		contentValues.put("date", video.getDate().getTime());
		contentValues.put("thumbnail", video.getThumbnail());
		contentValues.put("category", video.getCategory());
		contentValues.put("link1", video.getLink1());
		contentValues.put("link2", video.getLink2());
		contentValues.put("link3", video.getLink3());
		contentValues.put("link4", video.getLink4());
		contentValues.put("link5", video.getLink5());
		contentValues.put("link6", video.getLink6());
		return contentValues;
	}
}
