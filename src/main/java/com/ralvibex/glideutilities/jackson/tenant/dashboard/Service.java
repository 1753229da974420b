package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A service of a house, or of an invited tenant's quote. cost is a decimal number as text, e.g.
 * "12.50". Also written to JSON to be passed between screens.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Service {

	private String name = null;
	private String cost = null;

	public Service() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

}
