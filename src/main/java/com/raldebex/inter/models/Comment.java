package com.raldebex.inter.models;

import java.util.Date;

/**
 * A comment on a poll; idPoll is the id of that poll. Natural order puts the newest date first;
 * sorting fails with a NullPointerException if a comment in the list has a null date.
 */
public class Comment implements Comparable<Comment> {

	private String id;
	private String idPoll;
	private String user;
	private String message;
	private Date date;
	private String link;

	/**
	 * Pass a non-null date if the comment is to be sorted. compareTo calls equals and after on
	 * both dates.
	 */
	public Comment(String id, String idPoll, String user, String message, Date date, String link) {
		this.id = id;
		this.idPoll = idPoll;
		this.user = user;
		this.message = message;
		this.date = date;
		this.link = link;
	}

	public String getId() {
		return id;
	}

	public String getIdPoll() {
		return idPoll;
	}

	public String getUser() {
		return user;
	}

	public String getMessage() {
		return message;
	}

	public Date getDate() {
		return date;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Two comments with the same date compare as 0 whatever their ids, so the order is not
	 * consistent with equals.
	 */
	@Override
	public int compareTo(Comment c) {
		// Later comments come first; equal dates give 0.
		return date.equals(c.getDate()) ? 0 : date.after(c.getDate()) ? -1 : 1;
	}
}
