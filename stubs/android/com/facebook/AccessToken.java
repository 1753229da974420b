// Stand-in for the Facebook SDK 4's AccessToken (not the SDK): the token is "fbtoken-" + user id.
package com.facebook;

public class AccessToken {
	private final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return "fbtoken-" + userId;
	}

	public String getUserId() {
		return userId;
	}
}
