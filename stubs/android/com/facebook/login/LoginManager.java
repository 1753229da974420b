// Stand-in for the Facebook SDK 4's LoginManager (not the SDK): a login succeeds for the stand-in
// user whose id is the system property facebook.user.id, or is cancelled when that id is empty.
// The result is posted to the main looper and goes to the callback registered last, since the app
// registers it right after asking for the login.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static LoginManager instance;
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		final String userId = System.getProperty("facebook.user.id", "100000000000001");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (userId.isEmpty()) {
					callback.onCancel();
				} else {
					callback.onSuccess(new LoginResult(new AccessToken(userId)));
				}
			}
		});
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}
}
