/*
 * Jackson bean whose nested account, client, company and houseServices are bound as their own
 * beans and stay null when absent. Unknown keys are ignored. Account is the same common type the
 * login replies use, so code that reads accounts can handle both.
 */
package com.ralvibex.glideutilities.jackson.multisite.dashboard;

import java.util.List;

import com.ralvibex.glideutilities.jackson.common.Account;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Dashboard of the current multisite account. responseText holds the raw reply, which is cached
 * and parsed again later.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MultisiteDashboardDetails {

	private Account account = null;
	private Client client = null;
	private Company company = null;
	/**
	 * Null, not an empty list, when the reply has no houseServices key.
	 */
	private List<HouseService> houseServices = null;
	/**
	 * Defaults to false, so a reply without this key counts as an authenticated one.
	 */
	private boolean requiresAuthentication = false;
	/**
	 * Also has a public setter, so it can be filled in after parsing.
	 */
	private String responseText = null;

	public MultisiteDashboardDetails() {
		super();
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public List<HouseService> getHouseServices() {
		return houseServices;
	}

	public void setHouseServices(List<HouseService> houseServices) {
		this.houseServices = houseServices;
	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

}
