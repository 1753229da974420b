/*
 * Jackson bean for the reply of GlideApi.getBillingDetails: client and tenant ids, the payment
 * plans, payments and cards, plus error, message and requiresAuthentication. The three lists stay
 * null when their keys are missing.
 */
package com.ralvibex.glideutilities.jackson.tenant.mybills;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Billing details of the current account: payment plans, payments made and cards.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MyBills {

	/**
	 * -1 rather than 0, so a reply without clientId or tenantId can be told apart from one that
	 * sets them; both read -1 until bound.
	 */
	private int clientId = -1;
	private int tenantId = -1;
	private List<PaymentPlan> paymentPlans = null;
	private List<Payment> payments = null;
	private List<Card> cards = null;
	/**
	 * False by default; message is null when the reply carries none.
	 */
	private boolean error = false;
	private String message = null;
	/**
	 * Also false by default, so it reads true only when the reply sets it.
	 */
	private boolean requiresAuthentication = false;

	public MyBills() {
		super();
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

	public List<PaymentPlan> getPaymentPlans() {
		return paymentPlans;
	}

	public void setPaymentPlans(List<PaymentPlan> paymentPlans) {
		this.paymentPlans = paymentPlans;
	}

	public List<Payment> getPayments() {
		return payments;
	}

	public void setPayments(List<Payment> payments) {
		this.payments = payments;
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
