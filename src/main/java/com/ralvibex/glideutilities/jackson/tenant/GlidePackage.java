package com.ralvibex.glideutilities.jackson.tenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A ready-made package of services offered at signup.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GlidePackage {

	private String name = null;
	/**
	 * The service names. The getter returns this array itself, not a copy.
	 */
	private String[] services = null;

	public GlidePackage() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getServices() {
		return services;
	}

	public void setServices(String[] services) {
		this.services = services;
	}

}
