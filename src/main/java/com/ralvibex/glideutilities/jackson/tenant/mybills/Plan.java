package com.ralvibex.glideutilities.jackson.tenant.mybills;

import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The plan of a payment plan details reply: its lines grouped by address, in key order.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Plan {

	private TreeMap<String, Address> addresses = null;

	public Plan() {
		super();
	}

	public TreeMap<String, Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(TreeMap<String, Address> addresses) {
		this.addresses = addresses;
	}

}
