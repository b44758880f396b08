/*
 * Holds one league-table row as plain mutable fields; UpdateTable builds these from both the table
 * feed and the rank table, and nothing here checks or derives any value.
 */
package com.raldebex.inter.models;

/**
 * One row of the league table. idClub is the club's key in the table feed; the app's own club has
 * idClub 65, which TableListAdapter highlights.
 */
public class Club {

	private Integer idClub;
	private String nom;
	/**
	 * Reading from the database sorts rows by this value, while a list parsed from the feed keeps
	 * document order.
	 */
	private Integer rang;
	private Integer pts;
	private Integer j;
	private Integer g;
	private Integer n;
	private Integer p;
	private Integer bm;
	private Integer be;
	private Integer diff;

	/**
	 * Both UpdateTable paths fill every Integer argument. The feed parse throws
	 * NumberFormatException rather than pass null, and a NULL database column reads as 0 through
	 * getInt; nom alone can arrive null from the feed.
	 */
	public Club(Integer idClub, String nom, Integer rang, Integer pts,
			Integer j, Integer g, Integer n, Integer p, Integer bm,
			Integer be, Integer diff) {
		super();
		this.idClub = idClub;
		this.nom = nom;
		this.rang = rang;
		this.pts = pts;
		this.j = j;
		this.g = g;
		this.n = n;
		this.p = p;
		this.bm = bm;
		this.be = be;
		this.diff = diff;
	}

	public Integer getIdClub() {
		return idClub;
	}
	public void setIdClub(Integer idClub) {
		this.idClub = idClub;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public Integer getRang() {
		return rang;
	}
	public void setRang(Integer rang) {
		this.rang = rang;
	}
	public Integer getPts() {
		return pts;
	}
	public void setPts(Integer pts) {
		this.pts = pts;
	}
	public Integer getJ() {
		return j;
	}
	public void setJ(Integer j) {
		this.j = j;
	}
	public Integer getG() {
		return g;
	}
	public void setG(Integer g) {
		this.g = g;
	}
	public Integer getN() {
		return n;
	}
	public void setN(Integer n) {
		this.n = n;
	}
	public Integer getP() {
		return p;
	}
	public void setP(Integer p) {
		this.p = p;
	}
	public Integer getBm() {
		return bm;
	}
	public void setBm(Integer bm) {
		this.bm = bm;
	}
	public Integer getBe() {
		return be;
	}
	public void setBe(Integer be) {
		this.be = be;
	}
	public Integer getDiff() {
		return diff;
	}
	public void setDiff(Integer diff) {
		this.diff = diff;
	}
}
