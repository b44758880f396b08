package com.raldebex.inter.models;

/**
 * A news site of the feed, which the user can switch off. A new source is active.
 */
public class Source {

	private String site;
	private String link;
	private boolean active;

	public Source(String site, String link) {
		this.site = site;
		this.link = link;
		// Every source starts switched on; only setActive turns it off.
		this.active = true;
	}

	public String getSite() {
		return site;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
