/*
 * Jackson bean for the signup reply; unknown keys are ignored and any missing key keeps the
 * field's default. success and error are separate flags, and message carries the server's text.
 */
package com.ralvibex.glideutilities.jackson.common;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Outcome of a completed signup: the ids of the new client and lead tenant.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SignupSuccess {

	private boolean success = false;
	private boolean error = false;
	private String message = null;
	/**
	 * -1 stays in clientId and tenantId whenever the reply omits them, so a value of -1 means no
	 * id was returned.
	 */
	private int clientId = -1;
	private int tenantId = -1;

	public SignupSuccess() {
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

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getTenantId() {
		return tenantId;
	}

	public void setTenantId(int tenantId) {
		this.tenantId = tenantId;
	}

}
