/*
 * Jackson bean for a house's water supply: startDate and supplyType bind from JSON by name, both
 * stay null when their key is missing, and unknown keys are skipped.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Water supply details of a house. The start date is yyyy-MM-dd.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Water {

	private String startDate = null;
	private String supplyType = null;

	public Water() {
		super();
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getSupplyType() {
		return supplyType;
	}

	public void setSupplyType(String supplyType) {
		this.supplyType = supplyType;
	}

}
