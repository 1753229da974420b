/*
 * Maps one gas order from JSON into six string properties and ignores unknown properties. Jackson
 * fills it through the no-arg constructor and the setters, and HouseDetails holds these in its
 * gasOrders list.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GasOrder {

	/**
	 * Every field, including the billing dates, is kept as raw text and stays null when the JSON
	 * omits it, so callers must check for null. The mprn and msn identifiers stay strings, which
	 * keeps any leading zeros.
	 */
	private String mprn = null;
	private String msn = null;
	private String meterType = null;
	private String previousSupplier = null;
	private String billingStartDate = null;
	private String billingEndDate = null;
	
	public GasOrder() {
		super();
	}

	public String getMprn() {
		return mprn;
	}

	public void setMprn(String mprn) {
		this.mprn = mprn;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getMeterType() {
		return meterType;
	}

	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}

	public String getPreviousSupplier() {
		return previousSupplier;
	}

	public void setPreviousSupplier(String previousSupplier) {
		this.previousSupplier = previousSupplier;
	}

	public String getBillingStartDate() {
		return billingStartDate;
	}

	public void setBillingStartDate(String billingStartDate) {
		this.billingStartDate = billingStartDate;
	}

	public String getBillingEndDate() {
		return billingEndDate;
	}

	public void setBillingEndDate(String billingEndDate) {
		this.billingEndDate = billingEndDate;
	}
		
}
