package com.raldebex.inter.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.raldebex.inter.AccountsActivity;
import com.raldebex.inter.R;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Comment;
import com.raldebex.inter.utils.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cache and synchronization of the Poll comments
 */
public class UpdatePollComments {
    
    // The time for the last refresh of the data
    public static Date lastUpdate;
    // The time between each refresh
    public static int timeToUpdate = 1000;
    
    // The list of all the Poll comments by poll id
    public static Map<String, List<Comment>> commentsByPollId = new HashMap<String, List<Comment>>();
    // The current poll id
    public static String currentPollId;
    
    /**
     * The Constructor
     */
    public UpdatePollComments() {
    }
    
    /**
     * If the synchronization is needed
     * 
     * @param context
     *        The context
     * 
     * @return true if the synchronization is needed
     */
    public static boolean needSynchronization(Context context) {
        // To check if the synchronization gets needed
        Date date = new Date();
        if (null == lastUpdate || (date.getTime() > (lastUpdate.getTime() + timeToUpdate))) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the list of the Poll comments.
     * 
     * @param context
     *        The context
     * @param pollId
     *        The poll Id
     * @return the list of the Poll comments.
     * @throws Exception
     *         The access exception
     */
    public static List<Comment> getList(Context context, final String pollId) throws Exception {
        currentPollId = pollId;
        // To get the list of the Poll comments with the poll Id
        if (null != commentsByPollId.get(pollId)) {
            // A cached list is returned even if it is empty. An empty list stored by
            // getFromDatabase therefore stops any later call from reaching the network here for
            // this poll.
            return commentsByPollId.get(pollId);
        }
        // Synchronization
        else {
            // getFromDatabase always puts a list under pollId, even an empty one, before it reads
            // any rows. So this check passes whenever the query runs, and synchronization below is
            // reached only in the rare case where the query fails without throwing.
            getFromDatabase(context, pollId);
            if (null != commentsByPollId.get(pollId)) {
                // Nothing stored for this poll yet: lastUpdate may come from another poll's
                // synchronization, so it is cleared and needSynchronization asks the caller to
                // synchronize this poll.
                if (commentsByPollId.get(pollId).isEmpty()) {
                    lastUpdate = null;
                }
                return commentsByPollId.get(pollId);
            } else {
                synchronization(context, pollId);
                if (commentsByPollId.get(pollId) != null) {
                    return commentsByPollId.get(pollId);
                } else {
                    return null;
                }
            }
        }
    }
    
    /**
     * Get the Poll comments in the database
     * 
     * @param context
     *        The context
     * @param pollId
     *        The Poll id.
     * @throws Exception
     *         The access exception
     */
    public static void getFromDatabase(Context context, String pollId) throws Exception {
        Log.i("Inter News", "Get Poll Comments from DB");
        currentPollId = pollId;
        try {
            // To get the poll comments in the database
            Uri uri = Uri.parse(DataProvider.URI_POLLCOMMENT + "/" + pollId);
            Cursor cursor = context.getContentResolver().query(uri, DataProvider.projection_pollcomment, null, null, null);
            // Replaces any cached list for this poll with an empty one before reading. A failure
            // part way through removes it again, so a later getList reads the database anew.
            commentsByPollId.put(pollId, new ArrayList<Comment>());
            try {
                while (cursor.moveToNext()) {
                    // poll comment values
                    String id = null;
                    if (cursor.getString(cursor.getColumnIndex("id")) != null) {
                        id = cursor.getString(cursor.getColumnIndex("id"));
                    }
                    String idPoll = null;
                    if (cursor.getString(cursor.getColumnIndex("idPoll")) != null) {
                        idPoll = cursor.getString(cursor.getColumnIndex("idPoll"));
                    }
                    String user = null;
                    if (cursor.getString(cursor.getColumnIndex("user")) != null) {
                        user = cursor.getString(cursor.getColumnIndex("user"));
                    }
                    String message = null;
                    if (cursor.getString(cursor.getColumnIndex("message")) != null) {
                        message = cursor.getString(cursor.getColumnIndex("message"));
                    }
                    // A null date column reads as 0 here, which gives the epoch and not a null
                    // Date.
                    Long dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
                    Date date = new Date(dateMillis.longValue());
                    String link = null;
                    if (cursor.getString(cursor.getColumnIndex("link")) != null) {
                        link = cursor.getString(cursor.getColumnIndex("link"));
                    }
                    // To get the Poll Comment
                    Comment comment = new Comment(id, idPoll, user, message, date, link);
                    // To add the Poll Comment to the list
                    commentsByPollId.get(pollId).add(comment);
                }
                // Comment must be Comparable. The cached list is kept sorted so that readers and
                // morePollComments see the same order.
                Collections.sort(commentsByPollId.get(pollId));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Inter News", "Failed to get the Poll comments in the database.");
                commentsByPollId.remove(pollId);
                throw new Exception(context.getResources().getString(R.string.error_get_poll_comments_database));
            } finally {
                // Runs on every path, including the rethrow above. Any error from the query or the
                // read ends up as the same localized exception thrown by the outer catch.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Inter News", "Failed to get the Poll comments in the database.");
            throw new Exception(context.getResources().getString(R.string.error_get_poll_comments_database));
        }
    }
    
    /**
     * Save the Poll Comments in the database
     * 
     * @param context
     *        The context
     * @param pollId
     *        The Poll id
     * @throws Exception
     *         The access exception
     */
    public static void saveDatabase(final Context context, final String pollId) throws Exception {
        // Writes on a background thread, so the caller returns before the rows are stored. The
        // thread saves a copy of commentsByPollId.get(pollId) taken here, so later changes to the
        // cached list or the map do not reach it.
        final List<Comment> comments = new ArrayList<Comment>(commentsByPollId.get(pollId));
        new Thread(new Runnable() {
            public void run() {
                Log.i("Inter News", "Save Poll Comments in the DB");
                try {
                    // To save the Poll comments in the database
                    Uri uri = Uri.parse(DataProvider.URI_POLLCOMMENT + "/" + pollId);
                    // Deletes every stored row for this poll and then inserts the in-memory list.
                    // After both steps the database mirrors the cache for that poll. A failure
                    // between the two leaves the poll with fewer rows or with none.
                    context.getContentResolver().delete(uri, null, null);
                    for (Comment comment : comments) {
                        context.getContentResolver().insert(DataProvider.URI_POLLCOMMENT, DataProvider.addPollComment(comment));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Inter News", "Failed to save the Poll comment in the database.");
                }
            }
        }).start();
    }
    
    /**
     * Parse the Poll Comments
     * 
     * @param nodeList
     *        The list of the nodes
     * @param pollId
     *        The poll id
     * 
     * @return the list of the Poll Comments
     */
    private static ArrayList<Comment> parseData(NodeList nodeList, String pollId) {
        ArrayList<Comment> listCommentsTemp = new ArrayList<Comment>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // To get the poll comment
            Element entry = (Element)nodeList.item(i);
            // Poll comment values
            Element idE = (Element)entry.getElementsByTagName("id").item(0);
            // The id, user and message elements are required. If one is missing, or its text is
            // empty, a NullPointerException is thrown, and the caller turns it into a
            // synchronization error.
            Element userE = (Element)entry.getElementsByTagName("user").item(0);
            Element messageE = (Element)entry.getElementsByTagName("message").item(0);
            Element dateE = (Element)entry.getElementsByTagName("date").item(0);
            Element linkE = null;
            // getElementsByTagName returns an empty list rather than null, so linkE is null only
            // when item(0) finds no link element.
            if (entry.getElementsByTagName("link") != null) {
                linkE = (Element)entry.getElementsByTagName("link").item(0);
            }
            String id = idE.getFirstChild().getNodeValue();
            String user = userE.getFirstChild().getNodeValue();
            // To join the text nodes of the user
            if (userE.getChildNodes().getLength() > 1) {
                Node n = userE.getFirstChild();
                n = n.getNextSibling();
                while (n != null) {
                    user = user + n.getNodeValue();
                    n = n.getNextSibling();
                }
            }
            String message = messageE.getFirstChild().getNodeValue();
            // To join the text nodes of the message
            if (messageE.getChildNodes().getLength() > 1) {
                Node n = messageE.getFirstChild();
                n = n.getNextSibling();
                while (n != null) {
                    message = message + n.getNodeValue();
                    n = n.getNextSibling();
                }
            }
            Date date = null;
            // To check if the date is set.
            if (dateE != null && dateE.getFirstChild() != null && !dateE.getFirstChild().getNodeValue().equals("")) {
                // Uses the deprecated Date(String) parser. A blank or missing date leaves date as
                // null, while a value it cannot parse throws and fails the whole batch.
                date = new Date(dateE.getFirstChild().getNodeValue());
            }
            String link = null;
            if (linkE != null && linkE.getFirstChild() != null) {
                link = linkE.getFirstChild().getNodeValue();
                // To join the text nodes of the link
                if (linkE.getChildNodes().getLength() > 1) {
                    Node n = linkE.getFirstChild();
                    n = n.getNextSibling();
                    while (n != null) {
                        link = link + n.getNodeValue();
                        n = n.getNextSibling();
                    }
                }
            }
            // To get the Poll comment
            Comment comment = new Comment(id, pollId, user, message, date, link);
            // To add the Poll comment to the list.
            listCommentsTemp.add(comment);
        }
        return listCommentsTemp;
    }
    
    /**
     * Synchronization of the Poll comments.
     * 
     * @param context
     *        The context
     * @param pollId
     *        The poll id
     * @throws Exception
     *         The access exception
     */
    public static void synchronization(Context context, String pollId) throws Exception {
        Log.i("Inter News", "Synchronization of the Poll Comments");
        currentPollId = pollId;
        HttpsURLConnection conn = null;
        try {
            // To get the Poll comments
            URL url = new URL("https://forum-service.example/secure/getPollComments?api_version=2&club=inter&language=" + Util.getLanguage(context) + "&pollId=" + pollId);
            conn = (HttpsURLConnection)url.openConnection();
            // getResponseCode performs the request. Any status other than 200 fails the
            // synchronization and leaves the cache unchanged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("Inter News", "Failed to Synchronize the Poll comments");
                throw new Exception(context.getResources().getString(R.string.error_synchronize_poll_comments));
            }
            ArrayList<Comment> listCommentsTemp = new ArrayList<Comment>();
            InputStream is = conn.getInputStream();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(is);
            NodeList nodeList = document.getDocumentElement().getElementsByTagName("comment");
            if (null != nodeList && nodeList.getLength() > 0) {
                // To parse the Poll comments
                listCommentsTemp = parseData(nodeList, pollId);
            }
            // An empty reply changes nothing. The cache, lastUpdate and the stored rows all stay
            // as they were.
            if (null != listCommentsTemp && listCommentsTemp.size() > 0) {
                // Update the time of the last data refresh.
                lastUpdate = new Date();
                // A fresh list replaces the cached one instead of being merged with it. Comments
                // held before this call but absent from the reply are dropped, and saveDatabase
                // deletes them from storage too.
                ArrayList<Comment> list = new ArrayList<Comment>();
                list.addAll(listCommentsTemp);
                Collections.sort(list);
                // To add the Poll comments
                commentsByPollId.put(pollId, list);
                // To save the Poll comments in the database
                saveDatabase(context, pollId);
            }
        } catch (Exception e) {
            Log.e("Inter News", "Failed to Synchronize the Poll comments");
            // Every failure, including a non-200 status, a parse error or a bad element, is
            // reported with the same localized message. The original cause is not logged here.
            throw new Exception(context.getResources().getString(R.string.error_synchronize_poll_comments));
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
    
    /**
     * More Poll Comments
     * 
     * @param context
     *        The context
     * @param pollId
     *        The poll id
     * @param min
     *        The min parameter of the request
     * @throws Exception
     *         The access exception
     */
    public static void morePollComments(Context context, String pollId, int min) throws Exception {
        Log.i("Inter News", "More Poll Comments");
        currentPollId = pollId;
        HttpsURLConnection conn = null;
        try {
            // To get the more Poll comments
            URL url = new URL("https://forum-service.example/secure/getPollComments?api_version=2&club=inter&language=" + Util.getLanguage(context) + "&pollId=" + pollId + "&min=" + min);
            conn = (HttpsURLConnection)url.openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("Inter News", "Failed to add more poll comments");
                throw new Exception(context.getResources().getString(R.string.error_add_more_poll_comments));
            }
            ArrayList<Comment> listCommentsTemp = new ArrayList<Comment>();
            InputStream is = conn.getInputStream();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(is);
            NodeList nodeList = document.getDocumentElement().getElementsByTagName("comment");
            if (null != nodeList && nodeList.getLength() > 0) {
                // To parse the Poll comments
                listCommentsTemp = parseData(nodeList, pollId);
            }
            if (null != listCommentsTemp && listCommentsTemp.size() > 0) {
                // Update the time of the last data refresh.
                lastUpdate = new Date();
                // To retrieve the Poll comments from the list
                List<Comment> list;
                // Appends to the existing cached list in place. Comments the server returns again
                // are not removed, so overlapping pages add duplicates.
                if (null != commentsByPollId.get(pollId) && !commentsByPollId.get(pollId).isEmpty()) {
                    list = commentsByPollId.get(pollId);
                } else {
                    list = new ArrayList<Comment>();
                }
                list.addAll(listCommentsTemp);
                // Re-sorts after appending, so new items are placed among the existing ones and
                // not left at the end.
                Collections.sort(list);
                // To add the Poll comments
                commentsByPollId.put(pollId, list);
                // To save the Poll comments in the database
                saveDatabase(context, pollId);
            }
        } catch (Exception e) {
            Log.e("Inter News", "Failed to add more poll comments");
            throw new Exception(context.getResources().getString(R.string.error_add_more_poll_comments));
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
    
    /**
     * Adds a Poll comment.
     * 
     * @param context
     *        The context
     * @param pollId
     *        The poll id
     * @param message
     *        The message
     * @param link
     *        The link
     * @param device
     *        The device
     * 
     * @return The result of the execution
     */
    public static String addPollComment(Context context, String pollId, String message, String link, String device) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // A null value becomes an empty parameter, so the query string always holds the same
            // set of keys.
            if (null != pollId) {
                params.add(new BasicNameValuePair("pollId", pollId));
            } else {
                params.add(new BasicNameValuePair("pollId", ""));
            }
            if (null != message) {
                params.add(new BasicNameValuePair("message", message));
            } else {
                params.add(new BasicNameValuePair("message", ""));
            }
            if (null != link) {
                params.add(new BasicNameValuePair("link", String.valueOf(link)));
            } else {
                params.add(new BasicNameValuePair("link", ""));
            }
            if (null != device) {
                params.add(new BasicNameValuePair("device", device));
            } else {
                params.add(new BasicNameValuePair("device", ""));
            }
            params.add(new BasicNameValuePair("club", "inter"));
            params.add(new BasicNameValuePair("language", Util.getLanguage(context)));
            // To save the Poll comment
            String addUrl = "https://forum-service.example/secure/addPollComment?" + URLEncodedUtils.format(params, HTTP.UTF_8);
            HttpGet httpGet = new HttpGet(addUrl);
            // The session cookie is sent on every call. The server checks it and answers "user
            // unknown" or "not logged in" when it is rejected.
            httpGet.setHeader("Cookie", Util.getCookie(context));
            HttpResponse response = client.execute(httpGet);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // The reader is never null at this point. If the body is empty, readLine returns null,
            // contains throws, and the catch reports error_save.
            if (null != reader) {
                String res = reader.readLine();
                // Only the first line of the body is inspected, and the checks run in order: a ban
                // first, then the login prompt, then a generic failure. Any other reply counts as
                // success.
                if (res.contains("banish")) {
                    return context.getResources().getString(R.string.error_banish);
                } else if (res.contains("user unknown") || res.contains("not logged in")) {
                    // Opens the accounts screen so the user can sign in. The "unknown" sentinel
                    // lets the caller tell this case apart from the localized error strings.
                    Intent intent = new Intent(context, AccountsActivity.class);
                    context.startActivity(intent);
                    return "unknown";
                } else if (res.contains("failed")) {
                    return context.getResources().getString(R.string.error_save);
                }
            }
            // An empty string means success. Every error result is a non-empty string.
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.error_save);
        } finally {
            // Closes the connection, and with it the reply being read.
            client.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Adds an Abuse for the Poll comment
     * 
     * @param context
     *        The context
     * @param pollCommentId
     *        The Poll comment id
     * @return The result of the execution
     */
    public static String addAbuse(Context context, String pollCommentId) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            if (null != pollCommentId) {
                params.add(new BasicNameValuePair("pollCommentId", pollCommentId));
            } else {
                params.add(new BasicNameValuePair("pollCommentId", ""));
            }
            params.add(new BasicNameValuePair("club", "inter"));
            params.add(new BasicNameValuePair("language", Util.getLanguage(context)));
            // To report the abuse
            String addUrl = "https://forum-service.example/secure/addAbusePollComment?" + URLEncodedUtils.format(params, HTTP.UTF_8);
            HttpGet httpGet = new HttpGet(addUrl);
            httpGet.setHeader("Cookie", Util.getCookie(context));
            HttpResponse response = client.execute(httpGet);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // The same response handling as addPollComment: the first line decides the outcome,
            // and an empty string means the report was accepted.
            if (null != reader) {
                String res = reader.readLine();
                if (res.contains("banish")) {
                    return context.getResources().getString(R.string.error_banish);
                } else if (res.contains("user unknown") || res.contains("not logged in")) {
                    Intent intent = new Intent(context, AccountsActivity.class);
                    context.startActivity(intent);
                    return "unknown";
                } else if (res.contains("failed")) {
                    return context.getResources().getString(R.string.error_save);
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.error_save);
        } finally {
            // Closes the connection, and with it the reply being read.
            client.getConnectionManager().shutdown();
        }
    }
}
