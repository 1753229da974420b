/*
 * Holds three dashboard alert flags read from JSON; Jackson builds it with the no-arg constructor
 * and then calls the setters, skipping any JSON property that has no matching setter.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Alert {

	/**
	 * A flag stays false when the JSON leaves it out. The is-prefixed getters expose the flags as
	 * hasOpenTickets, noBankDetails and noTenantPaymentMethod.
	 */
	private boolean hasOpenTickets = false;
	private boolean noBankDetails = false;
	private boolean noTenantPaymentMethod = false;
	
	public Alert() {
		super();
	}

	public boolean isHasOpenTickets() {
		return hasOpenTickets;
	}

	public void setHasOpenTickets(boolean hasOpenTickets) {
		this.hasOpenTickets = hasOpenTickets;
	}

	public boolean isNoBankDetails() {
		return noBankDetails;
	}

	public void setNoBankDetails(boolean noBankDetails) {
		this.noBankDetails = noBankDetails;
	}

	public boolean isNoTenantPaymentMethod() {
		return noTenantPaymentMethod;
	}

	public void setNoTenantPaymentMethod(boolean noTenantPaymentMethod) {
		this.noTenantPaymentMethod = noTenantPaymentMethod;
	}
	
}
