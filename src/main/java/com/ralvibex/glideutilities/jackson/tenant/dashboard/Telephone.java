/*
 * Jackson bean for a house's telephone line: startDate, number and lineType bind from JSON by
 * name, each null when its key is missing, and unknown keys are skipped.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Telephone line details of a house. The start date is yyyy-MM-dd.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Telephone {

	private String startDate = null;
	/**
	 * Text, not a number, so leading zeros and spacing in the number survive as sent.
	 */
	private String number = null;
	private String lineType = null;

	public Telephone() {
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

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

}
