/*
 * Holds one poll's author, title, creation date, date of last comment, three vote counts and
 * comment count, and orders polls by last comment date with the most recent first. Each field is a
 * nullable reference set by the constructor and changed only through its setter.
 */
package com.raldebex.inter.models;

import java.util.Date;

public class Poll implements Comparable<Poll> {

	private String id;
	private String user;
	private String title;
	private Date date;
	private Date lastComment;
	private Integer iLikeNum;
	private Integer iDislikeNum;
	private Integer iDontcareNum;
	private Integer nbComments;
	
	public Poll(String id, String user, String title, Date date, Date lastComment, Integer iLikeNum, Integer iDislikeNum, Integer iDontcareNum, Integer nbComments) {
		this.id = id;
		this.user = user;
		this.title = title;
		this.date = date;
		this.lastComment = lastComment;
		this.iLikeNum = iLikeNum;
		this.iDislikeNum = iDislikeNum;
		this.iDontcareNum = iDontcareNum;
		this.nbComments = nbComments;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getLastComment() {
		return lastComment;
	}

	public void setLastComment(Date lastComment) {
		this.lastComment = lastComment;
	}

	public Integer getiLikeNum() {
		return iLikeNum;
	}

	public void setiLikeNum(Integer iLikeNum) {
		this.iLikeNum = iLikeNum;
	}

	public Integer getiDislikeNum() {
		return iDislikeNum;
	}

	public void setiDislikeNum(Integer iDislikeNum) {
		this.iDislikeNum = iDislikeNum;
	}

	public Integer getiDontcareNum() {
		return iDontcareNum;
	}

	public void setiDontcareNum(Integer iDontcareNum) {
		this.iDontcareNum = iDontcareNum;
	}

	public Integer getNbComments() {
		return nbComments;
	}

	public void setNbComments(Integer nbComments) {
		this.nbComments = nbComments;
	}

	/**
	 * Returns -1 when this poll's last comment is later than p's, so a sort puts the newest
	 * activity first; equal dates give 0 and an earlier date gives 1. Both polls must have a
	 * non-null lastComment. Example: this at 10:05 and p at 10:00 gives -1.
	 */
	@Override
	public int compareTo(Poll p) {
		return lastComment.equals(p.getLastComment()) ? 0 : lastComment.after(p.getLastComment()) ? -1 : 1;
	}
	

}
