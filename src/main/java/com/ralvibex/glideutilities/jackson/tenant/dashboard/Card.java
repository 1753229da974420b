/*
 * Binds the keys id and active from JSON through its setters; a reply without them leaves id at 0
 * and active false, and other keys are skipped.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A payment card listed in the tenant dashboard.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Card {

	private int id = 0;
	private boolean active = false;

	public Card() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
