// Stand-in for the Twitter library's status poster: accepts a tweet from a verified account, with no network call.
package com.twitterapime.rest;

import com.twitterapime.search.LimitExceededException;
import com.twitterapime.search.Tweet;

import java.io.IOException;

public class TweetER {
	private final UserAccountManager manager;

	private TweetER(UserAccountManager manager) {
		this.manager = manager;
	}

	public static TweetER getInstance(UserAccountManager manager) {
		return new TweetER(manager);
	}

	public Tweet post(Tweet tweet) throws IOException, LimitExceededException {
		if (!manager.isVerified()) {
			throw new SecurityException("The account's credential is not verified.");
		}
		return tweet;
	}
}
