/*
 * Plain data holder for one incident, with fields in the same order as the incident table's
 * columns other than id, and ordered by minute through compareTo.
 */
package com.raldebex.inter.models;

public class Incident implements Comparable<Incident>{

	private Integer matchRef;
	private String type;
	private String info;
	private String player;
	private String playerOut;
	private Integer minute;
	private Integer team;
	
	/**
	 * Leaves every field null; minute must be set before instances are sorted.
	 */
	public Incident(){
		
	}
	
	public Incident(Integer matchRef, String type, String info, String player,
			String playerOut, Integer minute, Integer team) {
		super();
		this.matchRef = matchRef;
		this.type = type;
		this.info = info;
		this.player = player;
		this.playerOut = playerOut;
		this.minute = minute;
		this.team = team;
	}
	public Integer getMatchRef() {
		return matchRef;
	}
	public void setMatchRef(Integer matchRef) {
		this.matchRef = matchRef;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getPlayer() {
		return player;
	}
	public void setPlayer(String player) {
		this.player = player;
	}
	public String getPlayerOut() {
		return playerOut;
	}
	public void setPlayerOut(String playerOut) {
		this.playerOut = playerOut;
	}
	public Integer getMinute() {
		return minute;
	}
	public void setMinute(Integer minute) {
		this.minute = minute;
	}
	public Integer getTeam() {
		return team;
	}
	public void setTeam(Integer team) {
		this.team = team;
	}
	
	
	@Override
	public int compareTo(Incident o) {
        // Sorts by minute, smaller first, so 12 comes before 67. Both minutes must be non-null,
        // because the greater-than test unboxes them and would throw NullPointerException.
        return minute==o.getMinute()?0:minute>o.getMinute()?1:-1;
    }
}
