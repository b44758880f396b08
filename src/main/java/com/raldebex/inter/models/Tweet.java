package com.raldebex.inter.models;

import java.util.Date;

/**
 * One tweet of the club feed. The text may hold links; FragmentTwitter opens the first word
 * containing "http".
 */
public class Tweet {

	private String user;
	private String text;
	private Date date;

	/**
	 * Values are stored as given, without checks. The setters let a caller replace any of them
	 * after construction.
	 */
	public Tweet(String user, String text, Date date) {
		super();
		this.user = user;
		this.text = text;
		this.date = date;
	}

	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
}
