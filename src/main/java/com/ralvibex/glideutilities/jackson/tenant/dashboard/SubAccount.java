/*
 * Jackson bean for one account entry of the tenant dashboard: id, type and accountName bind from
 * JSON by name, with id a long that reads 0 when missing and the two strings null.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A house account of the tenant, listed in the tenant dashboard.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SubAccount {

	private long id = 0;
	private String type = null;
	private String accountName = null;

	public SubAccount() {
		super();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

}
