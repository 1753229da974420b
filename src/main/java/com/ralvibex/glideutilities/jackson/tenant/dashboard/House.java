/*
 * Jackson bean for the house inside a house details reply; JSON keys bind by name through the
 * setters and keys it does not know are skipped. Numbers that are absent keep their field
 * defaults, so id, minTerm, weeklyCost and monthlyCost read 0 and cannot be told apart from a real
 * zero.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import java.util.List;

import com.ralvibex.glideutilities.jackson.tenant.Tenant;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The house of a house details reply. tenants is read only for its size; services is the list
 * itself, so callers may add to it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class House {

	private int id = 0;
	private String address = null;
	private String startDate = null;
	private int minTerm = 0;
	/**
	 * Null, not an empty list, when the reply has no tenants key, so calling size() on it then
	 * throws NullPointerException.
	 */
	private List<Tenant> tenants = null;
	private double weeklyCost = 0.0;
	private double monthlyCost = 0.0;
	/**
	 * Also null when the key is absent, so adding to it needs a null check first.
	 */
	private List<Service> services = null;

	public House() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getMinTerm() {
		return minTerm;
	}

	public void setMinTerm(int minTerm) {
		this.minTerm = minTerm;
	}

	public List<Tenant> getTenants() {
		return tenants;
	}

	public void setTenants(List<Tenant> tenants) {
		this.tenants = tenants;
	}

	public double getWeeklyCost() {
		return weeklyCost;
	}

	public void setWeeklyCost(double weeklyCost) {
		this.weeklyCost = weeklyCost;
	}

	public double getMonthlyCost() {
		return monthlyCost;
	}

	public void setMonthlyCost(double monthlyCost) {
		this.monthlyCost = monthlyCost;
	}

	public List<Service> getServices() {
		return services;
	}

	public void setServices(List<Service> services) {
		this.services = services;
	}

}
