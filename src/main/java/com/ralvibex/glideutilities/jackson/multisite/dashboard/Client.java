/*
 * Jackson bean with the lowercase keys firstname and lastname; other keys are ignored and missing
 * ones stay null.
 */
package com.ralvibex.glideutilities.jackson.multisite.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The person behind a multisite client.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Client {

	private String firstname = null;
	private String lastname = null;

	public Client() {
		super();
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

}
