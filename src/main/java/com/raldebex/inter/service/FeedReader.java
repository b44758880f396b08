package com.raldebex.inter.service;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the XML feeds of UpdateTable, UpdateMatch, UpdateTwitter and UpdateVideo with the DOM
 * parser.
 */
class FeedReader {

	/**
	 * Fetches and parses the feed; any answer other than 200 is logged and throws with the given
	 * message.
	 */
	static Document read(String url, String error) throws Exception{
		// This uses the default HttpURLConnection timeouts. The status is read before the body, so
		// an error status never reaches the parser.
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
			Log.e("Inter News", error);
			throw new Exception(error);
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try{
			// With this feature on, any DOCTYPE in a feed makes parse throw. A parser that lacks
			// the feature keeps its default behaviour.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch(ParserConfigurationException e){
			// Feature not supported by this parser
		}
		return dbf.newDocumentBuilder().parse(conn.getInputStream());
	}

	/**
	 * Returns the trimmed text of the first element with this name below element, or null when
	 * it is missing or empty.
	 */
	static String getValue(Element element, String tagName){
		Node node = element.getElementsByTagName(tagName).item(0);
		// Whitespace-only text counts as missing, so callers get null rather than "".
		// Integer.valueOf on that null throws NumberFormatException.
		if(node == null || node.getTextContent().trim().equals("")){
			return null;
		}
		return node.getTextContent().trim();
	}
}
