/*
 * Downloads one page of an Atom-style feed and turns each entry element into an RssItem with a
 * text-only title, content and site, plus publication date, link and image. The feed address
 * depends on the device language and the page number. Entries that fail to parse are logged and
 * skipped, so the returned list may be shorter than the feed.
 */
package com.raldebex.inter.parsers;

import android.content.Context;

import com.raldebex.inter.models.RssItem;
import com.raldebex.inter.utils.Html2Text;
import com.raldebex.inter.utils.StringUtils;
import com.raldebex.inter.utils.Util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsParser {

	/**
	 * The request waits at most 5000 ms; a connection or HTTP failure throws IOException to the
	 * caller rather than returning a partial list.
	 */
	public static List<RssItem> getArticles(Context context, int page) throws IOException {
		List<RssItem> rssItems = new ArrayList<RssItem>();
		// Connect and read the page body
		Document doc = Jsoup.connect("https://www.newsfeed.example/selfoss/rss/inter-"+Util.getLanguage(context)+"-"+page+".xml").userAgent("<Inter News>").timeout(5000).get();

		Elements elements = doc.select("entry");
		for (Element element : elements) {
			try {
				//Title
				Elements titles = element.select("title");
				String title = titles.get(0).text();
				title = Html2Text.htmlText(Html2Text.stripCDATA(title));
				//decode html character
				title = StringUtils.unescapeHTML(title);
				//Remove \n and \t
				title = title.replace("\n", "").replace("\t", "");

				//Content
				Elements contents = element.select("content");
				String content = contents.get(0).text();
				content = Html2Text.htmlText(content);
				//decode html character
				content = StringUtils.unescapeHTML(content);
				//Remove \n and \t
				content = content.replace("\n", "").replace("\t", "");

				//Date
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'z");
				String published = element.select("published").text();
				Date date = simpleDateFormat.parse(published.substring(0));

				//Link
				Elements links = element.select("link");
				String link = null;
				for (Element linkElement : links) {
					// Keeps the href of the first link whose rel is alternate; link stays null
					// when none matches.
					if (link == null && "alternate".equals(linkElement.attr("rel"))) {
						link = linkElement.attr("href");
					}
				}


				//Image
				Elements images = element.select("enclosure");
				String image = null;
				if (images != null && images.size() > 0) {
					image = images.get(0).attr("url");
				}

				//Site Title
				String site = "";
				// A second title element in the entry, when present, is taken as the source site
				// name and cleaned the same way as the title.
				if (titles.size() > 1 && titles.get(1) != null) {
					site = titles.get(1).text();
					site = Html2Text.htmlText(Html2Text.stripCDATA(site));
					//decode html character
					site = StringUtils.unescapeHTML(site);
					//Remove \n and \t
					site = site.replace("\n", "").replace("\t", "");
				}
				if (site.equals("")) {
					String[] address = link.split("/");
					if (address.length > 2) {
						site = address[2];
					}
				}

				RssItem rssItem = new RssItem();
				rssItem.setTitle(title);
				rssItem.setDescription(content);
				rssItem.setPubDate(date);
				rssItem.setSite(site);
				rssItem.setLink(link);
				rssItem.setImage(image);

				rssItems.add(rssItem);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return rssItems;
	}

}
