/*
 * Jackson bean for the reply of GlideApi.getTickets: the Ticket list plus the same error, message
 * and requiresAuthentication fields as the other replies in the support package.
 */
package com.ralvibex.glideutilities.jackson.tenant.support;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the ticket list request.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Tickets {

	/**
	 * Null when the reply has no tickets key; an empty JSON array gives an empty list instead.
	 */
	private List<Ticket> tickets = null;
	/**
	 * False when the key is absent.
	 */
	private boolean error = false;
	private String message = null;
	private boolean requiresAuthentication = false;

	public Tickets() {
		super();
	}

	public List<Ticket> getTickets() {
		return tickets;
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

}
