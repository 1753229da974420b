/*
 * Holds gas allowance and usage figures, their display text and colour strings, and two date
 * strings. Usage refers to one instance through its gas property, and unknown JSON properties are
 * ignored.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GasUsage {

	/**
	 * Numeric fields default to 0 and string fields to null, so any value the JSON leaves out
	 * reads back as zero or null rather than causing an error.
	 */
	private double allowance = 0;
	private String allowanceText = null;
	private String allowanceColor = null;
	private double usage = 0;
	private String usageText = null;
	private String usageColor = null;
	/**
	 * In this bean the date properties are also named elecStartDate and elecEndDate, so the JSON
	 * for it must use those keys to fill them.
	 */
	private String elecStartDate = null;
	private String elecEndDate = null;
	
	public GasUsage() {
		super();
	}

	public double getAllowance() {
		return allowance;
	}

	public void setAllowance(double allowance) {
		this.allowance = allowance;
	}

	public String getAllowanceText() {
		return allowanceText;
	}

	public void setAllowanceText(String allowanceText) {
		this.allowanceText = allowanceText;
	}

	public String getAllowanceColor() {
		return allowanceColor;
	}

	public void setAllowanceColor(String allowanceColor) {
		this.allowanceColor = allowanceColor;
	}

	public double getUsage() {
		return usage;
	}

	public void setUsage(long usage) {
		this.usage = usage;
	}

	public String getUsageText() {
		return usageText;
	}

	public void setUsageText(String usageText) {
		this.usageText = usageText;
	}

	public String getUsageColor() {
		return usageColor;
	}

	public void setUsageColor(String usageColor) {
		this.usageColor = usageColor;
	}

	public String getElecStartDate() {
		return elecStartDate;
	}

	public void setElecStartDate(String elecStartDate) {
		this.elecStartDate = elecStartDate;
	}

	public String getElecEndDate() {
		return elecEndDate;
	}

	public void setElecEndDate(String elecEndDate) {
		this.elecEndDate = elecEndDate;
	}
	
}
