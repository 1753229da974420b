/*
 * Jackson bean for the reply of GlideApi.getPaymentPlanDetails: the Plan object plus an error flag
 * and message. plan stays null when the reply has no plan key, so it needs a null check before
 * use.
 */
package com.ralvibex.glideutilities.jackson.tenant.mybills;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the payment plan details request.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PaymentPlanDetails {

	private Plan plan = null;
	private boolean error = false;
	private String message = null;

	public PaymentPlanDetails() {
		super();
	}

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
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

}
