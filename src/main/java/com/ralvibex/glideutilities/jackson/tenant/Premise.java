/*
 * Jackson bean in which one class carries both an address and an error reply. Unknown keys are
 * ignored and every string stays null when its key is absent. Callers should check isError before
 * reading the address fields.
 */
package com.ralvibex.glideutilities.jackson.tenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One address found by the premise search. A failed search gives a single premise with error set
 * and a message.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Premise {

	/**
	 * False by default, so only a reply that sets it is treated as a failure.
	 */
	private boolean error = false;
	private String message = null;
	private String address = null;
	private String address1 = null;
	private String address2 = null;
	private String town = null;
	private String postcode = null;
	/**
	 * udprn is kept as a string, not a number, and is null when absent.
	 */
	private String udprn = null;

	public Premise() {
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getUdprn() {
		return udprn;
	}

	public void setUdprn(String udprn) {
		this.udprn = udprn;
	}

}
