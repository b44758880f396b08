/*
 * Defines the local SQLite store for the app's cached content: nine tables (rss, rank, match,
 * community, twitter, poll, poll_comment, incident, video). Each table has public column-name
 * constants that callers use to build queries, and a CREATE statement built from those same
 * constants. The constructor opens a writable database at once, so the Android helper runs
 * onCreate on a fresh install, or onUpgrade when the stored version is below DATABASE_VERSION.
 * onUpgrade drops every table and calls onCreate, so any version bump discards all stored rows.
 * The opened handle stays in the public db field until close().
 */
package com.raldebex.inter.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "Inter_db.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes and rebuilds all tables.
     * Setting it below the installed version makes the helper's default onDowngrade throw.
     */
    public static final int DATABASE_VERSION = 112;
    /**
     * Writable handle opened in the constructor and shared with callers; it stays usable only
     * until close() runs.
     */
    public SQLiteDatabase db;
    
    public static final String RSS_TABLE = "rss";
    public static final String RSS_COLUMN_ID = "id";
    public static final String RSS_COLUMN_TITLE = "title";
    public static final String RSS_COLUMN_DESCRIPTION = "description";
    public static final String RSS_COLUMN_LINK = "link";
    public static final String RSS_COLUMN_SITE = "site";
    public static final String RSS_COLUMN_PUBDATE = "pubDate";
    public static final String RSS_COLUMN_IMAGE = "image";
    /**
     * The id column uses AUTOINCREMENT, so SQLite assigns ids itself and never reuses one from a
     * deleted row; pubDate is stored as an INTEGER, not as text.
     */
    private static final String CREATE_TABLE_RSS = "CREATE TABLE " + RSS_TABLE + " ("
    		+ RSS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    		+ RSS_COLUMN_TITLE + " TEXT,"
    		+ RSS_COLUMN_DESCRIPTION + " TEXT,"
    		+ RSS_COLUMN_LINK + " TEXT,"
    		+ RSS_COLUMN_SITE + " TEXT,"
    		+ RSS_COLUMN_PUBDATE + " INTEGER,"
    		+ RSS_COLUMN_IMAGE + " TEXT"+");";
    
    public static final String RANK_TABLE = "rank";
    public static final String RANK_COLUMN_ID = "id";
    public static final String RANK_COLUMN_IDCLUB = "idClub";
    public static final String RANK_COLUMN_NOM = "nom";
    public static final String RANK_COLUMN_RANG = "rang";
    public static final String RANK_COLUMN_PTS = "pts";
    public static final String RANK_COLUMN_J = "j";
    public static final String RANK_COLUMN_G = "g";
    public static final String RANK_COLUMN_N = "n";
    public static final String RANK_COLUMN_P = "p";
    public static final String RANK_COLUMN_BM = "bm";
    public static final String RANK_COLUMN_BE = "be";
    public static final String RANK_COLUMN_DIFF = "diff";
    /**
     * Apart from the AUTOINCREMENT id, nom is the only TEXT column; idClub and every standings
     * figure are INTEGER.
     */
    private static final String CREATE_TABLE_RANK = "CREATE TABLE " + RANK_TABLE + " ("
    		+ RANK_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"			
    		+ RANK_COLUMN_IDCLUB + " INTEGER,"
    		+ RANK_COLUMN_NOM + " TEXT,"
    		+ RANK_COLUMN_RANG + " INTEGER,"
    		+ RANK_COLUMN_PTS + " INTEGER,"
    		+ RANK_COLUMN_J + " INTEGER,"
    		+ RANK_COLUMN_G + " INTEGER,"
    		+ RANK_COLUMN_N + " INTEGER,"
    		+ RANK_COLUMN_P + " INTEGER,"
    		+ RANK_COLUMN_BM + " INTEGER,"
    		+ RANK_COLUMN_BE + " INTEGER,"
    		+ RANK_COLUMN_DIFF + " INTEGER"
    		+ ");";

    
    public static final String MATCH_TABLE = "match";
    public static final String MATCH_COLUMN_ID = "id";
    public static final String MATCH_COLUMN_REF = "ref";
    public static final String MATCH_COLUMN_JOURNEE = "journee";
    public static final String MATCH_COLUMN_DATE = "date";
    public static final String MATCH_COLUMN_TEAMHOME = "clubDomicile";
    public static final String MATCH_COLUMN_TEAMAWAY = "clubExterieur";
    public static final String MATCH_COLUMN_NBGOALTEAMHOME = "nbButClubDomicile";
    
    public static final String MATCH_COLUMN_NBGOALTEAMAWAY = "nbButClubExterieur";
    public static final String MATCH_COLUMN_DATEMATCHREPORTE = "dateMatchReporte";
    public static final String MATCH_COLUMN_TV = "tv";
    public static final String MATCH_COLUMN_COMPETITION = "competition";
    

    /**
     * date and dateMatchReporte are INTEGER columns while the Match model holds Date values, and
     * journee is INTEGER here but a String in the model, so code moving rows between them has to
     * convert.
     */
    private static final String CREATE_TABLE_MATCH = "CREATE TABLE " + MATCH_TABLE + " ("
    		+ MATCH_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    		+ MATCH_COLUMN_REF + " INTEGER,"
    		+ MATCH_COLUMN_JOURNEE + " INTEGER,"
    		+ MATCH_COLUMN_DATE + " INTEGER,"
    		+ MATCH_COLUMN_TEAMHOME + " TEXT,"
    		+ MATCH_COLUMN_TEAMAWAY + " TEXT,"
    		+ MATCH_COLUMN_NBGOALTEAMHOME + " INTEGER,"
    		
    		+ MATCH_COLUMN_NBGOALTEAMAWAY + " INTEGER,"
    		+ MATCH_COLUMN_DATEMATCHREPORTE + " INTEGER,"
    		+ MATCH_COLUMN_TV + " TEXT,"
    		+ MATCH_COLUMN_COMPETITION + " TEXT"
    		+ ");";
    
    public static final String COMMUNITY_TABLE = "community";
    public static final String COMMUNITY_COLUMN_ID = "id";
    public static final String COMMUNITY_COLUMN_USER = "user";
    public static final String COMMUNITY_COLUMN_MESSAGE = "message";
    public static final String COMMUNITY_COLUMN_LINK = "link";
    public static final String COMMUNITY_COLUMN_DATE = "date";
    
    /**
     * id is INTEGER PRIMARY KEY without AUTOINCREMENT, as in poll, poll_comment and incident.
     * Callers may insert their own id, and inserting an id that already exists fails on the
     * primary key. When id is omitted, SQLite assigns one and may reuse the id of a deleted row.
     */
    private static final String CREATE_TABLE_COMMUNITY = "CREATE TABLE " + COMMUNITY_TABLE + " ("
    		+ COMMUNITY_COLUMN_ID + " INTEGER PRIMARY KEY,"
    		+ COMMUNITY_COLUMN_USER + " TEXT,"
    		+ COMMUNITY_COLUMN_MESSAGE + " TEXT,"
    		+ COMMUNITY_COLUMN_LINK + " TEXT,"
    		+ COMMUNITY_COLUMN_DATE + " INTEGER"+");";
    
    
    public static final String TWITTER_TABLE = "twitter";
    public static final String TWITTER_COLUMN_ID = "id";
    public static final String TWITTER_COLUMN_USER = "user";
    public static final String TWITTER_COLUMN_TEXT = "text";
    public static final String TWITTER_COLUMN_DATE = "date";
    
    private static final String CREATE_TABLE_TWITTER = "CREATE TABLE " + TWITTER_TABLE + " ("
    		+ TWITTER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    		+ TWITTER_COLUMN_USER + " TEXT,"
    		+ TWITTER_COLUMN_TEXT + " TEXT,"
    		+ TWITTER_COLUMN_DATE + " INTEGER"+");";
    
    public static final String POLL_TABLE = "poll";
    public static final String POLL_COLUMN_ID = "id";
    public static final String POLL_COLUMN_USER = "user";
    public static final String POLL_COLUMN_TITLE = "title";
    public static final String POLL_COLUMN_DATE = "date";
    public static final String POLL_COLUMN_LASTCOMMENT = "lastComment";
    public static final String POLL_COLUMN_ILIKENUM = "iLikeNum";
    public static final String POLL_COLUMN_IDISLIKENUM = "iDislikeNum";
    public static final String POLL_COLUMN_IDONTCARENUM = "iDontcareNum";
    public static final String POLL_COLUMN_NBCOMMENTS = "nbComments";
    
    
    /**
     * The three vote counters and nbComments have no default, so a row inserted without them holds
     * NULL in those columns.
     */
    private static final String CREATE_TABLE_POLL = "CREATE TABLE " + POLL_TABLE + " ("
    		+ POLL_COLUMN_ID + " INTEGER PRIMARY KEY,"
    		+ POLL_COLUMN_USER + " TEXT,"
    		+ POLL_COLUMN_TITLE + " TEXT,"
    		+ POLL_COLUMN_DATE + " INTEGER,"
    		+ POLL_COLUMN_LASTCOMMENT + " INTEGER,"
    		+ POLL_COLUMN_ILIKENUM + " INTEGER,"
    		+ POLL_COLUMN_IDISLIKENUM + " INTEGER,"
    		+ POLL_COLUMN_IDONTCARENUM + " INTEGER,"
    		+ POLL_COLUMN_NBCOMMENTS + " INTEGER"+");";
  
    
    public static final String POLL_COMMENT_TABLE = "poll_comment";
    public static final String POLLCOMMENT_COLUMN_ID = "id";
    public static final String POLLCOMMENT_COLUMN_IDPOLL = "idPoll";
    public static final String POLLCOMMENT_COLUMN_USER = "user";
    public static final String POLLCOMMENT_COLUMN_MESSAGE = "message";
    public static final String POLLCOMMENT_COLUMN_DATE = "date";
    public static final String POLLCOMMENT_COLUMN_LINK = "link";
    
    
    /**
     * No foreign key ties idPoll to the poll table, so the database keeps no link between the two
     * tables and deletes nothing in cascade.
     */
    private static final String CREATE_TABLE_POLL_COMMENT = "CREATE TABLE " + POLL_COMMENT_TABLE + " ("
    		+ POLLCOMMENT_COLUMN_ID + " INTEGER PRIMARY KEY," 
    		+ POLLCOMMENT_COLUMN_IDPOLL + " INTEGER,"
    		+ POLLCOMMENT_COLUMN_USER + " TEXT,"
    		+ POLLCOMMENT_COLUMN_MESSAGE + " TEXT,"
    		+ POLLCOMMENT_COLUMN_DATE + " INTEGER,"
    		+ POLLCOMMENT_COLUMN_LINK + " TEXT"+");";

    public static final String INCIDENT_TABLE = "incident";
    public static final String INCIDENT_COLUMN_ID = "id";
    public static final String INCIDENT_COLUMN_IDMATCH = "idMatch";
    public static final String INCIDENT_COLUMN_TYPE = "type";
    public static final String INCIDENT_COLUMN_INFO = "info";
    public static final String INCIDENT_COLUMN_PLAYER = "player";
    public static final String INCIDENT_COLUMN_PLAYEROUT = "playerOut";
    public static final String INCIDENT_COLUMN_MINUTE = "minute";
    public static final String INCIDENT_COLUMN_TEAM = "team";
    
    /**
     * Columns follow the same order as the Incident model's fields (idMatch, type, info, player,
     * playerOut, minute, team); minute and team are INTEGER.
     */
    private static final String CREATE_TABLE_INCIDENT = "CREATE TABLE " + INCIDENT_TABLE + " ("
    		+ INCIDENT_COLUMN_ID + " INTEGER PRIMARY KEY,"
    		+ INCIDENT_COLUMN_IDMATCH + " INTEGER,"
    		+ INCIDENT_COLUMN_TYPE + " TEXT,"
    		+ INCIDENT_COLUMN_INFO + " TEXT,"
    		+ INCIDENT_COLUMN_PLAYER + " TEXT,"
    		+ INCIDENT_COLUMN_PLAYEROUT + " TEXT,"
    		+ INCIDENT_COLUMN_MINUTE + " INTEGER,"
    		+ INCIDENT_COLUMN_TEAM + " INTEGER"+");";
    
    public static final String TABLE_VIDEO = "video";
    public static final String VIDEO_COLUMN_ID = "id";
    public static final String VIDEO_COLUMN_TITLE = "title";
    public static final String VIDEO_COLUMN_DESCRIPTION = "description";
    public static final String VIDEO_COLUMN_DATE = "date";
    public static final String VIDEO_COLUMN_THUMBNAIL = "thumbnail";
    public static final String VIDEO_COLUMN_CATEGORY = "category";
    public static final String VIDEO_COLUMN_LINK1 = "link1";
    public static final String VIDEO_COLUMN_LINK2 = "link2";
    public static final String VIDEO_COLUMN_LINK3 = "link3";
    public static final String VIDEO_COLUMN_LINK4 = "link4";
    public static final String VIDEO_COLUMN_LINK5 = "link5";
    public static final String VIDEO_COLUMN_LINK6 = "link6";
    /**
     * Each video row carries six separate link columns, link1 to link6, instead of a child table
     * of links.
     */
    public static final String CREATE_TABLE_VIDEO = "CREATE TABLE " + TABLE_VIDEO + " ("
            + VIDEO_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"           
            + VIDEO_COLUMN_TITLE + " TEXT,"
            + VIDEO_COLUMN_DESCRIPTION + " TEXT,"
            + VIDEO_COLUMN_DATE + " INTEGER,"
            + VIDEO_COLUMN_THUMBNAIL + " TEXT,"
            + VIDEO_COLUMN_CATEGORY + " TEXT,"
            + VIDEO_COLUMN_LINK1 + " TEXT,"
            + VIDEO_COLUMN_LINK2 + " TEXT,"
            + VIDEO_COLUMN_LINK3 + " TEXT,"
            + VIDEO_COLUMN_LINK4 + " TEXT,"
            + VIDEO_COLUMN_LINK5 + " TEXT,"
            + VIDEO_COLUMN_LINK6 + " TEXT"
            + ");";
    /**
     * Because the writable database is opened here, constructing the helper already runs onCreate
     * or onUpgrade and can throw on disk or schema errors. The constructor is protected, so
     * instances come from subclasses or this package.
     */
    protected DbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		db = this.getWritableDatabase();
	}
    /**
     * Runs when the database is first created, inside the transaction the helper opens. No foreign
     * keys link the tables, so the statement order does not matter, but each statement fails if
     * its table already exists.
     */
    public void onCreate(SQLiteDatabase db)
    {
        Log.d("Inter News", "DatabaseHelper onCreate called");
        db.execSQL(CREATE_TABLE_RSS);
        db.execSQL(CREATE_TABLE_RANK);
        db.execSQL(CREATE_TABLE_MATCH);
        db.execSQL(CREATE_TABLE_COMMUNITY);
        db.execSQL(CREATE_TABLE_TWITTER);
        db.execSQL(CREATE_TABLE_POLL);
        db.execSQL(CREATE_TABLE_POLL_COMMENT);
        db.execSQL(CREATE_TABLE_INCIDENT);
        db.execSQL(CREATE_TABLE_VIDEO);
    }
    
    /**
     * oldVersion and newVersion are not consulted: every table is dropped by a literal name and
     * rebuilt, so all cached rows are lost on any upgrade. The literals must match the table
     * constants. If one drifted, that table would survive the drop, and its CREATE in onCreate
     * would fail with table already exists.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	Log.d("Inter News", "database upgrade requested, ignored." );
    	
    	db.execSQL("DROP TABLE IF EXISTS rss");
    	db.execSQL("DROP TABLE IF EXISTS rank");
    	db.execSQL("DROP TABLE IF EXISTS match");
    	db.execSQL("DROP TABLE IF EXISTS community");
    	db.execSQL("DROP TABLE IF EXISTS twitter");
    	db.execSQL("DROP TABLE IF EXISTS poll");
    	db.execSQL("DROP TABLE IF EXISTS poll_comment");
    	db.execSQL("DROP TABLE IF EXISTS incident");
    	db.execSQL("DROP TABLE IF EXISTS video");
    	
    	// Rebuilds the current schema after the drops, still inside the helper's upgrade
    	// transaction.
    	onCreate(db);
    }
    
    
    /**
     * Closes the handle held in db first, then lets the base class close its own reference; after
     * this the db field must not be used.
     */
    @Override public synchronized void close()
	{
		db.close();
		super.close();
	}
    
    /**
     * Returns the cursor's row count, or -1 when getCount throws, which includes a null c, so
     * callers can tell a missing or failed cursor from an empty one. For example, an empty result
     * yields 0 and a null cursor yields -1.
     */
    public int getCount(Cursor c)
    {
    	int n = -1;
    	try
    	{
    		n = c.getCount();
    	}
    	catch (Exception ex)
    	{
    		Log.e("Inter News", "database exception: " + ex);
    	}
    	return n;
    }

}
