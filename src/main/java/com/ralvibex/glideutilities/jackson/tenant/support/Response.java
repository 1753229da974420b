package com.ralvibex.glideutilities.jackson.tenant.support;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One response of a ticket. body is HTML.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Response {

	private String body = null;

	public Response() {
		super();
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
