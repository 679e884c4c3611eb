// Stand-in for the early Facebook Android SDK's dialog failure (the login page could not load).
package com.facebook.android;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;
}
