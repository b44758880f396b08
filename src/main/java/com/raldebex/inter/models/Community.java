package com.raldebex.inter.models;

import java.util.Date;

/**
 * A message of the community wall. Natural order puts the newest date first; sorting fails with a
 * NullPointerException if a message in the list has a null date.
 */
public class Community implements Comparable<Community> {

	private String id;
	private String user;
	private String message;
	private String link;
	private Date date;

	/**
	 * Pass a non-null date if the message is to be sorted; compareTo dereferences both dates.
	 */
	public Community(String id, String user, String message, String link, Date date) {
		this.id = id;
		this.user = user;
		this.message = message;
		this.link = link;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public String getUser() {
		return user;
	}

	public String getMessage() {
		return message;
	}

	public String getLink() {
		return link;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Two messages with the same date compare as 0, so a stable sort such as Collections.sort
	 * keeps their input order.
	 */
	@Override
	public int compareTo(Community c) {
		// Later messages come first; equal dates give 0.
		return date.equals(c.getDate()) ? 0 : date.after(c.getDate()) ? -1 : 1;
	}
}
