/*
 * Jackson bean whose JSON form is limited by @JsonIgnore on the getters of the four screen-only
 * fields. Those fields are plain in-memory state, read and written through ordinary getters and
 * setters, and start as null, false, false and 0. The four contact fields stay null until they are
 * set or parsed.
 */
package com.ralvibex.glideutilities.jackson.tenant;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A tenant of the signup flow. Only the name, e-mail and mobile come from or go to JSON; the
 * other fields hold the state of the add-tenant screen.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Tenant {

	private String firstName = null;
	private String lastName = null;
	private String email = null;
	private String mobile = null;
	private String description = null;
	/**
	 * False by default.
	 */
	private boolean fillstate = false;
	/**
	 * False by default, so a new Tenant shows no error.
	 */
	private boolean displayError = false;
	/**
	 * Starts at 0 and is set by callers; it is not read from JSON.
	 */
	private int tenantPosition = 0;

	public Tenant() {
		super();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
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

	/**
	 * The annotation sits only on the getter; the setter stays plain so screen code can still
	 * assign the value.
	 */
	@JsonIgnore
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@JsonIgnore
	public boolean isFillstate() {
		return fillstate;
	}

	public void setFillstate(boolean fillstate) {
		this.fillstate = fillstate;
	}

	@JsonIgnore
	public boolean isDisplayError() {
		return displayError;
	}

	public void setDisplayError(boolean displayError) {
		this.displayError = displayError;
	}

	@JsonIgnore
	public int getTenantPosition() {
		return tenantPosition;
	}

	public void setTenantPosition(int tenantPosition) {
		this.tenantPosition = tenantPosition;
	}

}
