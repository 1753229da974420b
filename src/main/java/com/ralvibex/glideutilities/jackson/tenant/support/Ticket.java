/*
 * Jackson bean for one support ticket in the Tickets reply: id, status, subject and lastUpdated
 * bind from JSON by name, and unknown keys are skipped.
 */
package com.ralvibex.glideutilities.jackson.tenant.support;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A support ticket. status is e.g. "open" or "closed".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Ticket {

	private int id = 0;
	private String status = null;
	private String subject = null;
	/**
	 * Kept as the reply's text; nothing here parses or checks its date format.
	 */
	private String lastUpdated = null;

	public Ticket() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

}
