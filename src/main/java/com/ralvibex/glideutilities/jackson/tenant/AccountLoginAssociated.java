package com.ralvibex.glideutilities.jackson.tenant;

import java.io.IOException;
import java.util.List;

import com.ralvibex.glideutilities.jackson.common.Account;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reply of the e-mail and Facebook logins with the accounts the user can select.
 * toString() gives this object as JSON, which is saved and parsed back later.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AccountLoginAssociated {

	private boolean success = false;
	private boolean error = false;
	private String message = null;
	private List<Account> accounts = null;

	public AccountLoginAssociated() {
		super();
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	/**
	 * The JSON of this object, e.g. {"success":true,"error":false,"message":null,"accounts":[...]}.
	 */
	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (IOException e) {
			return "{}";
		}
	}

}
