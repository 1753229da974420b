/*
 * An empty bean: because unknown properties are ignored, any JSON object maps to it and all its
 * fields are dropped.
 */
package com.ralvibex.glideutilities.jackson.tenant.dashboard;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Call {

	public Call() {
		super();
	}
	
}
