package com.raldebex.inter.models;

import java.util.Date;

/**
 * A message from the server shown once at start-up; link, if any, is offered as a button.
 * Natural order is by date, oldest first, so the newest alert is shown last, on top of the
 * others. An alert without a date counts as older than any dated one.
 */
public class Alert implements Comparable<Alert> {

	private String id;
	private Date date;
	private String message;
	private String link;

	/**
	 * The link may be null, and so may the date; compareTo copes with a null date.
	 */
	public Alert(String id, Date date, String message, String link) {
		this.id = id;
		this.date = date;
		this.message = message;
		this.link = link;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getLink() {
		return link;
	}

	@Override
	public int compareTo(Alert other) {
		// Notification leaves the date null when the server sends none.
		if (date == null || other.date == null) {
			// A null date sorts first. Null against dated gives -1, dated against null gives 1,
			// and two nulls compare equal.
			return date == null ? (other.date == null ? 0 : -1) : 1;
		}
		return date.compareTo(other.date);
	}
}
