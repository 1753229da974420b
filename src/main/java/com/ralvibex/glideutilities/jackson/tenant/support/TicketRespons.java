/*
 * Jackson bean for the reply of GlideApi.getTicketsResponse: the list of Response objects for one
 * ticket, plus error, message and requiresAuthentication. responses stays null when the key is
 * missing, while an empty JSON array gives an empty list, so the two cases read differently.
 */
package com.ralvibex.glideutilities.jackson.tenant.support;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the request for the responses of one ticket.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TicketRespons {

	private List<Response> responses = null;
	private boolean error = false;
	private String message = null;
	/**
	 * False unless the reply sets it.
	 */
	private boolean requiresAuthentication = false;

	public TicketRespons() {
		super();
	}

	public List<Response> getResponses() {
		return responses;
	}

	public void setResponses(List<Response> responses) {
		this.responses = responses;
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
