// Stand-in for the Twitter library's account manager: verifies a credential here, with no network call.
package com.twitterapime.rest;

import com.twitterapime.search.LimitExceededException;
import com.twitterapime.xauth.Token;

import java.io.IOException;
import java.util.UUID;

public class UserAccountManager {
	private final Credential credential;
	private Token token;

	private UserAccountManager(Credential credential) {
		this.credential = credential;
	}

	public static UserAccountManager getInstance(Credential credential) {
		return new UserAccountManager(credential);
	}

	/**
	 * An account with a non-empty password gets an access token made from both; an access token
	 * verifies when it and its secret are non-empty. Anything else fails.
	 */
	public boolean verifyCredential() throws IOException, LimitExceededException {
		Credential c = credential;
		token = null;
		if (c.accessToken != null) {
			if (!isEmpty(c.accessToken.getToken()) && !isEmpty(c.accessToken.getSecret())) {
				token = c.accessToken;
			}
		} else if (!isEmpty(c.user) && !isEmpty(c.password)) {
			String id = UUID.nameUUIDFromBytes((c.user + '\n' + c.password).getBytes()).toString();
			token = new Token(id, UUID.nameUUIDFromBytes((id + c.consumerSecret).getBytes()).toString());
		}
		return token != null;
	}

	boolean isVerified() {
		return token != null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
