/*
 * Holds electricity allowance and usage figures, their display text and colour strings, and a
 * start and an end date. Usage refers to one instance through its electricity property.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

public class ElectricityUsage {

	/**
	 * Numeric fields default to 0 and string fields to null. A bean whose setters were never
	 * called therefore reports zero allowance and usage, with no text, colours or dates.
	 */
	private double allowance = 0;
	private String allowanceText = null;
	private String allowanceColor = null;
	private double usage = 0;
	private String usageText = null;
	private String usageColor = null;
	/**
	 * Both dates are stored as unparsed strings, and nothing here checks that the start comes
	 * before the end.
	 */
	private String elecStartDate = null;
	private String elecEndDate = null;
		
	public ElectricityUsage() {
		super();
	}

	public double getAllowance() {
		return allowance;
	}

	public void setAllowance(long allowance) {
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
