package com.ralvibex.glideutilities.jackson.tenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are ignored. Each service object stays null when its key is absent, so callers
 * must check it for null before reading its fees.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AllServices {
	
	/**
	 * A JSON number, defaulting to 0.0, while the monthly total below is kept as a string.
	 */
	private double total_week = 0.0;
	private String total_month = "";
	private Gas gas = null; 
	private Electricity electricity = null; 
	private Water water = null; 
	private Telephone telephone = null; 
	private Broadband broadband = null; 
	private Tv tv = null; 
	/**
	 * No initializer, so it stays null unless the JSON carries it.
	 */
	private String responseText;
	

	/**
	 * @return the total_week
	 */
	public double getTotal_week() {
		return total_week;
	}



	/**
	 * @param total_week the total_week to set
	 */
	public void setTotal_week(double total_week) {
		this.total_week = total_week;
	}



	/**
	 * @return the total_month
	 */
	public String getTotal_month() {
		return total_month;
	}



	/**
	 * @param total_month the total_month to set
	 */
	public void setTotal_month(String total_month) {
		this.total_month = total_month;
	}



	/**
	 * Jackson needs this no-argument constructor to build the object before calling the setters.
	 */
	public AllServices(){
		
	}

	
	
	/**
	 * @return the gas
	 */
	public Gas getGas() {
		return this.gas;
	}



	/**
	 * @param gas the gas to set
	 */
	public void setGas(Gas gas) {
		this.gas = gas;
	}



	/**
	 * @return the electricity
	 */
	public Electricity getElectricity() {
		return this.electricity;
	}



	/**
	 * @param electricity the electricity to set
	 */
	public void setElectricity(Electricity electricity) {
		this.electricity = electricity;
	}



	/**
	 * @return the water
	 */
	public Water getWater() {
		return this.water;
	}



	/**
	 * @param water the water to set
	 */
	public void setWater(Water water) {
		this.water = water;
	}



	/**
	 * @return the telephone
	 */
	public Telephone getTelephone() {
		return this.telephone;
	}



	/**
	 * @param telephone the telephone to set
	 */
	public void setTelephone(Telephone telephone) {
		this.telephone = telephone;
	}



	/**
	 * @return the broadband
	 */
	public Broadband getBroadband() {
		return this.broadband;
	}



	/**
	 * @param broadband the broadband to set
	 */
	public void setBroadband(Broadband broadband) {
		this.broadband = broadband;
	}



	/**
	 * @return the tv
	 */
	public Tv getTv() {
		return this.tv;
	}



	/**
	 * @param tv the tv to set
	 */
	public void setTv(Tv tv) {
		this.tv = tv;
	}



	/**
	 * @return the responseText
	 */
	public String getResponseText() {
		return responseText;
	}



	/**
	 * @param responseText the responseText to set
	 */
	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
	

}
