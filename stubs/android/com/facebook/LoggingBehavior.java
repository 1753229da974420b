// Stand-in for the Facebook SDK 4's LoggingBehavior (not the SDK): the value the app passes.
package com.facebook;

public enum LoggingBehavior {
	REQUESTS
}
