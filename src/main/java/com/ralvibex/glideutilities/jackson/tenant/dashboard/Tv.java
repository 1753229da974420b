package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * TV licence details of a house. The start date is yyyy-MM-dd.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Tv {

	private String startDate = null;
	private String number = null;

	public Tv() {
		super();
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
