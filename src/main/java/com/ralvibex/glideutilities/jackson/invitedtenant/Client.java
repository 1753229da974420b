/*
 * Jackson bean of four strings bound through the getter and setter names firstName, surname, email
 * and mobile. Other keys are ignored, and any absent key leaves its field null, so readers must
 * allow null.
 */
package com.ralvibex.glideutilities.jackson.invitedtenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The client who invited the tenant.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Client {

	private String firstName = null;
	/**
	 * The key is "surname", while the multisite dashboard Client uses "lastname".
	 */
	private String surname = null;
	private String email = null;
	private String mobile = null;

	public Client() {
		super();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
