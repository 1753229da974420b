/*
 * Carries balance amounts and a future due date read from JSON, with unknown properties ignored.
 * The amounts are plain doubles, so they carry binary floating-point rounding.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BalanceDetails {

	/**
	 * An amount left out of the JSON stays at 0.00, so callers cannot tell a missing amount from a
	 * zero one.
	 */
	private double dueBalance = 0.00;
	private double futureBalance = 0.00;
	/**
	 * The date is kept as the raw JSON text without parsing, and it is null when absent.
	 */
	private String futureDueDate = null;
	private double balance = 0.00;

	public BalanceDetails() {
		super();
	}

	public double getDueBalance() {
		return dueBalance;
	}

	public void setDueBalance(double dueBalance) {
		this.dueBalance = dueBalance;
	}

	public double getFutureBalance() {
		return futureBalance;
	}

	public void setFutureBalance(double futureBalance) {
		this.futureBalance = futureBalance;
	}

	public String getFutureDueDate() {
		return futureDueDate;
	}

	public void setFutureDueDate(String futureDueDate) {
		this.futureDueDate = futureDueDate;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}
		
}
