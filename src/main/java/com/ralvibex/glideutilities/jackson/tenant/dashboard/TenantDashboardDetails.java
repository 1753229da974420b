/*
 * Jackson bean for the tenant dashboard reply: account, the list of sub-accounts, balance details
 * and cards bind from JSON, along with the error and requiresAuthentication flags.
 * GlideApi.getTenantDashboardDetails parses the reply into it and then stores the whole reply text
 * with setResponseText, so responseText is filled after parsing rather than from a key of the
 * reply.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import java.util.List;

import com.ralvibex.glideutilities.jackson.common.Account;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Dashboard of the current tenant account. responseText holds the raw reply, which is cached
 * and parsed again later.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TenantDashboardDetails {

	private Account account = null;
	private List<SubAccount> accounts = null;
	private BalanceDetails balanceDetails = null;
	private List<Card> cards = null;
	/**
	 * Both flags default to false, so a reply that omits them reads as a success that needs no
	 * login.
	 */
	private boolean error = false;
	private boolean requiresAuthentication = false;
	/**
	 * Overwritten by GlideApi after binding, even if the reply itself has a responseText key.
	 */
	private String responseText = null;

	public TenantDashboardDetails() {
		super();
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public List<SubAccount> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<SubAccount> accounts) {
		this.accounts = accounts;
	}

	public BalanceDetails getBalanceDetails() {
		return balanceDetails;
	}

	public void setBalanceDetails(BalanceDetails balanceDetails) {
		this.balanceDetails = balanceDetails;
	}

	public List<Card> getCards() {
		return cards;
	}

	public void setCards(List<Card> cards) {
		this.cards = cards;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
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
