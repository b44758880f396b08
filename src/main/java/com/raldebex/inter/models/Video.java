package com.raldebex.inter.models;

import java.util.Date;

/**
 * One video of a category feed. link1 to link6 hold the media links of the same video ordered by
 * bitrate, link1 being the lowest; links the feed does not give are null.
 */
public class Video {

	private String title;
	private String description;
	private Date date;
	private String thumbnail;
	private String category;
	private String link1;
	private String link2;
	private String link3;
	private String link4;
	private String link5;
	private String link6;

	/**
	 * Pass null for each link the feed lacks; getHtmlLink then falls back through the lower ones.
	 */
	public Video(String title, String description, Date date,
			String thumbnail, String category, String link1, String link2,
			String link3, String link4, String link5, String link6) {
		super();
		this.title = title;
		this.description = description;
		this.date = date;
		this.thumbnail = thumbnail;
		this.category = category;
		this.link1 = link1;
		this.link2 = link2;
		this.link3 = link3;
		this.link4 = link4;
		this.link5 = link5;
		this.link6 = link6;
	}

	/**
	 * Returns the link of the given quality, from 1 (link1, lowest bitrate) to 6 (link6). When the
	 * video has no link of that quality, the best link below it is returned, e.g. quality 4 on a
	 * video with three links gives link3.
	 */
	public String getHtmlLink(int quality) {
		// Quality n maps to index n-1. quality must be 1 to 6: 0 or less skips the loop and
		// returns null, and above 6 throws ArrayIndexOutOfBoundsException.
		String[] links = { link1, link2, link3, link4, link5, link6 };
		for (int i = quality - 1; i >= 0; i--) {
			if (links[i] != null) {
				return links[i];
			}
		}
		// Reached only when no link exists at or below the quality, e.g. quality 2 on a video that
		// has only link3.
		return null;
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
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getLink1() {
		return link1;
	}
	public void setLink1(String link1) {
		this.link1 = link1;
	}
	public String getLink2() {
		return link2;
	}
	public void setLink2(String link2) {
		this.link2 = link2;
	}
	public String getLink3() {
		return link3;
	}
	public void setLink3(String link3) {
		this.link3 = link3;
	}
	public String getLink4() {
		return link4;
	}
	public void setLink4(String link4) {
		this.link4 = link4;
	}
	public String getLink5() {
		return link5;
	}
	public void setLink5(String link5) {
		this.link5 = link5;
	}
	public String getLink6() {
		return link6;
	}
	public void setLink6(String link6) {
		this.link6 = link6;
	}
}
