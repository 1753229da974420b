package com.ralvibex.glideutilities.jackson.common;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One account of the logged-in user, as listed by the login replies and the dashboards.
 * The type is "tenant" or "multisite"; a missing fbId means no linked Facebook account.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Account {

	private long id = 0;
	private String type = null;
	private String accountName = null;
	private String fbId = null;
	private String email = null;
	private String mobile = null;

	public Account() {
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

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
