/*
 * Reads a JSON reply holding two booleans, exists and facebook, into a bean and ignores any other
 * keys.
 */
package com.ralvibex.glideutilities.jackson.tenant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExistenceCheck {
	
	/**
	 * Both are false when their key is absent.
	 */
	private boolean exists;
	private boolean facebook;
	
	

	public boolean isExists() {
		return exists;
	}
	public void setExists(boolean exists) {
		this.exists = exists;
	}
	public boolean isFacebook() {
		return facebook;
	}
	public void setFacebook(boolean facebook) {
		this.facebook = facebook;
	}
	
	
	

}
