// Stand-in for the Facebook SDK 4's GraphRequest (not the SDK): a "me" request answers on the main
// looper with the stand-in user (id from the token; name and e-mail from the system properties
// facebook.user.name and facebook.user.email). Parameters are stored, not used.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters;

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final JSONObject me = new JSONObject();
		try {
			me.put("id", accessToken.getUserId());
			me.put("name", System.getProperty("facebook.user.name", "Facebook User"));
			me.put("email", System.getProperty("facebook.user.email", "facebook.user@example.com"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
