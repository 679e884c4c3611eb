// Stand-in for the Twitter library's credential: an account with its password or its access token, and the consumer keys.
package com.twitterapime.rest;

import com.twitterapime.xauth.Token;

public class Credential {
	final String user;
	final String password;
	final String consumerSecret;
	final Token accessToken;

	public Credential(String user, String password, String consumerKey, String consumerSecret) {
		this.user = user;
		this.password = password;
		this.consumerSecret = consumerSecret;
		this.accessToken = null;
	}

	public Credential(String user, String consumerKey, String consumerSecret, Token accessToken) {
		this.user = user;
		this.password = null;
		this.consumerSecret = consumerSecret;
		this.accessToken = accessToken;
	}
}
