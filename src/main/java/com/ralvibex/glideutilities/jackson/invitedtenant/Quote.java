/*
 * Jackson target for an invited tenant's quote. It holds a weekly total, a count of services
 * ordered, one string per service, a broadband connection charge and a fibre flag, and ignores
 * unknown properties. Numeric fields start at zero and the flag at false, while every service
 * string stays null when its key is missing.
 */
package com.ralvibex.glideutilities.jackson.invitedtenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Quote {
	/**
	 * The weekly total per tenant in pounds and pence.
	 */
	private float total = 0;
	
	private int services_ordered_amount = 0;
	
	/**
	 * The service fields from tv_licence through water default to null rather than empty, so
	 * callers must check each one for null before using it.
	 */
	private String tv_licence = null;
	
	private String broadband = null;
	
	private String telephone_line = null;
	
	private String electricity = null;
	
	private String gas = null;
	
	private String water = null;
	
	/**
	 * Held as a whole number, unlike the float total, and left at zero when the JSON omits it.
	 */
	private int broadband_connection_charge=0;
	
	private boolean fibre_broadband=false;

	/**
	 * Because the total is a float, a value such as 12.10 is held only approximately, so round it
	 * to two places before showing pence.
	 */
	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	/**
	 * Jackson takes property names from these underscored accessors, for example
	 * services_ordered_amount, so they match the JSON's snake_case keys directly.
	 */
	public int getServices_ordered_amount() {
		return services_ordered_amount;
	}

	public void setServices_ordered_amount(int services_ordered_amount) {
		this.services_ordered_amount = services_ordered_amount;
	}

	public String getTv_licence() {
		return tv_licence;
	}

	public void setTv_licence(String tv_licence) {
		this.tv_licence = tv_licence;
	}

	public String getBroadband() {
		return broadband;
	}

	public void setBroadband(String broadband) {
		this.broadband = broadband;
	}

	public String getTelephone_line() {
		return telephone_line;
	}

	public void setTelephone_line(String telephone_line) {
		this.telephone_line = telephone_line;
	}

	public String getElectricity() {
		return electricity;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}

	public String getGas() {
		return gas;
	}

	public void setGas(String gas) {
		this.gas = gas;
	}

	public String getWater() {
		return water;
	}

	public void setWater(String water) {
		this.water = water;
	}

	public int getBroadband_connection_charge() {
		return broadband_connection_charge;
	}

	public void setBroadband_connection_charge(int broadband_connection_charge) {
		this.broadband_connection_charge = broadband_connection_charge;
	}

	public boolean isFibre_broadband() {
		return fibre_broadband;
	}

	public void setFibre_broadband(boolean fibre_broadband) {
		this.fibre_broadband = fibre_broadband;
	}
}
