/*
 * Jackson bean; unknown keys are ignored and missing ones keep their defaults, so success and
 * error are both false when absent. The two flags are read separately, not as opposites.
 */
package com.ralvibex.glideutilities.jackson.common;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Plain outcome of a request that changes something. requiresAuthentication is true when the
 * session is missing or expired.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Success {

	private boolean success = false;
	private boolean error = false;
	private String message = null;
	/**
	 * Defaults to false, so a reply without this key counts as still authenticated.
	 */
	private boolean requiresAuthentication = false;

	public Success() {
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

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

}
