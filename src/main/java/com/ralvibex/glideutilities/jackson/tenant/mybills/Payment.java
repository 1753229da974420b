/*
 * Jackson bean for one payment in the billing details: date, description and amount bind from JSON
 * by name.
 */
package com.ralvibex.glideutilities.jackson.tenant.mybills;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A payment made. date is sortable text, e.g. yyyy-MM-dd.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Payment {

	private String date = null;
	private String description = null;
	/**
	 * A double that reads 0.0 when missing; as binary floating point, a value such as 0.1 is held
	 * only approximately.
	 */
	private double amount = 0.0;

	public Payment() {
		super();
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

}
