/*
 * Jackson target for one user entry: a current-user flag, bound under the key "currentUser"
 * through its accessors, and a Roles object that stays null when the JSON omits it.
 */
package com.ralvibex.glideutilities.jackson.common;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GlideUser {

	private boolean isCurrentUser = false;

	private Roles roles = null;

	public boolean isCurrentUser() {
		return isCurrentUser;
	}

	public void setCurrentUser(boolean isCurrentUser) {
		this.isCurrentUser = isCurrentUser;
	}

	public Roles getRoles() {
		return roles;
	}

	public void setRoles(Roles roles) {
		this.roles = roles;
	}

}
