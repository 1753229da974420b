// Stand-in for the Facebook SDK 4's FacebookSdk (not the SDK): nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context applicationContext) {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
