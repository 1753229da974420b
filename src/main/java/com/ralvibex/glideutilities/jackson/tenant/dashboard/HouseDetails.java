/*
 * Gathers one house's dashboard data from JSON: the house record, electricity and gas order lists,
 * reading lists for gas, electricity and water, a Usage block, several service records and a flag.
 * Unknown JSON properties are ignored. Jackson fills it through the no-arg constructor and the
 * setters, and each setter stores the given reference unchanged.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HouseDetails {

	/**
	 * Every reference field starts null and stays null when its JSON property is absent or null.
	 * Callers must check the lists and objects for null rather than assume they are empty.
	 */
	private House house = null;
	private List<ElecOrder> elecOrders = null;
	private List<GasOrder> gasOrders = null;
	private List<GasReading> gasReadings = null;
	private List<ElectricityReading> electricityReadings = null;
	private List<WaterReading> waterReadings = null;
	private Usage usage = null;
	private Telephone telephone = null;
	/**
	 * The getter returns this same array, not a copy, so a caller's writes to its elements show up
	 * in this bean.
	 */
	private String[] elecSummaryDates = null;
	/**
	 * Holds response text exactly as it was set; nothing in this class reads it or derives
	 * anything from it.
	 */
	private String responseString = null;
	private Water water = null;
	private Broadband broadband = null;
	private Tv tv = null;
	/**
	 * Defaults to false when omitted, and the is-prefixed getter exposes it to JSON as
	 * requiresAuthentication.
	 */
	private boolean requiresAuthentication = false;	
	
	public HouseDetails() {
		super();
	}

	public House getHouse() {
		return house;
	}

	public void setHouse(House house) {
		this.house = house;
	}	
	
	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	/**
	 * Lists are stored and returned as the same references, so adding to a returned list changes
	 * what this bean holds.
	 */
	public List<ElecOrder> getElecOrders() {
		return elecOrders;
	}

	public void setElecOrders(List<ElecOrder> elecOrders) {
		this.elecOrders = elecOrders;
	}

	public List<GasReading> getGasReadings() {
		return gasReadings;
	}

	public void setGasReadings(List<GasReading> gasReadings) {
		this.gasReadings = gasReadings;
	}

	public List<ElectricityReading> getElectricityReadings() {
		return electricityReadings;
	}

	public void setElectricityReadings(List<ElectricityReading> electricityReadings) {
		this.electricityReadings = electricityReadings;
	}

	public List<WaterReading> getWaterReadings() {
		return waterReadings;
	}

	public void setWaterReadings(List<WaterReading> waterReadings) {
		this.waterReadings = waterReadings;
	}

	public Usage getUsage() {
		return usage;
	}

	public void setUsage(Usage usage) {
		this.usage = usage;
	}	
	
	public Telephone getTelephone() {
		return telephone;
	}

	public void setTelephone(Telephone telephone) {
		this.telephone = telephone;
	}

	public String[] getElecSummaryDates() {
		return elecSummaryDates;
	}

	public void setElecSummaryDates(String[] elecSummaryDates) {
		this.elecSummaryDates = elecSummaryDates;
	}

	public Water getWater() {
		return water;
	}

	public void setWater(Water water) {
		this.water = water;
	}

	public Broadband getBroadband() {
		return broadband;
	}

	public void setBroadband(Broadband broadband) {
		this.broadband = broadband;
	}

	public Tv getTv() {
		return tv;
	}

	public void setTv(Tv tv) {
		this.tv = tv;
	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

	public List<GasOrder> getGasOrders() {
		return gasOrders;
	}

	public void setGasOrders(List<GasOrder> gasOrders) {
		this.gasOrders = gasOrders;
	}
	
}
