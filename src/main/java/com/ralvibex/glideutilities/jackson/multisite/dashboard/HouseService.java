/*
 * Holds one house's dashboard record as a Jackson bean: the mapper fills the fields through the
 * setters when reading JSON and reads them through the getters when writing it. Every field starts
 * with a default, so a property missing from the incoming JSON keeps that default. The class has
 * only get and set pairs, and nothing checks or links the values to each other.
 */
package com.ralvibex.glideutilities.jackson.multisite.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing deserialisation, so the payload may carry
 * more keys than this class declares.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class HouseService {
	
	/**
	 * Stays null when the JSON has no address1, unlike the other String fields, which all start
	 * non-null.
	 */
	private String address1 = null;
	/**
	 * -1 is the value left in place when the JSON carries no id.
	 */
	private int id = -1;
	/**
	 * Each of these six service values defaults to the string grey when its property is absent.
	 */
	private String gas = "grey";
	private String elec = "grey";
	private String water = "grey";
	private String telephone = "grey";
	private String broadband = "grey";
	private String tvlicence = "grey";

	/**
	 * Each status defaults to ACTIVE on its own; setting a service value above does not change its
	 * status.
	 */
	private String gasStatus = "ACTIVE";
	private String elecStatus = "ACTIVE";
	private String waterStatus = "ACTIVE";
	private String telephoneStatus = "ACTIVE";
	private String broadbandStatus = "ACTIVE";
	private String tvlicenceStatus = "ACTIVE";
	
	/**
	 * Readings exist only for gas, electricity and water, and default to an empty string rather
	 * than null.
	 */
	private String gasReading = "";
	private String elecReading = "";
	private String waterReading = "";
	
	private boolean active = false;
	

	public String getGasReading() {
		return gasReading;
	}

	public void setGasReading(String gasReading) {
		this.gasReading = gasReading;
	}

	public String getElecReading() {
		return elecReading;
	}

	public void setElecReading(String elecReading) {
		this.elecReading = elecReading;
	}

	public String getWaterReading() {
		return waterReading;
	}

	public void setWaterReading(String waterReading) {
		this.waterReading = waterReading;
	}

	public String getGasStatus() {
		return gasStatus;
	}

	public void setGasStatus(String gasStatus) {
		this.gasStatus = gasStatus;
	}

	public String getElecStatus() {
		return elecStatus;
	}

	public void setElecStatus(String elecStatus) {
		this.elecStatus = elecStatus;
	}

	public String getWaterStatus() {
		return waterStatus;
	}

	public void setWaterStatus(String waterStatus) {
		this.waterStatus = waterStatus;
	}

	public String getTelephoneStatus() {
		return telephoneStatus;
	}

	public void setTelephoneStatus(String telephoneStatus) {
		this.telephoneStatus = telephoneStatus;
	}

	public String getBroadbandStatus() {
		return broadbandStatus;
	}

	public void setBroadbandStatus(String broadbandStatus) {
		this.broadbandStatus = broadbandStatus;
	}

	public String getTvlicenceStatus() {
		return tvlicenceStatus;
	}

	public void setTvlicenceStatus(String tvlicenceStatus) {
		this.tvlicenceStatus = tvlicenceStatus;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGas() {
		return gas;
	}

	public void setGas(String gas) {
		this.gas = gas;
	}

	public String getElec() {
		return elec;
	}

	public void setElec(String elec) {
		this.elec = elec;
	}

	public String getWater() {
		return water;
	}

	public void setWater(String water) {
		this.water = water;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getBroadband() {
		return broadband;
	}

	public void setBroadband(String broadband) {
		this.broadband = broadband;
	}

	public String getTvlicence() {
		return tvlicence;
	}

	public void setTvlicence(String tvlicence) {
		this.tvlicence = tvlicence;
	}
	
	/**
	 * The is prefix makes Jackson name this boolean property active, so it maps to the JSON key
	 * active.
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	
	
	
	
}
