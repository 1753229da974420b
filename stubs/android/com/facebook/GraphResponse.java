// Stand-in for the Facebook SDK 4's GraphResponse (not the SDK): the app does not read it.
package com.facebook;

public class GraphResponse {
}
