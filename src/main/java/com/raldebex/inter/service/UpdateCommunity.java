/*
 * Keeps the community message list in a static in-memory cache backed by a local content provider
 * table and a remote XML service, and posts new messages and abuse reports to that service.
 * getList serves the cache first, then the database, then a full synchronization. synchronization
 * replaces the cache, records lastUpdate and saves a copy to the database on a background thread,
 * while moreCommunity only appends further pages to the cache. All fields are static and shared by
 * every caller. Network and database reads run on the calling thread.
 */
package com.raldebex.inter.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.raldebex.inter.AccountsActivity;
import com.raldebex.inter.R;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Community;
import com.raldebex.inter.utils.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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

public class UpdateCommunity
{

    /**
     * The cached list; null until the database or network fills it. moreCommunity appends to it,
     * so it must be non-null before that call.
     */
    public static List<Community>   listCommunity;
    /**
     * Minimum age of lastUpdate, in milliseconds, before needSynchronization reports true.
     */
    public static int       timeToUpdate = 1000; // 1sec
    /**
     * Time of the last synchronization that returned at least one community; null before that, and
     * not set by a database load.
     */
    public static Date                  lastUpdate;


    /** Know if the list of Community need a synchronization */
    public static boolean needSynchronization(Context context)
    {
        Date date = new Date();
        // True when no synchronization has succeeded yet or more than timeToUpdate ms have passed.
        // Example: lastUpdate at 5000 ms and timeToUpdate 1000 gives false at 6000 and true at
        // 6001.
        return (lastUpdate == null || date.getTime() > lastUpdate.getTime() + timeToUpdate) ? true : false;
    }

    /** Return the list of the Community */
    public static List<Community> getList(Context context) throws Exception
    {
        // Falls back in order from cache to database to network; an exception from the database or
        // network step propagates to the caller, and null is returned only if listCommunity is
        // still null after every step.
        List<Community> listCommunityToCompute = null;
        if (listCommunity != null)
        {
            listCommunityToCompute = UpdateCommunity.listCommunity;
        }
        else
        {
            // Get the Community in the database
            getFromDatabase(context);
            if (listCommunity != null)
            {
                listCommunityToCompute = UpdateCommunity.listCommunity;
            }
            else
            {
                // List is null then synchronize from Website

                synchronization(context);

                if (listCommunity != null)
                    listCommunityToCompute = UpdateCommunity.listCommunity;
            }
        }

        // Return the list
        return listCommunityToCompute;
    }

    /** Get the list of the Community from the database */
    public static void getFromDatabase(Context context) throws Exception
    {
        Log.i("Inter News", "Get Community from DB");

        // Every row of the community table is read with the provider's projection, and
        // listCommunity is assigned a new list before reading, so a failure partway leaves the
        // rows read so far in it.
        Cursor cursor = null;

        // Get all the Community in the database
        cursor = context.getContentResolver().query(DataProvider.URI_COMMUNITY, DataProvider.projection_community, null, null, null);

        // The list of Community read from the database
        listCommunity = new ArrayList<Community>();

        try
        {
            // Column indexes are looked up by name, so the projection must include id, user,
            // message, link and date; null text columns stay null. After the loop the list is
            // sorted by Community's natural ordering, the same order synchronization produces.
            while (cursor.moveToNext())
            {
                String id = null;
                if (cursor.getString(cursor.getColumnIndex("id")) != null)
                    id = cursor.getString(cursor.getColumnIndex("id"));
                
                String user = null;
                if (cursor.getString(cursor.getColumnIndex("user")) != null)
                    user = cursor.getString(cursor.getColumnIndex("user"));

                String message = null;
                if (cursor.getString(cursor.getColumnIndex("message")) != null)
                    message = cursor.getString(cursor.getColumnIndex("message"));

                String link = null;
                if (cursor.getString(cursor.getColumnIndex("link")) != null)
                    link = cursor.getString(cursor.getColumnIndex("link"));

                // The date column holds epoch milliseconds.
                Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));

                
                Community community = new Community(id, user, message, link, date);

                listCommunity.add(community);
            }

