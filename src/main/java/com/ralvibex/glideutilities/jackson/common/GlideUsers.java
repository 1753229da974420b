package com.ralvibex.glideutilities.jackson.common;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The users of the current multisite client. The JSON key is "users".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GlideUsers {

	private ArrayList<GlideUser> glideUsers = null;

	public GlideUsers() {
		super();
	}

	@JsonProperty("users")
	public ArrayList<GlideUser> getGlideUsers() {
		return glideUsers;
	}

	@JsonProperty("users")
	public void setGlideUsers(ArrayList<GlideUser> glideUsers) {
		this.glideUsers = glideUsers;
	}

}
