/*
 * Jackson bean with the keys name and manager; other keys are ignored and missing ones stay null.
 */
package com.ralvibex.glideutilities.jackson.multisite.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The company of a multisite client.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Company {

	private String name = null;
	private String manager = null;

	public Company() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

}
