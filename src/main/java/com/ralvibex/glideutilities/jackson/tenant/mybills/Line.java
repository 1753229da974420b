/*
 * Jackson bean for one bill line: description, price and the two period dates bind from JSON by
 * name, and each stays null when its key is missing.
 */
package com.ralvibex.glideutilities.jackson.tenant.mybills;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One line of a bill. price is a decimal number as text; the period dates are yyyy-MM-dd.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Line {

	private String description = null;
	/**
	 * Text, so no rounding happens here; a caller doing sums has to parse it, and a non-numeric
	 * value fails only at that point.
	 */
	private String price = null;
	private String periodFrom = null;
	private String periodTo = null;

	public Line() {
		super();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPeriodFrom() {
		return periodFrom;
	}

	public void setPeriodFrom(String periodFrom) {
		this.periodFrom = periodFrom;
	}

	public String getPeriodTo() {
		return periodTo;
	}

	public void setPeriodTo(String periodTo) {
		this.periodTo = periodTo;
	}

}
