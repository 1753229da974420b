/*
 * Jackson bean with a single flag; unknown keys are ignored, and a reply without "success" reads
 * as false.
 */
package com.ralvibex.glideutilities.jackson.common;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Outcome of the forgotten password and address requests.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SuccessResult {

	private boolean success = false;

	public SuccessResult() {
		super();
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
