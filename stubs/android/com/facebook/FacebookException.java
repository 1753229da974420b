// Stand-in for the Facebook SDK 4's FacebookException (not the SDK).
package com.facebook;

public class FacebookException extends RuntimeException {
}
