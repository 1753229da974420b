/*
 * Jackson bean for one entry of a Plan's address map: the address text and the bill Line objects
 * under it, bound by name; lines stays null, not empty, when its key is absent.
 */
package com.ralvibex.glideutilities.jackson.tenant.mybills;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An address of a payment plan with its bill lines.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Address {

	private String address = null;
	private List<Line> lines = null;

	public Address() {
		super();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void setLines(List<Line> lines) {
		this.lines = lines;
	}

}
