/*
 * Fetches the current alert messages for this app from a remote service and rebuilds the shared
 * static listAlerts from the XML reply. The request carries the app's version code, the club, the
 * device language and an owner parameter. Any failure is only logged, so callers reading
 * listAlerts afterwards find the alerts parsed before the failure, or none.
 */
package com.raldebex.inter.service;

import android.content.Context;
import android.util.Log;

import com.raldebex.inter.models.Alert;
import com.raldebex.inter.utils.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Notification {

	public static List<Alert> listAlerts;
	public static Context context;

	/** Check for new alert message */
	public static void getAlerts(Context c) {
		context = c;
		Log.i("Inter", "check alert");

		// Replaced before the request, so a failed or non-OK check leaves an empty list rather
		// than the previous alerts.
		listAlerts = new ArrayList<Alert>();

		HttpsURLConnection conn = null;
		try
		{
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("version", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)));
			params.add(new BasicNameValuePair("club", "inter"));
			params.add(new BasicNameValuePair("language", Util.getLanguage(context)));
			params.add(new BasicNameValuePair("appOwner", "sampleowner"));

			String requestUrl = "https://community-api.example/secure/notification?"+URLEncodedUtils.format(params, "UTF-8");
			Log.d("Debug",requestUrl);
			URL url = new URL(requestUrl);
			conn = (HttpsURLConnection) url.openConnection();
			// Only the connect step is limited, to one second; reading the response code waits on
			// the server.
			conn.setConnectTimeout(1000);

			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {

				InputStream is = conn.getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document document = db.parse(is);

				Element root = document.getDocumentElement();
				NodeList nodeList = root.getElementsByTagName("alert");

				if (nodeList.getLength() > 0)
				{

					// Each alert needs id and message elements with at least one child node; a
					// missing one throws, ends the loop and keeps only the alerts added so far.
					for (int i = 0; i < nodeList.getLength(); i++)
					{
						Element entry = (Element) nodeList.item(i);
						Element idE = (Element) entry.getElementsByTagName("id").item(0);
						Element messageE = (Element) entry.getElementsByTagName("message").item(0);
						Element linkE = (Element) entry.getElementsByTagName("link").item(0);
						Element dateE = (Element) entry.getElementsByTagName("date").item(0);

						String id = idE.getFirstChild().getNodeValue();
						String message = messageE.getFirstChild().getNodeValue();
						// When the message text is split over several child nodes, the value of
						// every following sibling is appended in order to build the full text.
						if (messageE.getChildNodes().getLength() > 1) {
							Node n = messageE.getFirstChild();
							for (n = n.getNextSibling(); n != null; n = n.getNextSibling()) {
								message += n.getNodeValue();
							}
						}
						String link = null;
						if (linkE != null) {
							link = linkE.getFirstChild().getNodeValue();

							if (linkE.getChildNodes().getLength() > 1) {
								Node n = linkE.getFirstChild();
								for (n = n.getNextSibling(); n != null; n = n.getNextSibling()) {
									link += n.getNodeValue();
								}
							}
						}

						Date date = null;
						// The date is optional: a missing, childless or empty date element leaves
						// it null; otherwise the text is parsed by the Date string constructor.
						if (dateE != null && dateE.getFirstChild() != null && !dateE.getFirstChild().getNodeValue().equals(""))
							date = new Date(dateE.getFirstChild().getNodeValue());

						Alert alert = new Alert(id, date, message, link);
						listAlerts.add(alert);

					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}

	}

}
