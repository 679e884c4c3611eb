// Stand-in for the Twitter library's xAuth access token: a token and its secret.
package com.twitterapime.xauth;

public class Token {
	private final String token;
	private final String secret;

	public Token(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
