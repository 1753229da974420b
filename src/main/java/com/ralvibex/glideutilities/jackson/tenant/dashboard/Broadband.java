/*
 * Plain Jackson bean for a house's broadband details: the no-argument constructor and the get/set
 * pairs let the JSON keys startDate, ssid and serial bind by name, and any other keys are skipped.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Broadband details of a house. The start date is yyyy-MM-dd.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Broadband {

	/**
	 * All three fields stay null when the reply omits their key.
	 */
	private String startDate = null;
	private String ssid = null;
	private String serial = null;

	public Broadband() {
		super();
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

}
