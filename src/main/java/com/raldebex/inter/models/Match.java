/*
 * Value holder for one match row with the same fields as the match table except id. It stores the
 * two dates as Date and journee as a String, and compareTo orders matches by date alone.
 */
package com.raldebex.inter.models;

import java.util.Date;

public class Match implements Comparable<Match>{

	private Integer ref;
	private String journee;
	private Date date;
	private String clubDomicile;
	private String clubExterieur;
	private Integer nbButClubDomicile;
	private Integer nbButClubExterieur;
	private Date dateMatchReporte;
	private String tv;
	private String competition;
	
	/**
	 * Stores every argument as given, including the two Date objects, so a caller that later
	 * changes a passed Date also changes this match's sort position.
	 */
	public Match(Integer ref, String journee, Date date, String clubDomicile,
			String clubExterieur, Integer nbButClubDomicile,
			Integer nbButClubExterieur, Date dateMatchReporte, String tv,
			String competition) {
		super();
		this.ref = ref;
		this.journee = journee;
		this.date = date;
		this.clubDomicile = clubDomicile;
		this.clubExterieur = clubExterieur;
		this.nbButClubDomicile = nbButClubDomicile;
		this.nbButClubExterieur = nbButClubExterieur;
		this.dateMatchReporte = dateMatchReporte;
		this.tv = tv;
		this.competition = competition;
	}
	
	public Integer getRef() {
		return ref;
	}
	public void setRef(Integer ref) {
		this.ref = ref;
	}
	public String getJournee() {
		return journee;
	}
	public void setJournee(String journee) {
		this.journee = journee;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getClubDomicile() {
		return clubDomicile;
	}
	public void setClubDomicile(String clubDomicile) {
		this.clubDomicile = clubDomicile;
	}
	public String getClubExterieur() {
		return clubExterieur;
	}
	public void setClubExterieur(String clubExterieur) {
		this.clubExterieur = clubExterieur;
	}
	public Integer getNbButClubDomicile() {
		return nbButClubDomicile;
	}
	public void setNbButClubDomicile(Integer nbButClubDomicile) {
		this.nbButClubDomicile = nbButClubDomicile;
	}
	public Integer getNbButClubExterieur() {
		return nbButClubExterieur;
	}
	public void setNbButClubExterieur(Integer nbButClubExterieur) {
		this.nbButClubExterieur = nbButClubExterieur;
	}
	public Date getDateMatchReporte() {
		return dateMatchReporte;
	}
	public void setDateMatchReporte(Date dateMatchReporte) {
		this.dateMatchReporte = dateMatchReporte;
	}
	public String getTv() {
		return tv;
	}
	public void setTv(String tv) {
		this.tv = tv;
	}
	public String getCompetition() {
		return competition;
	}
	public void setCompetition(String competition) {
		this.competition = competition;
	}
	
	@Override
	public int compareTo(Match o) {
		// Returns 0 for equal dates, 1 when this date is later and -1 otherwise, so sorting puts
		// the earliest match first; dateMatchReporte plays no part. This match's date must be
		// non-null, and a null date on o makes after throw NullPointerException.
		return date.equals(o.getDate())?0:date.after(o.getDate())?1:-1;
	}
}
