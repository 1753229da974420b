/*
 * Jackson bean for a card in the billing details reply: id, default flag, number, type and expiry
 * bind from JSON by name, and unknown keys are skipped.
 */
package com.ralvibex.glideutilities.jackson.tenant.mybills;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A payment card of the billing details. expiryDate is MMyy, e.g. "0927"; number holds the last
 * digits only.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Card {

	private int id = 0;
	/**
	 * Jackson derives the property name from isDefault() and setDefault(), so this field binds to
	 * the JSON key default, not isDefault.
	 */
	private boolean isDefault = false;
	private String number = null;
	private String type = null;
	/**
	 * Kept as text, so a leading zero in the month is not lost.
	 */
	private String expiryDate = null;

	public Card() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

}