            // Sort list
            Collections.sort(listCommunity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Inter News", "Failed to get the Community in the database.");
            // Any read error is rethrown as a plain Exception whose message is the localized
            // error_get_community_database text.
            throw new Exception(context.getResources().getString(R.string.error_get_community_database));
        }
        finally
        {
            // Closes the cursor whether reading succeeded or failed.
            cursor.close();
        }
    }

    /** Save the list of Community in the local database */
    public static void saveDatabase(final Context context) throws Exception
    {
        // Saves a copy, which moreCommunity adding to listCommunity meanwhile does not change
        final List<Community> communities = new ArrayList<Community>(listCommunity);
        // new Thread
        new Thread(new Runnable()
        {
            // Runs after saveDatabase has returned, so the caller is not told whether the save
            // worked; errors are only logged.
            @Override
            public void run()
            {
                // Rows are replaced as a whole: every community row is deleted, then each snapshot
                // entry is inserted one by one.
                try
                {
                    // Delete all Community
                    context.getContentResolver().delete(DataProvider.URI_COMMUNITY, null, null);

                    // Add all new Community in the database
                    for (Community community : communities)
                    {
                        context.getContentResolver().insert(DataProvider.URI_COMMUNITY, DataProvider.addCommunity(community));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("Inter News", "Failed to save the Community in the database.");
                }
            }
        })
        .start();
    }

    /** Populate Community objects from XML */
    private static ArrayList<Community> parseData(NodeList nodeList)
    {
        // Community List
        ArrayList<Community> listCommunityTemp = new ArrayList<Community>();

        // Each community element must contain id, user and message elements with at least one
        // child node, or a null dereference throws out of parseData and the caller reports its own
        // failure text.
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Element entry = (Element) nodeList.item(i);
            Element idE = (Element) entry.getElementsByTagName("id").item(0);
            Element userE = (Element) entry.getElementsByTagName("user").item(0);
            Element messageE = (Element) entry.getElementsByTagName("message").item(0);
            Element dateE = (Element) entry.getElementsByTagName("date").item(0);
            Element linkE = null;
            if (entry.getElementsByTagName("link") != null)
                linkE = (Element) entry.getElementsByTagName("link").item(0);
            Element verifiedUserE = (Element) entry.getElementsByTagName("verifiedUser").item(0);

            String id = idE.getFirstChild().getNodeValue();

            String user = userE.getFirstChild().getNodeValue();
            // When text is split over several child nodes, every later sibling's value is
            // appended, so user, message and link hold the full text.
            if (userE.getChildNodes().getLength() > 1)
            {
                Node n = userE.getFirstChild();
                for (n = n.getNextSibling(); n != null; n = n.getNextSibling())
                {
                    user += n.getNodeValue();
                }
            }
            String message = messageE.getFirstChild().getNodeValue();
            if (messageE.getChildNodes().getLength() > 1)
            {
                Node n = messageE.getFirstChild();
                for (n = n.getNextSibling(); n != null; n = n.getNextSibling())
                {
                    message += n.getNodeValue();
                }
            }
            Date date = null;
            // A missing, childless or empty date element leaves date null; other text is parsed by
            // the Date string constructor, which throws on text it cannot read.
            if (dateE != null && dateE.getFirstChild() != null && !dateE.getFirstChild().getNodeValue().equals(""))
                date = new Date(dateE.getFirstChild().getNodeValue());

            String link = null;
            // The link is optional and stays null when the element is absent or has no child.
            if (linkE != null && linkE.getFirstChild() != null)
            {
                link = linkE.getFirstChild().getNodeValue();

                if (linkE.getChildNodes().getLength() > 1)
                {
                    Node n = linkE.getFirstChild();
                    for (n = n.getNextSibling(); n != null; n = n.getNextSibling())
                    {
                        link += n.getNodeValue();
                    }
                }
            }

            Community community = new Community(id, user, message, link, date);
            listCommunityTemp.add(community);
        }
        return listCommunityTemp;
    }

    /** Synchronize to get the list of the Community */
    public static void synchronization(Context context) throws Exception
    {
        Log.i("Inter News", "Synchronization of the Community");
        HttpsURLConnection conn = null;
        try
        {

            // Requests the whole list in the device language; unlike moreCommunity, no min
            // parameter is sent.
            URL url = new URL("https://community-api.example/secure/getCommunity?api_version=2&club=inter&language=" + Util.getLanguage(context));
            conn = (HttpsURLConnection) url.openConnection();

            int response = conn.getResponseCode();
            // This error is thrown inside the try, so the catch below rethrows it with the same
            // message.
            if (response != HttpURLConnection.HTTP_OK)
            {
                Log.e("Inter News", "Failed to Synchronize the Community");
                throw new Exception(context.getResources().getString(R.string.error_synchronize_community));
            }
            else
            {
                ArrayList<Community> listCommunityTemp = new ArrayList<Community>();

                InputStream is = conn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);

                Element root = document.getDocumentElement();
                NodeList nodeList = root.getElementsByTagName("community");
                if (nodeList.getLength() > 0)
                {
                    listCommunityTemp = parseData(nodeList);
                }

                // An empty reply, or one with no community elements, leaves listCommunity,
                // lastUpdate and the database untouched. Otherwise lastUpdate is set only now that
                // data has arrived.
                if (listCommunityTemp != null && listCommunityTemp.size() > 0)
                {
                    // Set the update time
                    lastUpdate = new Date();

                    // New list of Community
                    listCommunity = new ArrayList<Community>();

                    // A new list object is filled rather than the old one cleared, so a reference
                    // held elsewhere to the previous list keeps its contents. After sorting,
                    // saveDatabase copies it and writes on its own thread, so this method returns
                    // before that write finishes.
                    listCommunity.addAll(listCommunityTemp);

                    // Sort list
                    Collections.sort(listCommunity);

                    // Save in database
                    saveDatabase(context);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Inter News", "Failed to Synchronize the Community");
            // Every failure, parse errors included, surfaces as an Exception carrying the
            // localized error_synchronize_community text.
            throw new Exception(context.getResources().getString(R.string.error_synchronize_community));
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }

    /** Synchronize to get the more the Community */
    public static void moreCommunity(Context context, int min) throws Exception
    {
        Log.i("Inter News", "More Communities");
        HttpsURLConnection conn = null;
        try
        {

            // Same request as synchronization with min appended as given.
            URL url = new URL("https://community-api.example/secure/getCommunity?api_version=2&club=inter&language=" + Util.getLanguage(context) + "&min=" + min);
            conn = (HttpsURLConnection) url.openConnection();

            int response = conn.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK)
            {
                Log.e("Inter News", "Failed to add more communities");
                throw new Exception(context.getResources().getString(R.string.error_add_more_community));
            }
            else
            {
                ArrayList<Community> listCommunityTemp = new ArrayList<Community>();

                InputStream is = conn.getInputStream();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(is);

                Element root = document.getDocumentElement();
                NodeList nodeList = root.getElementsByTagName("community");
                if (nodeList.getLength() > 0)
                {
                    listCommunityTemp = parseData(nodeList);
                }

                // The new batch is sorted on its own and appended after the existing entries; the
                // combined list is not re-sorted, the database is not written and lastUpdate is
                // unchanged. A null listCommunity makes this throw, which is reported as
                // error_add_more_community.
                if (listCommunityTemp != null && listCommunityTemp.size() > 0)
                {
                    // Sort list
                    Collections.sort(listCommunityTemp);

                    // Save in the list
                    listCommunity.addAll(listCommunityTemp);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Inter News", "Failed to add more communities");
            throw new Exception(context.getResources().getString(R.string.error_add_more_community));
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }

    /** Add a community */
    public static String addCommunity(Context context, String message, String link, String device)
    {
        // Returns the empty string on success, "unknown" after opening AccountsActivity when the
        // service reports an unknown or logged-out user, and a localized error text otherwise.
        String response = ""; // empty is OK
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try
        {
            // Add params
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // Null arguments are sent as empty values, so the query always carries message, link,
            // device, club and language.
            if (message != null)
                param.add(new BasicNameValuePair("message", message));
            else
                param.add(new BasicNameValuePair("message", ""));
            if (link != null)
                param.add(new BasicNameValuePair("link", link));
            else
                param.add(new BasicNameValuePair("link", ""));
            if (device != null)
                param.add(new BasicNameValuePair("device", device));
            else
                param.add(new BasicNameValuePair("device", ""));
            param.add(new BasicNameValuePair("club", "inter"));
            param.add(new BasicNameValuePair("language", Util.getLanguage(context)));
            String addUrl = "https://community-api.example/secure/addCommunity?" + URLEncodedUtils.format(param,"UTF-8");

            HttpGet httpget = new HttpGet(addUrl);
            // The request is a GET with every parameter UTF-8 encoded in the query string, and the
            // stored cookie from Util.getCookie is sent with it.
            httpget.setHeader("Cookie", Util.getCookie(context));
            
            HttpResponse httpResponse = httpClient.execute(httpget);

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            if (reader != null)
            {
                // Only the first reply line is checked. An empty body makes readLine return null
                // and the contains call throw, which the catch reports as error_save.
                String res = reader.readLine();

                // Checks run in this order, so a reply containing both "banish" and "failed"
                // yields error_banish; a reply matching none of the words counts as success.
                if (res.contains("banish"))
                {
                    response = context.getResources().getString(R.string.error_banish);
                }
                else if (res.contains("user unknown") || res.contains("not logged in"))
                {
                    Intent intent = new Intent(context, AccountsActivity.class);
                    context.startActivity(intent);
                    response = "unknown";
                }
                else if (res.contains("failed"))
                {
                    response = context.getResources().getString(R.string.error_save);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Network and reading errors give the same error_save text as a "failed" reply.
            response = context.getResources().getString(R.string.error_save);
        }
        finally
        {
            // Closes the connection, and with it the reply being read.
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }

    /** Add an abuse on a comment */
    public static String addAbuse(Context context, String messageId, String device)
    {
        // Reports the comment messageId to the service; the reply is mapped exactly as in
        // addCommunity: empty string for success, "unknown" after opening AccountsActivity, a
        // localized error text otherwise.
        String response = ""; // empty is OK
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try
        {

            // Add params
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // Null arguments are sent as empty values, as in addCommunity.
            if (messageId != null)
                param.add(new BasicNameValuePair("messageId", messageId));
            else
                param.add(new BasicNameValuePair("messageId", ""));
            if (device != null)
                param.add(new BasicNameValuePair("device", device));
            else
                param.add(new BasicNameValuePair("device", ""));
            param.add(new BasicNameValuePair("club", "inter"));
            param.add(new BasicNameValuePair("language", Util.getLanguage(context)));
            String addUrl = "https://community-api.example/secure/addAbuse?" + URLEncodedUtils.format(param,"UTF-8");

            HttpGet httpget = new HttpGet(addUrl);
            httpget.setHeader("Cookie", Util.getCookie(context));
            
            HttpResponse httpResponse = httpClient.execute(httpget);

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            if (reader != null)
            {
                String res = reader.readLine();

                // Same ordered checks on the first reply line as addCommunity; an empty reply
                // throws and ends as error_save.
                if (res.contains("banish"))
                {
                    response = context.getResources().getString(R.string.error_banish);
                }
                else if (res.contains("user unknown") || res.contains("not logged in"))
                {
                    Intent intent = new Intent(context, AccountsActivity.class);
                    context.startActivity(intent);
                    response = "unknown";
                }
                else if (res.contains("failed"))
                {
                    response = context.getResources().getString(R.string.error_save);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception is reported as error_save, the same text as a "failed" reply.
            response = context.getResources().getString(R.string.error_save);
        }
        finally
        {
            // Closes the connection, and with it the reply being read.
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }
}
