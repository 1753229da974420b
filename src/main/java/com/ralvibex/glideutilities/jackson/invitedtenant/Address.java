/*
 * Jackson bean bound by the keys postcode and address; other keys are ignored and absent ones stay
 * null.
 */
package com.ralvibex.glideutilities.jackson.invitedtenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The address of the house the tenant is invited to.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Address {

	private String postcode = null;
	private String address = null;

	public Address() {
		super();
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
