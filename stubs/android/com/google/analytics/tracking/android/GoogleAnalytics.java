// Stand-in for Google Analytics v3's GoogleAnalytics (not the library): the app only declares a
// field of this type.
package com.google.analytics.tracking.android;

public class GoogleAnalytics {
}
