// Stand-in for the early Facebook Android SDK's error reply: a checked exception with the server's message.
package com.facebook.android;

public class FacebookError extends Exception {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
