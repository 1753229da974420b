/*
 * Maps one service entry from JSON into three string values through get and set pairs, ignoring
 * any unknown keys.
 */
package com.ralvibex.glideutilities.jackson.tenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Broadband {
	
	/**
	 * Each value starts empty, so an absent key gives empty text, not null; the underscored
	 * getters give keys monthly_fee, tenant_week and tenant_month.
	 */
	private String monthly_fee = "";
	private String tenant_week = "";
	private String tenant_month = "";
	
	
	public String getMonthly_fee() {
		return monthly_fee;
	}
	public void setMonthly_fee(String monthly_fee) {
		this.monthly_fee = monthly_fee;
	}
	public String getTenant_week() {
		return tenant_week;
	}
	public void setTenant_week(String tenant_week) {
		this.tenant_week = tenant_week;
	}
	public String getTenant_month() {
		return tenant_month;
	}
	public void setTenant_month(String tenant_month) {
		this.tenant_month = tenant_month;
	}
	
	

}
