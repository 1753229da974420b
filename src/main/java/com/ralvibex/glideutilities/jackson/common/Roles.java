/*
 * Jackson target holding six role flags for a user, with unknown JSON properties ignored.
 */
package com.ralvibex.glideutilities.jackson.common;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Roles {
	/**
	 * Every flag except meter_engineer defaults to true, so a role missing from the JSON counts as
	 * granted, while a missing meter_engineer counts as not granted.
	 */
	private boolean billing = true;

	private boolean shipping = true;

	private boolean payment = true;

	private boolean technical = true;

	private boolean telephone_engineer = true;

	private boolean meter_engineer = false;

	public boolean isBilling() {
		return billing;
	}

	public void setBilling(boolean billing) {
		this.billing = billing;
	}

	public boolean isShipping() {
		return shipping;
	}

	public void setShipping(boolean shipping) {
		this.shipping = shipping;
	}

	public boolean isPayment() {
		return payment;
	}

	public void setPayment(boolean payment) {
		this.payment = payment;
	}

	public boolean isTechnical() {
		return technical;
	}

	public void setTechnical(boolean technical) {
		this.technical = technical;
	}

	/**
	 * Jackson derives the key "telephone_engineer" from this accessor, which matches the
	 * snake_case JSON key and the field name.
	 */
	public boolean isTelephone_engineer() {
		return telephone_engineer;
	}

	public void setTelephone_engineer(boolean telephone_engineer) {
		this.telephone_engineer = telephone_engineer;
	}

	public boolean isMeter_engineer() {
		return meter_engineer;
	}

	public void setMeter_engineer(boolean meter_engineer) {
		this.meter_engineer = meter_engineer;
	}
}
