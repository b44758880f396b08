package com.raldebex.inter.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One news article of the feed. Natural order puts the newest pubDate first; sorting fails with
 * a NullPointerException if an item in the list has a null pubDate.
 */
public class RssItem implements Comparable<RssItem> {

	private String title;
	private String description;
	private Date pubDate;
	private String link;
	private String site;
	private String image;

	/**
	 * Leaves every field null until the setters fill it. pubDate must be set before getDisplayDate
	 * or sorting is used.
	 */
	public RssItem() {
	}

	public RssItem(String title, String description, Date pubDate, String link, String site, String image) {
		this.title = title;
		this.description = description;
		this.pubDate = pubDate;
		this.link = link;
		this.site = site;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * The publication date as shown in the lists and the widget, e.g. "05/03/2013 14:05".
	 */
	public String getDisplayDate() {
		// A fresh formatter on each call keeps this usable from several threads, since
		// SimpleDateFormat is not thread-safe. The device's default time zone decides the hours
		// shown.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return simpleDateFormat.format(pubDate);
	}

	/**
	 * Items with the same date compare as 0, so a stable sort keeps their feed order.
	 */
	@Override
	public int compareTo(RssItem other) {
		// Later articles come first; equal dates give 0.
		return pubDate.equals(other.getPubDate()) ? 0 : pubDate.after(other.getPubDate()) ? -1 : 1;
	}
}
