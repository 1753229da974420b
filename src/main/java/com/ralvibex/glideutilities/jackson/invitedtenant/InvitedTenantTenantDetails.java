/*
 * Jackson bean; client, address and quote are bound as nested beans and stay null when absent, and
 * min_term and start_date match their underscored JSON keys directly. Unknown keys are ignored.
 */
package com.ralvibex.glideutilities.jackson.invitedtenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the invited tenant code check: who invited them, the house and the quote.
 * start_date is yyyy-MM-dd.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class InvitedTenantTenantDetails {

	/**
	 * When the code check fails, error is set and message carries the server's text; the other
	 * fields may then be absent.
	 */
	private boolean error = false;
	private String message = null;
	private Client client = null;
	private Address address = null;
	/**
	 * An int count that stays 0 when the key is missing.
	 */
	private int existingServices = 0;
	private Quote quote = null;
	/**
	 * Stays 0 when the reply omits min_term.
	 */
	private int min_term = 0;
	/**
	 * Kept as a string; any date parsing is left to the callers.
	 */
	private String start_date = null;

	public InvitedTenantTenantDetails() {
		super();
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

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public int getExistingServices() {
		return existingServices;
	}

	public void setExistingServices(int existingServices) {
		this.existingServices = existingServices;
	}

	public Quote getQuote() {
		return quote;
	}

	public void setQuote(Quote quote) {
		this.quote = quote;
	}

	public int getMin_term() {
		return min_term;
	}

	public void setMin_term(int min_term) {
		this.min_term = min_term;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

}
