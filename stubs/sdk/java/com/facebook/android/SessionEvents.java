// Stand-in for the Facebook SDK sample's session events: tells the registered listeners of sign-in and sign-out.
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {
	private static final List<AuthListener> sAuthListeners = new ArrayList<AuthListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		sAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		sAuthListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : new ArrayList<AuthListener>(sAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(sAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	/**
	 * Told to the registered listeners that also listen for sign-out.
	 */
	public static void onLogoutFinish() {
		for (AuthListener listener : new ArrayList<AuthListener>(sAuthListeners)) {
			if (listener instanceof LogoutListener) {
				((LogoutListener) listener).onLogoutFinish();
			}
		}
	}
}
